// Stand-in for Minecraft 1.20.1's Formatting (class_124): only the colours this mod names.
package net.minecraft;

public enum class_124 {
    field_1065(0xFFAA00), // gold
    field_1080(0xAAAAAA), // gray
    field_1063(0x555555), // dark gray
    field_1060(0x55FF55), // green
    field_1075(0x55FFFF), // aqua
    field_1061(0xFF5555), // red
    field_1076(0xFF55FF), // light purple
    field_1054(0xFFFF55), // yellow
    field_1068(0xFFFFFF); // white

    private final Integer color;

    class_124(Integer color) {
        this.color = color;
    }

    /** The colour as 0xRRGGBB. */
    public Integer method_532() {
        return color;
    }
}
