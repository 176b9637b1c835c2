// Stand-in for Minecraft 1.20.1's Formatting (class_124): only the colours this mod names.
package net.minecraft;

public enum class_124 {
    field_1065("GOLD", 0xFFAA00),
    field_1080("GRAY", 0xAAAAAA),
    field_1063("DARK_GRAY", 0x555555),
    field_1060("GREEN", 0x55FF55),
    field_1075("AQUA", 0x55FFFF),
    field_1061("RED", 0xFF5555),
    field_1076("LIGHT_PURPLE", 0xFF55FF),
    field_1054("YELLOW", 0xFFFF55),
    field_1068("WHITE", 0xFFFFFF);

    private final String name;
    private final Integer color;

    class_124(String name, Integer color) {
        this.name = name;
        this.color = color;
    }

    /** The colour as 0xRRGGBB. */
    public Integer method_532() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }
}
