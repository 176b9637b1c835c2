// Stand-in for Minecraft 1.20.1's LivingEntityRenderer (class_922): only the members this mod calls.
package net.minecraft;

public final class class_922 {
    public static int method_23622(class_1309 entity, float whiteOverlay) {
        // Never gives the hurt tint, unlike the game.
        return class_4608.method_23625(class_4608.method_23210(whiteOverlay), 10);
    }
}
