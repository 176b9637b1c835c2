// Stand-in for Minecraft 1.20.1's Thickness (class_5691) of pointed dripstone: only the constants this mod uses.
package net.minecraft;

public enum class_5691 implements class_3542 {
    field_28065("tip"),
    field_28066("frustum");

    private final String name;

    class_5691(String name) {
        this.name = name;
    }

    public String method_15434() {
        return name;
    }
}
