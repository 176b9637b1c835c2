// Stand-in for Minecraft 1.20.1's LightmapTextureManager (class_765): packed block/sky light (0xF000F0 = full bright).
package net.minecraft;

public final class class_765 {
    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }

    public static int method_24186(int packed) { return (packed & 0xFFFF) >> 4; }

    public static int method_24187(int packed) { return packed >> 20 & 0xF; }
}
