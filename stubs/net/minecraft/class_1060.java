// Stand-in for Minecraft 1.20.1's TextureManager (class_1060): nothing is loaded.
package net.minecraft;

public class class_1060 {
}
