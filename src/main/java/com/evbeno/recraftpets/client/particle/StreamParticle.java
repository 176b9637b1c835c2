package com.evbeno.recraftpets.client.particle;

import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;

import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * A camera-facing billboard particle driven by a spec's stream settings: it moves with the
 * velocity it was spawned with, can grow from a smaller birth size, can fade over its life and
 * loops an animated texture.
 */
public class StreamParticle extends class_4003 {
    /** Frames in the animating texture (stacked vertically). */
    private final int frames;
    /** Ticks each frame holds before advancing. */
    private final double hold;
    /** Final size, reached once an optional grow completes. */
    private final float grownSize;
    /** Size at birth (grows to {@link #grownSize}); equals {@link #grownSize} when no grow is set. */
    private final float bornSize;
    /** Ticks over which {@link #bornSize} grows to {@link #grownSize}; {@code 0} = no grow. */
    private final double growOver;
    /** Start and end opacity when fading is enabled. */
    private final float fadeFrom, fadeTo;
    /**
     * When false, opacity stays at 1.
     */
    private final boolean fades;
    /** Whether the spec asked for translucency (picks the render type and lighting). */
    private final boolean translucent;

    protected StreamParticle(class_638 level, double x, double y, double z, double vx, double vy, double vz, TintedParticleOptions opt, class_4002 spriteSet, ParticleSpecs.Spec spec) {
        super(level, x, y, z, 0, 0, 0);
        this.method_18141(spriteSet.method_18138(0, 1)); // one sprite; frames are picked through the V coordinates

        ParticleSpecs.Stream st = spec != null ? spec.stream : null;
        this.frames = spec != null ? Math.max(1, spec.frames) : 1;
        // The stream's life and size pickers take a java.util.Random, so one is seeded from the
        // particle's own random.
        Random rnd = new Random(this.field_3840.method_43055());
        // Stream settings take precedence; otherwise fall back to the spec's size or defaults.
        this.hold = st != null ? Math.max(1.0, st.hold) : 2.0;
        // The floor of 2 ticks also keeps the fade divisor positive.
        this.field_3847 = st != null ? Math.max(2, st.life(rnd)) : 16;
        // Example: stream size 0.5 and scale 2 give a grown size of 1.0.
        double target = (st != null ? st.size(rnd) : (spec != null && spec.size > 0 ? spec.size : 1.0)) * opt.scale;
        this.grownSize = (float) target;
        // growFrom is a fraction of the grown size. Example: 0.25 of 1.0 gives a birth size of
        // 0.25.
        this.bornSize = (float) (target * (st != null ? st.growFrom() : 1.0));
        this.growOver = st != null ? st.growOver() : 0.0;
        this.field_17867 = this.bornSize;
        this.fades = st != null && st.fades();
        this.fadeFrom = (float) (st != null ? st.fadeFrom() : 1.0);
        this.fadeTo = (float) (st != null ? st.fadeTo() : 0.0);
        this.field_3841 = this.fades ? this.fadeFrom : 1.0F;
        this.translucent = spec != null && spec.translucent();

        // Colour: an 'as-is' particle keeps its texture's own colours; otherwise tint it.
        if (spec == null || !spec.coloured()) { this.method_3084(opt.r, opt.g, opt.b); }
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        // Stream particles follow their own velocity, not gravity.
        this.field_3844 = 0.0F;
        // Without a stream, a drag of 1.0 keeps the spawn velocity unchanged.
        this.field_28786 = (float) (st != null ? st.drag : 1.0);
        this.field_3862 = st != null && st.settle; // collide with blocks
    }

    @Override
    public void method_3070() {
        super.method_3070(); // motion
        // Example: growOver 10 at age 5 is halfway. Past growOver, or with no grow, the size is
        // pinned to grownSize.
        if (this.growOver > 0 && this.field_3866 <= this.growOver) { // grow until the grow completes
            float f = (float) Math.min(1.0, this.field_3866 / this.growOver);
            this.field_17867 = this.bornSize + (this.grownSize - this.bornSize) * f;
        } else {
            this.field_17867 = this.grownSize;
        }
        if (this.fades) { // fade over the lifetime
            // Opacity reaches fadeTo at the end of life. Example: life 16 at age 8 is halfway
            // between fadeFrom and fadeTo.
            float f = Math.min(1.0F, (float) this.field_3866 / Math.max(1, this.field_3847));
            this.field_3841 = this.fadeFrom + (this.fadeTo - this.fadeFrom) * f;
        }
    }

    /** Current source-frame index (looping), advancing every {@link #hold} ticks. */
    private int frame() {
        if (this.frames <= 1) return 0;
        // hold is at least 1 and may be fractional. Example: hold 2 with 4 frames at age 9 gives
        // step 4, which wraps to frame 0.
        return Math.floorMod((long) (this.field_3866 / this.hold), this.frames);
    }

    @Override
    protected float method_18135() { class_1058 s = this.field_17886; return s.method_4570(16.0 * this.frame() / this.frames); }

    @Override
    protected float method_18136() { class_1058 s = this.field_17886; return s.method_4570(16.0 * (this.frame() + 1) / this.frames); }

    @Override
    public class_3999 method_18122() { return this.translucent ? EvbenoParticleRenderTypes.TRANSLUCENT : EvbenoParticleRenderTypes.ADDITIVE; }

    public static class Provider implements class_707<TintedParticleOptions> {
        private final class_4002 spriteSet;
        private final ParticleSpecs.Spec spec;

        /**
         * A null spec still works, since every setting falls back to a default.
         */
        public Provider(String name, class_4002 spriteSet) {
            this.spriteSet = spriteSet;
            this.spec = ParticleSpecs.get(name);
        }

        @Override
        public class_703 method_3090(TintedParticleOptions data, class_638 level, double x, double y, double z, double vx, double vy, double vz) {
            return new StreamParticle(level, x, y, z, vx, vy, vz, data, this.spriteSet, this.spec);
        }
    }
}
