// Stand-in for Minecraft 1.20.1's SpriteBillboardParticle (class_4003): holds its sprite and size; draws nothing.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected class_1058 field_17886;
    protected float field_17867 = 0.1F;

    protected class_4003(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        super(world, x, y, z, vx, vy, vz);
    }

    protected void method_18141(class_1058 sprite) { this.field_17886 = sprite; }

    public float method_18132(float tickDelta) { return field_17867; }

    protected float method_18133() { return field_17886.method_4594(); }

    protected float method_18134() { return field_17886.method_4577(); }

    protected float method_18135() { return field_17886.method_4593(); }

    protected float method_18136() { return field_17886.method_4575(); }

    /**
     * Empty here; Minecraft's adds a camera-facing quad with the sprite's UVs.
     */
    public void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta) {}
}
