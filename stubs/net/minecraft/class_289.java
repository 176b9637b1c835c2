// Stand-in for Minecraft 1.20.1's Tessellator (class_289): draws nothing.
package net.minecraft;

public class class_289 {
    public void method_1350() {}
}
