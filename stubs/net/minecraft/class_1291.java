// Stand-in for Minecraft 1.20.1's StatusEffect (class_1291): only the members this mod calls.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final String id;

    public class_1291(String id, class_4081 category) {
        this.id = id;
        this.category = category;
    }

    public class_4081 method_18792() {
        return category;
    }

    public String method_5567() {
        return "effect.minecraft." + id;
    }
}
