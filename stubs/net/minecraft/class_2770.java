// Stand-in for Minecraft 1.20.1's StopSoundS2CPacket (class_2770): sent to no one here.
package net.minecraft;

public class class_2770 implements class_2596<class_2602> {
    public class_2770(class_2960 soundId, class_3419 category) {
    }
}
