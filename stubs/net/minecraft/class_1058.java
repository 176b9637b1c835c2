// Stand-in for Minecraft 1.20.1's Sprite (class_1058): its place in the atlas.
package net.minecraft;

public class class_1058 {
    private final float u0, u1, v0, v1;

    public class_1058(float u0, float u1, float v0, float v1) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float method_4594() { return u0; }

    public float method_4577() { return u1; }

    public float method_4593() { return v0; }

    public float method_4575() { return v1; }

    public float method_4570(double frame) { return v0 + (v1 - v0) * (float) frame / 16.0F; }
}
