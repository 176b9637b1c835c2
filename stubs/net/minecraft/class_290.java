// Stand-in for Minecraft 1.20.1's VertexFormats (class_290): only the formats this mod names.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1592 = new class_293();
    public static final class_293 field_20888 = new class_293();
    public static final class_293 field_1584 = new class_293();
}
