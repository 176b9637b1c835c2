// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (class_746): the local player.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_638 world, com.mojang.authlib.GameProfile profile) { super(world, profile); }
}
