// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

public class MinecraftServer {
}
