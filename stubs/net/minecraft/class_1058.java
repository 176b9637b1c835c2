// Stand-in for Minecraft 1.20.1's Sprite (class_1058): its place in the atlas (no atlas is loaded here: none is made).
package net.minecraft;

public abstract class class_1058 {
    public abstract float method_4594();

    public abstract float method_4577();

    public abstract float method_4593();

    public abstract float method_4575();

    public abstract float method_4570(double frame);
}
