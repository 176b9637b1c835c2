// Stand-in for Minecraft 1.20.1's PositionedSoundInstance (class_1109): nothing is played.
package net.minecraft;

public class class_1109 {
    /**
     * Ignores sound and pitch; Minecraft keeps both in the instance.
     */
    public static class_1109 method_4758(class_3414 sound, float pitch) { return new class_1109(); }
}
