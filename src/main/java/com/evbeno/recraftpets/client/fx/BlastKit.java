package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Bibliothèque partagée des primitives client-side composables. Chaque capacité, hit, famille
 * et variante ne contient plus sa propre mécanique géométrique : elle est <em>composée</em>
 * depuis ces helpers, ce qui garantit une construction identique et centralise les lifetimes.
 */
final class BlastKit {

    private BlastKit() {}

    /** Retient la particule via {@link SpecParticle#hold()}. No-op sur {@code null}. */
    static SpecParticle hold(SpecParticle sp) {
        // This returns what hold() returns, so callers can keep chaining on it.
        return sp != null ? sp.hold() : null;
    }

    /** Disque au sol retenu, avec une vie optionnelle (ignorée si {@code life <= 0}). */
    static SpecParticle disc(String name, class_243 ground, int rgb, float scale, int life) {
        SpecParticle sp = hold(FxDirector.p(name, ground.method_1031(0, 0.05, 0), rgb, scale));
        if (sp != null && life > 0) {
            sp.life(life);
        }
        return sp;
    }

    /** Pilier lumineux retenu, centré à 1.5 × scale au-dessus du sol. */
    static void pillar(class_243 ground, int rgb, float scale) {
        // The particle is centred 1.5 × scale above the ground. For example, scale 2 gives 3
        // blocks.
        hold(FxDirector.p("fx_pillar", ground.method_1031(0, 1.5 * scale, 0), rgb, scale));
    }

    /** Craquelure posée au sol, retenue, de vie donnée. */
    static void crack(String name, class_243 at, int rgb, float scale, int life) {
        SpecParticle sp = FxDirector.p(name, at.method_1031(0, 0.04, 0), rgb, scale);
        if (sp != null) {
            sp.hold().lay().life(life);
        }
    }

    /** Éclats/débris volants (gravité + traînée de vitesse) depuis {@code at}. */
    static void debris(class_243 at, int n, double speed, float scale, int rgbA, int rgbB) {
        debris("rock_debris", at, n, speed, scale, rgbA, rgbB);
    }

    static void debris(String name, class_243 at, int n, double speed, float scale, int rgbA, int rgbB) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            double a = r.method_43058() * Math.PI * 2.0;
            // Horizontal speed is 0.3–0.8 × speed and vertical speed is 0.6–1.2 × speed, so debris
            // is always thrown upward. For example, speed 0.5 gives 0.15–0.4 out and 0.3–0.6 up.
            double out = speed * (0.3 + 0.5 * r.method_43058());
            class_243 v = new class_243(Math.cos(a) * out, speed * (0.6 + 0.6 * r.method_43058()), Math.sin(a) * out);
            SpecParticle sp = FxDirector.p(name, at.method_1031(0, 0.2, 0), v,
                i % 3 == 0 ? rgbA : rgbB, scale * (0.6f + 0.6f * r.method_43057()));
            if (sp != null) {
                // Life is 26–37 ticks, because method_43048(12) yields 0–11.
                sp.gravity(1.1f).drag(0.98f).life(26 + r.method_43048(12));
            }
        }
    }

    /** Anneau de fumée qui s'étend depuis {@code at}. */
    static void smokeRing(class_243 at, int n, double speed, float scale, int rgb) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            // Angles take evenly spaced slots, each jittered by up to half a slot, so the ring
            // stays even. The outward speed is speed × 0.08.
            double a = (i + r.method_43058() * 0.5) / n * Math.PI * 2.0;
            class_243 v = new class_243(Math.cos(a) * speed * 0.08, 0.02 + r.method_43058() * 0.02, Math.sin(a) * speed * 0.08);
            SpecParticle sp = FxDirector.p("fx_smoke", at, v, rgb, scale * (0.8f + 0.4f * r.method_43057()));
            if (sp != null) {
                sp.drag(0.93f);
            }
        }
    }

    /** Colonne de fumée montante échelonnée. */
    static void smokeColumn(class_243 at, int puffs, int startTick, float scale, int rgbLow, int rgbHigh) {
        for (int i = 0; i < puffs; i++) {
            // The lambda cannot capture the loop variable i, hence this final copy.
            final int k = i;
            // Puff k spawns at startTick + 2k and 0.4 + 0.6k above at. With puffs = 5, puffs/2 is
            // 2, so puffs 0–1 get rgbLow and 2–4 get rgbHigh.
            FxDirector.later(startTick + i * 2, () -> {
                SpecParticle sp = FxDirector.p("fx_smoke",
                    at.method_1031(FxDirector.rnd().method_43059() * 0.25, 0.4 + k * 0.6,
                           FxDirector.rnd().method_43059() * 0.25),
                    new class_243(0, 0.05, 0), k < puffs / 2 ? rgbLow : rgbHigh, (1.0f + k * 0.15f) * scale);
                if (sp != null) {
                    sp.drag(0.95f);
                }
            });
        }
    }

    /**
     * Nuage tourbillonnant autour d'un point. Chaque particule
     * <b>orbite</b> autour de {@code at} à sa distance d'origine — un tourbillon qui TOURNE
     * sur lui-même, pas une sphère qui se contracte vers son centre.
     */
    static void swirl(String name, class_243 at, int n, double rad, int ticks, int rgb, float scale) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            double a = r.method_43058() * Math.PI * 2.0;
            double d = rad * (0.7 + 0.3 * r.method_43058());
            class_243 o = new class_243(Math.cos(a) * d, r.method_43059() * 0.35, Math.sin(a) * d);
            SpecParticle sp = FxDirector.p(name, at.method_1019(o), rgb, scale * (0.7f + 0.5f * r.method_43057()));
            if (sp != null) {
                // 3.7699111843077517 is 1.2π, divided by the lifetime. For example, 20 ticks gives
                // about 0.188. ticks = 0 would pass Infinity.
                sp.life(ticks).vortex(at, (float) (3.7699111843077517 / ticks));
            }
        }
    }

    /** Ligne/rayon de particules de {@code a} à {@code b} à pas fixe (jets, rayons). */
    static void line(String name, class_243 a, class_243 b, double step, int rgb, float scale, int life) {
        class_243 d = b.method_1020(a);
        double len = d.method_1033();
        if (len < 0.001) {
            return;
        }
        class_5819 r = FxDirector.rnd();
        // Both ends are drawn, giving n + 1 particles. For example, len 3 with step 0.5 gives 7.
        // step must be positive, because 0 casts to Integer.MAX_VALUE.
        int n = Math.max(1, (int) (len / step));
        for (int i = 0; i <= n; i++) {
            class_243 at = a.method_1019(d.method_1021((double) i / n)).method_1031(r.method_43059() * 0.08, r.method_43059() * 0.08, r.method_43059() * 0.08);
            SpecParticle sp = FxDirector.p(name, at, new class_243(0, 0.01, 0), rgb, scale * (0.8f + 0.4f * r.method_43057()));
            if (sp != null && life > 0) {
                // The max(1, …) keeps the method_43048 bound positive. For example, life 20 gives
                // 10–19 ticks.
                sp.life(life / 2 + r.method_43048(Math.max(1, life / 2)));
            }
        }
    }

    /** Onde radiale rasante au sol. */
    static void groundWave(String name, class_243 at, int n, double speed, int rgb, float scale, float drag) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            double a = (i + r.method_43058() * 0.6) / n * Math.PI * 2.0;
            class_243 v = new class_243(Math.cos(a) * speed, 0.02 + r.method_43058() * 0.05, Math.sin(a) * speed);
            // Particles start on a ring of radius 0.4, 0.15 above at, and move outward along the
            // same angle.
            SpecParticle sp = FxDirector.p(name, at.method_1031(Math.cos(a) * 0.4, 0.15, Math.sin(a) * 0.4), v, rgb, scale * (0.7f + 0.6f * r.method_43057()));
            if (sp != null) {
                sp.drag(drag);
            }
        }
    }

    /** Cercle fin au sol — particules régulièrement espacées. */
    static void circle(String name, class_243 at, int n, double rad, int rgb, float scale) {
        for (int i = 0; i < n; i++) {
            double a = (double) i / n * Math.PI * 2.0;
            FxDirector.p(name, at.method_1031(Math.cos(a) * rad, 0, Math.sin(a) * rad),
                new class_243(0, 0.02, 0), rgb, scale);
        }
    }

    /** Projection horizontale normalisée de {@code dir}, ou +Z si elle est quasi nulle. */
    static class_243 flat(class_243 dir) {
        class_243 f = new class_243(dir.field_1352, 0, dir.field_1350);
        // The squared-length test means a horizontal length under 0.001. A straight up or down dir
        // therefore gets +Z instead of normalizing a zero vector.
        return f.method_1027() < 1.0e-6 ? new class_243(0, 0, 1) : f.method_1029();
    }

    /** Son joué localement côté client à la position donnée. */
    static void play(class_243 at, class_3414 sound, float vol, float pitch) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248, vol, pitch, false);
        }
    }

    /** Son avec pitch légèrement randomisé (évite l'effet mitraillette). */
    static void playVar(class_243 at, class_3414 sound, float vol, float pitch) {
        // Pitch is multiplied by a factor between 0.9 and 1.1.
        play(at, sound, vol, pitch * (0.9f + FxDirector.rnd().method_43057() * 0.2f));
    }
}
