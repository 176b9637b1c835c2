// Stand-in for Minecraft 1.20.1's BlockSoundGroup (class_2498): only the group this mod names (no sound here).
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11544 = new class_2498();
}
