// Stand-in for Minecraft 1.20.1's MapColor (class_3620): only the members this mod calls.
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0);

    public final int field_16011;

    private class_3620(int color) { this.field_16011 = color; }
}
