/*
 * Client-side particles for shiny entities. On the arrival tick a ring of 14 stars bursts outward
 * at mid-height, six white twinkles rise and a sound plays. After that, each tick has a random
 * chance to add one or two drifting twinkles. Particle size scales with body height.
 */
package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.registry.ModParticles;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Shiny companion effects: a burst of stars and twinkles on arrival and a sparse ambient
 * twinkle afterwards.
 */
public final class ShinySparkle {
    private static final int WHITE = 0xFFFFFF;
    private static final int GOLD = 0xFFE9A0;

    /** Each tick has a 1 in AMBIENT_EVERY chance of an ambient twinkle. */
    private static final int AMBIENT_EVERY = 45;
    private static final int ARRIVAL_TICK = 3;

    private ShinySparkle() {}

    /** Call every tick; only does anything client-side for visible shiny entities. */
    public static void tick(class_1309 e, boolean shiny) {
        class_1937 level = e.method_37908();
        // Callers can invoke this on any tick: it returns on the server, for non-shiny entities
        // and when method_5767 reports true.
        if (!level.field_9236 || !shiny || e.method_5767()) return;
        class_5819 rnd = e.method_6051();
        double r = e.method_17681();
        double h = e.method_17682();
        // Particle size follows the body height
        float size = (float) Math.max(0.45, Math.min(1.4, h * 0.45));

        // An equality test, so the burst plays on one tick value only. If the counter is already
        // past 3 when ticking starts, there is no burst.
        if (e.field_6012 == ARRIVAL_TICK) {
            double cy = e.method_23318() + h * 0.5;
            for (int i = 0; i < 14; i++) { // ring with slight angular jitter
                // Steps of 2π/14 plus up to 0.2 rad of jitter; for example, i=7 gives an angle
                // between π and π+0.2.
                double a = i * Math.PI * 2 / 14 + rnd.method_43058() * 0.2;
                double rr = r * 0.40;
                // Even indices are white and odd ones gold, giving seven of each; each star moves
                // outward at 0.09 along its own angle.
                level.method_8406(TintedParticleOptions.of(ModParticles.STAR.get(), (i & 1) == 0 ? WHITE : GOLD, size),
                        e.method_23317() + Math.cos(a) * rr, cy, e.method_23321() + Math.sin(a) * rr,
                        Math.cos(a) * 0.09, 0.02, Math.sin(a) * 0.09);
            }
            for (int i = 0; i < 6; i++) { // ascending white twinkles
                // Spread is ±0.7r horizontally, with heights from 0.6h up to 1.3h, so some start
                // above the body.
                level.method_8406(TintedParticleOptions.of(ModParticles.holder("twinkle").get(), WHITE, size),
                        e.method_23317() + (rnd.method_43058() - 0.5) * r * 1.4,
                        e.method_23318() + h * (0.6 + rnd.method_43058() * 0.7),
                        e.method_23321() + (rnd.method_43058() - 0.5) * r * 1.4,
                        0, 0.01, 0);
            }
            level.method_8486(e.method_23317(), cy, e.method_23321(),
                    class_3417.field_26980,
                    class_3419.field_15254, 1f, 1.6f, false);
        }

        // method_43048(45) yields 0..44, so this continues about once in 45 ticks, the arrival
        // tick included.
        if (rnd.method_43048(AMBIENT_EVERY) != 0) return;
        int n = 1 + rnd.method_43048(2);
        for (int i = 0; i < n; i++) {
            double a = rnd.method_43058() * Math.PI * 2;
            double rr = r * (0.45 + rnd.method_43058() * 0.20);
            double x = e.method_23317() + Math.cos(a) * rr;
            double y = e.method_23318() + h * (0.25 + rnd.method_43058() * 0.8);
            double z = e.method_23321() + Math.sin(a) * rr;
            // The colour is a coin flip, and the size is 60% to 100% of the base.
            level.method_8406(TintedParticleOptions.of(
                            ModParticles.holder("twinkle").get(),
                            rnd.method_43056() ? WHITE : GOLD,
                            size * (0.6f + rnd.method_43057() * 0.4f)),
                    x, y, z,
                    0, 0.004, 0);
        }
    }
}
