// Stand-in for Minecraft 1.20.1's Resource (class_3298): only that it exists.
package net.minecraft;

public class class_3298 {
}
