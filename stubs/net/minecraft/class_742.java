// Stand-in for Minecraft 1.20.1's AbstractClientPlayerEntity (class_742): a player in the client's world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) {
        super(world, new class_2338(0, 0, 0), 0.0F, profile);
    }
}
