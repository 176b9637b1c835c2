// Stand-in for Minecraft 1.20.1's Items (class_1802): only the items this mod names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8777 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_17517 = new class_1792(new class_1792.class_1793());
}
