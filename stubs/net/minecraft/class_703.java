// Stand-in for Minecraft 1.20.1's Particle (class_703): keeps its motion state; draws nothing.
package net.minecraft;

public abstract class class_703 {
    protected double field_3858, field_3838, field_3856;
    protected double field_3874, field_3854, field_3871;
    protected double field_3852, field_3869, field_3850;
    protected boolean field_3862 = true;
    protected int field_3866;
    protected int field_3847;
    protected float field_3844;
    protected float field_3861 = 1.0F, field_3842 = 1.0F, field_3859 = 1.0F, field_3841 = 1.0F;
    protected float field_3839, field_3857;
    protected float field_28786 = 0.98F;
    protected final class_5819 field_3840 = class_5819.method_43047();
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        method_3063(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
    }

    protected class_703(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        this(world, x, y, z);
        // The velocity is kept exactly here; Minecraft's constructor adds random spread and
        // rescales it.
        method_34753(vx, vy, vz);
    }

    public void method_34753(double vx, double vy, double vz) {
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
    }

    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    public void method_3084(float r, float g, float b) {
        this.field_3861 = r;
        this.field_3842 = g;
        this.field_3859 = b;
    }

    public boolean method_3086() { return !dead; }

    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            dead = true;
            return;
        }
        field_3869 -= 0.04 * field_3844;
        // There is no block collision or ground slowdown here, unlike Minecraft's move.
        method_3063(field_3874 + field_3852, field_3854 + field_3869, field_3871 + field_3850);
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
    }

    public abstract class_3999 method_18122();

    /**
     * Always 0 here; Minecraft's reads the world's light.
     */
    protected int method_3068(float tickDelta) { return 0; }
}
