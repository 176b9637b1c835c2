package com.evbeno.recraftpets.client.particle;

import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;

import net.minecraft.class_1058;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import org.joml.Vector3f;

/**
 * A particle shaped by a named spec. A null spec gives defaults: one frame, "drift" motion,
 * tinted, additive, size 0.35 and a lifetime of about 24 ticks.
 */
public class SpecParticle extends class_4003 {
    private final int frames, period;
    private final boolean loop, coloured, translucent, upright;
    private boolean flat;
    private final String motion, points;
    private final float baseSize;
    private Vector3f along;       // direction the quad's axis is pointed along
    private float flatYaw, oFlatYaw, spin;
    private double vortexX, vortexY, vortexZ; // vortex centre the particle orbits

    protected SpecParticle(class_638 level, double x, double y, double z, double dx, double dy, double dz, TintedParticleOptions opt, class_4002 sprites, ParticleSpecs.Spec spec) {
        super(level, x, y, z, 0, 0, 0);
        this.method_18141(sprites.method_18138(0, 1));
        // At least one frame, so frame() and the V lookups never divide by zero.
        this.frames = spec != null ? Math.max(1, spec.frames) : 1;
        this.loop = spec != null && spec.loop;
        this.motion = spec != null && spec.motion != null ? spec.motion : "drift";
        this.coloured = spec != null && spec.coloured();
        this.translucent = spec != null && spec.translucent();
        this.points = spec != null ? spec.points : null;
        this.flat = spec != null && spec.flat();
        this.upright = spec != null && spec.upright();
        // A random start yaw in [0, 2π). The previous yaw gets the same value, so the first frame
        // does not blend from zero.
        this.flatYaw = this.oFlatYaw = this.field_3840.method_43057() * (float)Math.PI * 2.0F;
        if (!this.coloured) {
            this.method_3084(opt.r, opt.g, opt.b);
        }
        // Example: no spec size and scale 2 give 0.35 × 2 = 0.7.
        double suggested = spec != null && spec.size > 0 ? spec.size : 0.35;
        this.baseSize = (float)suggested * opt.scale;
        this.field_17867 = this.baseSize;
        int suggestedLife = spec != null && spec.life > 0 ? (int)Math.round(spec.life) : 24;
        // Jitter of −2 to +3 ticks. Example: a life of 24 gives 22 to 27. The floor is 2.
        this.field_3847 = Math.max(2, suggestedLife + this.field_3840.method_43048(6) - 2);
        // A looping texture cycles over the spec's life, not over the jittered lifetime.
        this.period = Math.max(2, suggestedLife);
        // No block collision.
        this.field_3862 = false;
        // A drag of 1.0 leaves the velocity unchanged each tick, and the particle starts fully
        // opaque.
        this.field_28786 = 1.0F;
        this.field_3841 = 1.0F;
        this.applyMotion(dx, dy, dz);
    }

    /** Set the base velocity (per the spec's {@code motion}, or the given one if non-zero) and, when
     *  the spec sets {@code points}, the direction the quad's axis points along. */
    private void applyMotion(double dx, double dy, double dz) {
        // Any non-zero component means the given velocity replaces the preset as a whole.
        boolean given = dx != 0 || dy != 0 || dz != 0;
        switch (this.motion) {
            case "rise"  -> { this.field_3852 = this.rnd(0.010); this.field_3869 = 0.020 + this.field_3840.method_43058() * 0.020; this.field_3850 = this.rnd(0.010); }
            case "fall"  -> { this.field_3852 = this.rnd(0.010); this.field_3869 = -0.020 - this.field_3840.method_43058() * 0.020; this.field_3850 = this.rnd(0.010); }
            case "burst" -> { this.field_3852 = this.rnd(0.120); this.field_3869 = this.rnd(0.120); this.field_3850 = this.rnd(0.120); }
            case "drift" -> { this.field_3852 = this.rnd(0.008); this.field_3869 = this.rnd(0.006); this.field_3850 = this.rnd(0.008); }
            case "trail" -> { this.field_3852 = this.rnd(0.004); this.field_3869 = 0.004; this.field_3850 = this.rnd(0.004); }
            default      -> { this.field_3852 = 0; this.field_3869 = 0; this.field_3850 = 0; }
        }
        if (given) { this.field_3852 = dx; this.field_3869 = dy; this.field_3850 = dz; }
        // The axis is set only for a non-zero velocity, because normalising a zero vector would
        // give NaN. It is taken once at spawn, so later drag or gravity does not turn it.
        if (this.points != null && (this.field_3852 != 0 || this.field_3869 != 0 || this.field_3850 != 0)) {
            this.along = new Vector3f((float)this.field_3852, (float)this.field_3869, (float)this.field_3850).normalize();
        }
    }

    @Override
    public void method_3074(class_4588 vc, class_4184 cam, float partial) {
        // Flat wins over upright, and both win over velocity alignment.
        if (this.flat) { this.renderFlat(vc, cam, partial); return; }
        if (this.upright) { this.renderUpright(vc, cam, partial); return; }
        if (this.along != null) {
            Vector3f left = cam.method_35689(), up = cam.method_19336();
            // Project the axis onto the camera's left and up vectors to get its on-screen
            // direction.
            float r = -(this.along.x() * left.x() + this.along.y() * left.y() + this.along.z() * left.z());
            float u = this.along.x() * up.x() + this.along.y() * up.y() + this.along.z() * up.z();
            // "up" turns the texture's vertical axis along the direction; any other value turns
            // its horizontal axis.
            float roll = "up".equals(this.points) ? (float)Math.atan2(-r, u) : (float)Math.atan2(u, r);
            // Both fields get the same angle, so there is no blend from an older roll.
            this.field_3839 = roll;
            this.field_3857 = roll;
        }
        super.method_3074(vc, cam, partial); // billboard
    }

    /** Horizontal quad in the world, rotated by the particle's yaw. */
    private void renderFlat(class_4588 vc, class_4184 cam, float pt) {
        class_243 c = cam.method_19326();
        float cx = (float)(class_3532.method_16436(pt, this.field_3858, this.field_3874) - c.method_10216());
        float cy = (float)(class_3532.method_16436(pt, this.field_3838, this.field_3854) - c.method_10214());
        float cz = (float)(class_3532.method_16436(pt, this.field_3856, this.field_3871) - c.method_10215());
        float size = this.method_18132(pt);
        float yaw = class_3532.method_16439(pt, this.oFlatYaw, this.flatYaw);
        float cos = (float)Math.cos(yaw) * size, sin = (float)Math.sin(yaw) * size;
        // Corner offsets in the XZ plane, rotated by the yaw.
        float[][] k = { {-cos + sin, -sin - cos}, {-cos - sin, -sin + cos}, {cos - sin, sin + cos}, {cos + sin, sin - cos} };
        float u0 = this.method_18133(), u1 = this.method_18134(), v0 = this.method_18135(), v1 = this.method_18136();
        float[][] uv = { {u1, v1}, {u1, v0}, {u0, v0}, {u0, v1} };
        int light = this.method_3068(pt);
        // A centre above the camera means the underside is in view.
        boolean fromBelow = cy > 0;
        for (int n = 0; n < 4; n++) {
            int i = fromBelow ? 3 - n : n; // reverse winding when seen from below so the quad isn't culled
            vc.method_22912(cx + k[i][0], cy, cz + k[i][1]).method_22913(uv[i][0], uv[i][1])
                    .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                    .method_22916(light).method_1344();
        }
    }

    /** Quad standing vertically in the world, turned horizontally towards the camera. */
    private void renderUpright(class_4588 vc, class_4184 cam, float pt) {
        class_243 c = cam.method_19326();
        float cx = (float)(class_3532.method_16436(pt, this.field_3858, this.field_3874) - c.method_10216());
        float cy = (float)(class_3532.method_16436(pt, this.field_3838, this.field_3854) - c.method_10214());
        float cz = (float)(class_3532.method_16436(pt, this.field_3856, this.field_3871) - c.method_10215());
        float size = this.method_18132(pt);
        Vector3f left = cam.method_35689();
        float lx = left.x(), lz = left.z(), len = (float)Math.sqrt(lx * lx + lz * lz);
        // If the left vector has almost no horizontal part, fall back to the X axis rather than
        // divide by near zero.
        if (len < 1.0e-4F) { lx = 1; lz = 0; } else { lx /= len; lz /= len; }
        float[][] k = { {-1, -1}, {-1, 1}, {1, 1}, {1, -1} }; // (horizontal, vertical) per corner
        float u0 = this.method_18133(), u1 = this.method_18134(), v0 = this.method_18135(), v1 = this.method_18136();
        float[][] uv = { {u1, v1}, {u1, v0}, {u0, v0}, {u0, v1} };
        int light = this.method_3068(pt);
        for (int i = 0; i < 4; i++) {
            float sx = k[i][0] * size, sy = k[i][1] * size;
            vc.method_22912(cx + lx * sx, cy + sy, cz + lz * sx).method_22913(uv[i][0], uv[i][1])
                    .method_22915(this.field_3861, this.field_3842, this.field_3859, this.field_3841)
                    .method_22916(light).method_1344();
        }
    }

    @Override
    protected int method_3068(float partialTick) {
        // Only translucent particles take world light.
        return this.translucent ? super.method_3068(partialTick) : 15728880; // full bright
    }

    /** Apply a per-tick drag factor. Call after spawn. */
    public SpecParticle drag(float drag) { this.field_28786 = drag; return this; }

    /** Override the per-tick gravity acceleration (0 = weightless). Call after spawn. */
    public SpecParticle gravity(float g) { this.field_3844 = g; return this; }

    /** Override the exact lifetime in ticks (instead of the default spec-based jitter). Call after spawn. */
    public SpecParticle life(int ticks) { this.field_3847 = Math.max(2, ticks); return this; }

    /** Freeze the particle in place (no velocity, drag or gravity, and no alignment to velocity).
     *  Call after spawn. */
    public SpecParticle hold() {
        // Gravity 0 and drag 1.0 keep the zero velocity at zero.
        this.field_3850 = 0; this.field_3869 = 0; this.field_3852 = 0; this.field_28786 = 1.0F; this.field_3844 = 0.0F;
        this.along = null; // stop re-orienting to a (now-frozen) velocity
        return this;
    }

    /** Turn the flat quad around its centre each tick (radians per tick). Call after spawn. */
    public SpecParticle spin(float radPerTick) { this.spin = radPerTick; return this; }

    /**
     * NaN marks "no vortex". Zero stays a valid rate that only pulls inwards.
     */
    private float omega = Float.NaN;

    /** Make the particle orbit a point while closing in on it. */
    public SpecParticle vortex(class_243 centre, float radPerTick) {
        // Only X and Z rotate about the centre. Y just closes in.
        this.vortexX = centre.field_1352; this.vortexY = centre.field_1351; this.vortexZ = centre.field_1350;
        this.omega = radPerTick;
        this.field_3850 = 0; this.field_3869 = 0; this.field_3852 = 0; // the orbit is the motion
        this.along = null; // keep the billboard facing the view, don't curve-align
        return this;
    }

    /** Force horizontal ground-plane billboarding. Call after spawn. */
    public SpecParticle lay() { this.flat = true; return this; }

    /**
     * Uniform in [−amp, amp).
     */
    private double rnd(double amp) { return (this.field_3840.method_43058() - 0.5D) * 2.0D * amp; }

    // ---- animation & motion ----

    @Override
    public void method_3070() {
        super.method_3070(); // motion
        // Keep the previous yaw for render interpolation before advancing it.
        this.oFlatYaw = this.flatYaw;
        this.flatYaw += this.spin;
        // This runs after the base motion step, so the orbit position replaces whatever that step
        // moved.
        if (!Float.isNaN(this.omega) && this.method_3086()) {
            // Close in on the centre while orbiting, landing on it at end of life.
            int left = Math.max(1, this.field_3847 - this.field_3866);
            // Example: with 4 ticks left the offset shrinks to 3/4, then 2/3, 1/2 and 0. With one
            // tick left, k = 0 snaps onto the centre.
            double k = (left - 1.0) / left;
            double dx = this.field_3874 - this.vortexX, dz = this.field_3871 - this.vortexZ;
            double c = Math.cos(this.omega), s = Math.sin(this.omega);
            this.method_3063(this.vortexX + (dx * c - dz * s) * k, this.vortexY + (this.field_3854 - this.vortexY) * k, this.vortexZ + (dx * s + dz * c) * k);
        }
    }

    private int frame() {
        if (this.frames <= 1) return 0;
        // A looping texture spreads its frames over the period, and a one-shot over the lifetime.
        // The long cast keeps age × frames from overflowing. Example: 4 frames, period 24, age 30
        // give 5, which floorMod turns into frame 1.
        int f = (int)((long)this.field_3866 * this.frames / Math.max(1, this.loop ? this.period : this.field_3847));
        return this.loop ? Math.floorMod(f, this.frames) : Math.min(this.frames - 1, Math.max(0, f));
    }

    @Override
    protected float method_18135() { class_1058 s = this.field_17886; return s.method_4570(16.0 * this.frame() / this.frames); }

    @Override
    protected float method_18136() { class_1058 s = this.field_17886; return s.method_4570(16.0 * (this.frame() + 1) / this.frames); }

    @Override
    public class_3999 method_18122() { return this.translucent ? EvbenoParticleRenderTypes.TRANSLUCENT : EvbenoParticleRenderTypes.ADDITIVE; }

    public static class Provider implements class_707<TintedParticleOptions> {
        private final class_4002 sprites;
        private final ParticleSpecs.Spec spec;

        /**
         * The spec is looked up once per provider and may be null.
         */
        public Provider(String name, class_4002 sprites) { this.sprites = sprites; this.spec = ParticleSpecs.get(name); }

        @Override
        public class_703 method_3090(TintedParticleOptions options, class_638 level, double x, double y, double z, double vx, double vy, double vz) {
            return new SpecParticle(level, x, y, z, vx, vy, vz, options, this.sprites, this.spec);
        }
    }
}
