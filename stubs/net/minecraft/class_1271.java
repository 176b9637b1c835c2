// Stand-in for Minecraft 1.20.1's TypedActionResult (class_1271): only the members this mod calls.
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;

    private class_1271(class_1269 result) {
        this.result = result;
    }

    /**
     * Drops the value, which Minecraft keeps.
     */
    public static <T> class_1271<T> method_22428(T value) { return new class_1271<>(class_1269.field_21466); }

    public static <T> class_1271<T> method_22430(T value) { return new class_1271<>(class_1269.field_5811); }

    public class_1269 method_5466() { return result; }
}
