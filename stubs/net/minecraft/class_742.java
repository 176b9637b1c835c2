// Stand-in for Minecraft 1.20.1's AbstractClientPlayerEntity (class_742): only the members this mod calls.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    public class_742(class_638 world, com.mojang.authlib.GameProfile profile) { super(world, new class_2338(0, 0, 0), 0.0F, profile); }
}
