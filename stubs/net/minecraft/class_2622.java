// Stand-in for Minecraft 1.20.1's BlockEntityUpdateS2CPacket (class_2622): sent to no one here.
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    public static class_2622 method_38585(class_2586 blockEntity) {
        // Keeps nothing of the block entity, unlike Minecraft.
        return new class_2622();
    }
}
