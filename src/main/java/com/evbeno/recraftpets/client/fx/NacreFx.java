/*
 * Registers fifteen named effect recipes with FxDirector, each a static method taking a point, a
 * vector, a colour int and a scale. Each recipe builds a visual and audio moment from SpecParticle
 * spawns, BlastKit discs and ground waves, camera shakes, screen flashes and sounds, in the fixed
 * nacre palette below. Some steps are scheduled a few ticks ahead through FxDirector.later.
 * Several recipes read the vector as packed parameters instead of a direction: an entity id in x,
 * counts or a duration in y and z, a radius in x, or the full offset to an end point. Entity-bound
 * recipes resolve that id once, then use follow to look the entity up again on every scheduled
 * tick; layers also keeps per-entity state in RING_GEN so that a newer call supersedes an older
 * one.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Nacre effect recipes: pearl, lilac, aqua, deep, blush and sand palette with
 * splash, bubble, ring and pearl particles.
 */
final class NacreFx {
    /**
     * Palette as packed 0xRRGGBB ints. Recipes pass these in place of the incoming rgb, and
     * 0xFFFFFF is used directly for the pearl and nova sprites.
     */
    static final int PEARL = 0xF4F0FF, LILAC = 0xE0D8FF, AQUA = 0xA8E4FF;
    static final int DEEP = 0x3A8CC8, BLUSH = 0xFFD0E8, SAND = 0xE8D8A8;

    private NacreFx() {}

    /**
     * Binds each recipe name to its method reference. A name is only as good as this table, so
     * renaming a recipe here changes the key that callers must use.
     */
    static void register() {
        FxDirector.recipe("nacre_jet_cast", NacreFx::jetCast);
        FxDirector.recipe("nacre_jet_trail", NacreFx::jetTrail);
        FxDirector.recipe("nacre_jet_impact", NacreFx::jetImpact);
        FxDirector.recipe("nacre_bubble", NacreFx::bubble);
        FxDirector.recipe("nacre_layers", NacreFx::layers);
        FxDirector.recipe("nacre_pearl_form", NacreFx::pearlForm);
        FxDirector.recipe("nacre_tide", NacreFx::tide);
        FxDirector.recipe("nacre_pearl_burst", NacreFx::pearlBurst);
        FxDirector.recipe("nacre_crown", NacreFx::crown);
        FxDirector.recipe("nacre_wave", NacreFx::wave);
        FxDirector.recipe("nacre_spout", NacreFx::spout);
        FxDirector.recipe("nacre_pearl_shot", NacreFx::pearlShot);
        FxDirector.recipe("nacre_grain", NacreFx::grain);
        FxDirector.recipe("nacre_shell", NacreFx::shell);
        FxDirector.recipe("nacre_grain_pop", NacreFx::grainPop);
    }

    // jet cast: splash behind the caster, backward droplet and bubble cones, a ground ring
    private static void jetCast(class_243 at, class_243 dir, int rgb, float s) {
        // f is the flattened form of dir, and back is derived from at and f scaled by 0.8. The
        // flare, splash, burst and both cones all start at back. The droplet cone points along
        // reversed f with 0.25 added to its second component, so it lifts a little; the bubble
        // cone points along reversed f only.
        class_243 f = BlastKit.flat(dir), back = at.method_1020(f.method_1021(0.8));
        FxDirector.p("fx_starflare", back, PEARL, 1.4f);
        FxDirector.p("fxb_splash", back, AQUA, 1.3f);
        FxDirector.p("fx_burst", back, AQUA, 0.45f);
        FxDirector.cone("droplet", back, f.method_1021(-1).method_1031(0, 0.25, 0), 18,
                0.55, 0.45, 0.90f, AQUA, 1.1f);
        FxDirector.cone("bubble_wake", back, f.method_1021(-1), 10,
                0.35, 0.50, 0.88f, PEARL, 1.1f);
        BlastKit.disc("tide_ring", at.method_1031(0, -0.45, 0), AQUA, 1.0f, 0);
        CameraShake.hit(at, 0.12f, 16);
        BlastKit.play(at, class_3417.field_14876, 1.4f, 0.8f);
        BlastKit.play(at, class_3417.field_19195, 1.2f, 0.7f);
        BlastKit.play(at, class_3417.field_15152, 0.5f, 1.6f);
    }

    private static void jetTrail(class_243 at, class_243 dir, int rgb, float s) {
        // Runs once per call, so any continuous trail comes from the caller repeating it. It emits
        // three bubbles and one droplet, each jittered by Gaussian-style offsets from r.
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 3; i++) {
            // i picks both sprite and colour: i=0 gives bubble_wake in AQUA, i=1 gives bubble in
            // AQUA, i=2 gives bubble in LILAC. Spawns may return null, so every follow-up call is
            // guarded.
            SpecParticle b = FxDirector.p(i == 0 ? "bubble_wake" : "bubble",
                    at.method_1031(r.method_43059() * 0.25, r.method_43059() * 0.2, r.method_43059() * 0.25),
                    new class_243(0, 0.03, 0), i == 2 ? LILAC : AQUA, 1.0f);
            if (b != null) b.life(14 + r.method_43048(8));
        }
        SpecParticle d = FxDirector.p("droplet", at,
                new class_243(r.method_43059() * 0.08, 0.15, r.method_43059() * 0.08), AQUA, 1f);
        if (d != null) d.gravity(0.8f);
    }

    private static void jetImpact(class_243 at, class_243 dir, int rgb, float s) {
        // c sits 0.5 above the hit and ground just 0.05 above it. Every size here is multiplied by
        // s, so s=2 doubles the splash from 1.8 to 3.6 and widens the rings.
        class_243 c = at.method_1031(0, 0.5, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 f = BlastKit.flat(dir);
        FxDirector.p("fx_starflare", c, PEARL, 1.8f * s);
        FxDirector.p("fx_lensflare", c, LILAC, 0.8f * s);
        FxDirector.p("fxb_splash", c.method_1031(0, 0.3, 0), AQUA, 1.8f * s);
        FxDirector.p("fxb_splash", c, PEARL, 1.2f * s);
        FxDirector.p("fx_burst", c, AQUA, 0.6f * s);
        BlastKit.disc("tide_ring", ground, AQUA, 1.5f * s, 0);
        BlastKit.disc("fx_ring", ground, PEARL, 1.1f * s, 0);
        FxDirector.cone("droplet", c, f.method_1031(0, 0.8, 0), 26,
                0.6 * s, 0.6, 0.92f, AQUA, 1.2f);
        BlastKit.groundWave("splash_step", ground, 16, 0.45 * s, PEARL, 1.2f, 0.88f);
        FxDirector.spray("bubble", c, 12, 0.3, 0.90f, LILAC, AQUA, 1.1f);
        CameraShake.hit(at, 0.30f * s, 20);
        BlastKit.play(at, class_3417.field_14876, 1.6f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 1f, 1.3f);
        BlastKit.play(at, class_3417.field_15213, 1f, 0.7f);
        // The second ring in DEEP and the twinkle scatter come three ticks after the first rings,
        // placed 0.03 higher than ground.
        FxDirector.later(3, () -> {
            BlastKit.disc("tide_ring", ground.method_1031(0, 0.03, 0), DEEP, 2.2f * s, 0);
            FxDirector.scatter("twinkle", c, 10, 1.8 * s, PEARL, 1f, 24);
        });
    }

    private static void bubble(class_243 at, class_243 dir, int rgb, float s) {
        // The centre c is 1.0 above at. The shell particles, rings and delayed pop all key off c
        // or ground, so moving c moves the whole effect.
        class_243 c = at.method_1031(0, 1.0, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_5819 r = FxDirector.rnd();
        FxDirector.p("fx_starflare", c, PEARL, 2.2f * s);
        FxDirector.p("fx_lensflare", c, BLUSH, 1.0f * s);
        FxDirector.p("fx_nova", c, 0xFFFFFF, 0.6f * s);
        FxDirector.p("fx_halo", c, LILAC, 1.6f * s);
        // the shell: random directions on a sphere, folded into the upper half
        for (int i = 0; i < 46; i++) {
            // With u uniform in [-1,1) and a uniform angle, k=sqrt(1-u²) places (cos a·k, u, sin
            // a·k) on the unit sphere. The second component uses |u|·0.9, which folds the lower
            // half up and flattens it. Example: u=-0.6 gives k=0.8 and a vertical part of 0.54.
            double u = r.method_43058() * 2 - 1, a = r.method_43058() * Math.PI * 2;
            double k = Math.sqrt(1 - u * u);
            class_243 n = new class_243(Math.cos(a) * k, Math.abs(u) * 0.9, Math.sin(a) * k);
            // Colours cycle with i%3. Of the 46 particles, 16 are BLUSH (i=0,3,…,45), 15 are AQUA
            // and 15 are LILAC.
            int col = i % 3 == 0 ? BLUSH : (i % 3 == 1 ? AQUA : LILAC);
            // Each particle starts 0.4 out along n and moves along n at 0.32·s. drag then slows
            // it, and its life of 36 plus up to 9 ticks keeps the shell visible until the pop at
            // tick 34.
            SpecParticle b = FxDirector.p("soap_bubbles",
                    c.method_1019(n.method_1021(0.4)), n.method_1021(0.32 * s), col, 1.3f);
            if (b != null) b.drag(0.8f).life(36 + r.method_43048(10));
        }
        BlastKit.disc("tide_ring", ground, AQUA, 1.4f * s, 0);
        BlastKit.groundWave("splash_step", ground, 22, 0.6 * s, PEARL, 1.3f, 0.88f);
        CameraShake.hit(at, 0.22f, 20);
        BlastKit.play(at, class_3417.field_14700, 1.2f, 1.3f);
        BlastKit.play(at, class_3417.field_19195, 1.4f, 0.9f);
        BlastKit.play(at, class_3417.field_26980, 1.2f, 1.1f);
        FxDirector.later(3, () -> {
            BlastKit.disc("tide_ring", ground.method_1031(0, 0.03, 0), LILAC, 2.4f * s, 0);
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.05, 0), PEARL, 2.0f * s, 0);
        });
        // The third ring in DEEP at tick 6 is the widest (3.2·s) and highest (0.06). The rings
        // therefore grow outward across ticks 0, 3 and 6.
        FxDirector.later(6, () ->
                BlastKit.disc("tide_ring", ground.method_1031(0, 0.06, 0), DEEP, 3.2f * s, 0));
        // the bubble pops
        FxDirector.later(34, () -> {
            // At tick 34 the pop re-emits at c with bubbles and droplets sprayed outward at 0.5·s,
            // plus two sounds played at c instead of at.
            FxDirector.p("fx_starflare", c, PEARL, 1.6f * s);
            FxDirector.p("fxb_splash", c, AQUA, 1.6f * s);
            FxDirector.spray("bubble", c, 24, 0.5 * s, 0.88f, AQUA, LILAC, 1.2f);
            FxDirector.spray("droplet", c, 18, 0.5 * s, 0.90f, AQUA, PEARL, 1.1f);
            BlastKit.play(c, class_3417.field_15065, 1.6f, 0.7f);
            BlastKit.play(c, class_3417.field_14810, 1f, 1.2f);
        });
    }

    // Ring generation per entity id: a new layers call supersedes the older one,
    // whose scheduled steps then skip themselves on the generation check.
    private static final Map<Integer, Integer> RING_GEN = new HashMap<>();

    // Schedules one step per tick for the given entity while it is loaded and alive.
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // Queues one task per tick, with delays 0 through ticks-1. Each task re-fetches the world
        // and the entity by id rather than holding a reference, so a removed or dead entity just
        // makes that tick's step a no-op. Later tasks still run and may act again if the id
        // resolves later.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            // tt is an effectively final copy of t for the lambda. The step receives it as the
            // tick index 0..ticks-1.
            int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    // The entity id travels in dir.x.
    private static class_1297 entity(class_243 dir) {
        // Truncates x to an int id. Returns null if dir is null or no world is loaded, and callers
        // use that null to skip their entity-bound part.
        class_310 mc = class_310.method_1551();
        return dir == null || mc.field_1687 == null ? null : mc.field_1687.method_8469((int) dir.field_1352);
    }

    private static class_243 along(class_243 from, class_243 v, int k, int n) {
        // Returns from plus v times k/n. The cast makes the division fractional: k=3 and n=12 give
        // 0.25 of v, where integer division would give 0.
        return from.method_1019(v.method_1021((double) k / n));
    }

    // Orbiting pearls around the entity: dir.y = pearl count, dir.z = link
    // sparkle count (both 0..4); rgb == 1 adds a crown of twinkles and bubbles.
    private static void layers(class_243 at, class_243 dir, int rgb, float s) {
        // Everything is entity-bound, so an unresolved id ends the call before any particle is
        // spawned.
        class_1297 e = entity(dir);
        if (e == null) return;
        // The pearl count n and the link sparkle count l are truncated and clamped into 0..4, so
        // 7.9 becomes 4 and -2 becomes 0.
        int n = Math.max(0, Math.min(4, (int) dir.field_1351)),
                l = Math.max(0, Math.min(4, (int) dir.field_1350));
        boolean king = rgb == 1;
        int id = e.method_5628();
        // RING_GEN is static and shared by every layers call. Once it holds more than 256 ids it
        // is emptied. Any layers sequence still running then reads 0 for its id, fails the
        // generation check and stops, because a generation is never 0.
        if (RING_GEN.size() > 256) RING_GEN.clear(); // ids churn; reap lazily
        // merge yields 1 on an id's first call, then 2, 3 and so on. This call's lambda captures
        // gen, and a later call for the same id bumps the stored value, so every step of this call
        // returns early from then on.
        int gen = RING_GEN.merge(id, 1, Integer::sum);
        follow(id, 20, (ent, t) -> {
            if (RING_GEN.getOrDefault(id, 0) != gen) return; // superseded
            class_243 base = ent.method_19538();
            // age drives all the angles, so positions follow the entity's own counter rather than
            // t. The king variant spins twice as fast, at 0.16 against 0.08 per unit of age.
            double age = ent.field_6012, spin = king ? 0.16 : 0.08;
            class_5819 r = FxDirector.rnd();
            // orbital pearls
            if (t % 2 == 0) for (int i = 0; i < n; i++) {
                double a = age * spin + i * Math.PI * 2 / n;
                // Pearls sit on a 0.9 radius, spaced 2π/n apart. Their height bobs between 0.9 and
                // 1.1, and the i·1.7 phase keeps neighbouring pearls out of step.
                class_243 o = base.method_1031(Math.cos(a) * 0.9,
                        1.0 + Math.sin(age * 0.15 + i * 1.7) * 0.1, Math.sin(a) * 0.9);
                SpecParticle pe = FxDirector.p("fxnacre_pearl", o, 0xFFFFFF, king ? 0.95f : 0.8f);
                if (pe != null) pe.hold().life(3);
                // t%8==0 adds a twinkle under each pearl at t=0, 8 and 16 only, alternating LILAC
                // and BLUSH by pearl index.
                if (t % 8 == 0) {
                    SpecParticle tw = FxDirector.p("twinkle", o,
                            new class_243(0, -0.01, 0), i % 2 == 0 ? LILAC : BLUSH, 0.5f);
                    if (tw != null) tw.life(10);
                }
            }
            // link sparkles between the pearls
            if (l > 0 && t % 4 == 0) {
                // The link point sits half a pearl spacing past pearl 0, at π/n. Math.max(1,n)
                // keeps the divisor at least 1 when n is 0. Sparkles fire at t=0, 4, 8, 12 and 16.
                double a = age * spin + Math.PI / Math.max(1, n);
                class_243 c = base.method_1031(Math.cos(a) * 0.9, 1.0, Math.sin(a) * 0.9);
                for (int k = 0; k < l; k++) {
                    class_243 q = c.method_1031(r.method_43059() * 0.09, r.method_43059() * 0.09,
                            r.method_43059() * 0.09);
                    // Sparkle size grows with l: l=1 gives 0.43 and l=4 gives 0.67.
                    SpecParticle g = FxDirector.p("twinkle", q,
                            k % 2 == 0 ? PEARL : AQUA, 0.35f + 0.08f * l);
                    if (g != null) g.life(5);
                }
            }
            // crown: twinkles above the head plus rising bubbles
            if (king) {
                // Five crown twinkles sit 72° apart on a 0.32 radius, placed at method_17682 plus
                // 0.35. They are refreshed on t=0, 3, …, 18, seven times, each with a life of 4.
                if (t % 3 == 0) for (int k = 0; k < 5; k++) {
                    double a = age * 0.05 + k * Math.PI * 2 / 5;
                    SpecParticle c = FxDirector.p("twinkle",
                            base.method_1031(Math.cos(a) * 0.32, ent.method_17682() + 0.35, Math.sin(a) * 0.32),
                            k % 2 == 0 ? PEARL : BLUSH, 0.6f);
                    if (c != null) c.life(4);
                }
                if (t % 2 == 0) {
                    SpecParticle b = FxDirector.p("bubble",
                            base.method_1031(r.method_43059() * 0.4, 0.1, r.method_43059() * 0.4),
                            new class_243(0, 0.06, 0), r.method_43056() ? AQUA : LILAC, 0.9f);
                    if (b != null) b.life(18);
                }
            }
        });
    }

    // Twinkles gather, then a pearl forms; dir.y raises the pitch per pearl count.
    private static void pearlForm(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir or a y below 1 falls back to n=1, so the pitch terms never drop below the
        // one-pearl value.
        int n = dir == null ? 1 : Math.max(1, (int) dir.field_1351);
        class_243 c = at.method_1031(0, 1.0, 0);
        // The pearl and its burst are delayed 8 ticks, the same 8 passed to inhale here.
        FxDirector.inhale("twinkle", c, 10, 1.2, 8, PEARL, 0.6f);
        FxDirector.later(8, () -> {
            BlastKit.hold(FxDirector.p("fxnacre_pearl", c, 0xFFFFFF, 1.6f)); // the form
            FxDirector.p("fx_starflare", c, PEARL, 1.1f);
            FxDirector.p("fx_lensflare", c, BLUSH, 0.5f);
            FxDirector.spray("twinkle", c, 12, 0.22, 0.88f, LILAC, AQUA, 0.7f);
            FxDirector.spray("bubble", c, 6, 0.15, 0.90f, AQUA, PEARL, 0.8f);
            // Pitch rises with n. For n=1 the first two sounds play at 1.22 and 1.5; for n=3 they
            // play at 1.46 and 1.7.
            BlastKit.play(at, class_3417.field_43154, 1f, 1.1f + 0.12f * n);
            BlastKit.play(at, class_3417.field_26980, 1.2f, 1.4f + 0.1f * n);
            BlastKit.play(at, class_3417.field_15065, 0.8f, 1.3f);
        });
    }

    // Ground tide; dir.x = radius.
    private static void tide(class_243 at, class_243 dir, int rgb, float s) {
        // The radius defaults to 4 without dir and is floored at 1. k=r/3 converts it to disc
        // scale, so r=6 gives k=2, a DEEP ring of 2.4 and a delayed AQUA wave of 1.6.
        double r = dir == null ? 4.0 : Math.max(1.0, dir.field_1352);
        class_243 ground = at.method_1031(0, 0.06, 0);
        float k = (float) (r / 3.0);
        BlastKit.disc("fxnacre_wave", ground, PEARL, k, 0);
        BlastKit.disc("tide_ring", ground.method_1031(0, 0.02, 0), DEEP, k * 1.2f, 0);
        FxDirector.later(2, () ->
                BlastKit.disc("fxnacre_wave", ground.method_1031(0, 0.04, 0), AQUA, k * 0.8f, 0));
        // The ground wave strength scales linearly with radius: 0.11·r, so r=6 gives 0.66.
        BlastKit.groundWave("splash_step", ground, 18, 0.11 * r, AQUA, 1.1f, 0.86f);
        FxDirector.cone("droplet", ground.method_1031(0, 0.30, 0), new class_243(0, 1, 0), 16,
                0.4, 1.2, 0.92f, AQUA, 1.0f);
        CameraShake.hit(at, 0.14f, 14);
        BlastKit.play(at, class_3417.field_14876, 1.2f, 0.9f);
        BlastKit.play(at, class_3417.field_14737, 1f, 0.7f);
    }

    // Pearl burst; dir.x = radius of the ground wave.
    private static void pearlBurst(class_243 at, class_243 dir, int rgb, float s) {
        // The default radius is 2.5, which gives a disc scale of about 0.83. Only the LILAC wave
        // depends on r; the flares, sprays and sounds stay fixed.
        double r = dir == null ? 2.5 : Math.max(1.0, dir.field_1352);
        class_243 c = at.method_1031(0, 0.6, 0);
        FxDirector.p("fx_starflare", c, PEARL, 1.6f);
        FxDirector.p("fx_lensflare", c, LILAC, 0.8f);
        FxDirector.p("fx_burst", c, BLUSH, 0.45f);
        FxDirector.p("fxb_splash", c, AQUA, 1.2f);
        FxDirector.spray("twinkle", c, 22, 0.4, 0.86f, PEARL, BLUSH, 0.8f);
        FxDirector.spray("bubble", c, 12, 0.3, 0.88f, AQUA, LILAC, 1.0f);
        BlastKit.disc("fxnacre_wave", at.method_1031(0, 0.06, 0), LILAC, (float) (r / 3.0), 0);
        CameraShake.hit(at, 0.12f, 12);
        BlastKit.play(at, class_3417.field_15081, 0.8f, 1.5f);
        BlastKit.play(at, class_3417.field_26942, 1.2f, 1.1f);
        BlastKit.play(at, class_3417.field_15065, 1f, 0.8f);
    }

    private static void crown(class_243 at, class_243 dir, int rgb, float s) {
        // The flash, rings and sounds at c fire even when the entity lookup below fails, since the
        // lookup comes after them.
        class_243 c = at.method_1031(0, 1.1, 0);
        FxDirector.p("fx_starflare", c, PEARL, 2.4f);
        FxDirector.p("fx_halo", c, LILAC, 1.8f);
        FxDirector.p("fx_nova", c, 0xFFFFFF, 0.6f);
        FxDirector.p("fx_lensflare", c, BLUSH, 1.1f);
        BlastKit.disc("fxnacre_wave", at.method_1031(0, 0.06, 0), AQUA, 1.4f, 0);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.08, 0), PEARL, 1.6f, 0);
        ScreenFlash.flash(at, 0xE8E0FF, 0.20f, 14, 5);
        CameraShake.hit(at, 0.20f, 16);
        BlastKit.play(at, class_3417.field_14700, 1.4f, 1.1f);
        BlastKit.play(at, class_3417.field_43154, 1.2f, 0.8f);
        BlastKit.play(at, class_3417.field_19195, 1.2f, 1.0f);
        // rising spiral of bubbles around the entity
        class_1297 e = entity(dir);
        if (e == null) return;
        // Spirals for 30 ticks. Two bubbles sit opposite each other (a offset by π) on a 0.7
        // radius, turning 0.4 radians per tick while h climbs 0.08 per tick, reaching 2.32 at
        // t=29. A twinkle is added every third tick at a random height between 0.3 and 2.3.
        follow(e.method_5628(), 30, (ent, t) -> {
            class_243 base = ent.method_19538();
            class_5819 r = FxDirector.rnd();
            for (int i = 0; i < 2; i++) {
                double a = t * 0.4 + i * Math.PI, h = t * 0.08;
                SpecParticle b = FxDirector.p(i == 0 ? "bubble_wake" : "bubble",
                        base.method_1031(Math.cos(a) * 0.7, h, Math.sin(a) * 0.7),
                        new class_243(0, 0.05, 0), i == 0 ? AQUA : BLUSH, 1f);
                if (b != null) b.life(16 + r.method_43048(6));
            }
            if (t % 3 == 0) {
                SpecParticle tw = FxDirector.p("twinkle",
                        base.method_1031(r.method_43059() * 0.5, 0.3 + r.method_43058() * 2.0, r.method_43059() * 0.5),
                        PEARL, 0.7f);
                if (tw != null) tw.life(12);
            }
        });
    }

    // Wave; dir.x = radius.
    private static void wave(class_243 at, class_243 dir, int rgb, float s) {
        // The radius defaults to 6, giving k=2. The three discs at ticks 0, 3 and 6 scale to 2,
        // 2.2 and 2.4, each placed 0.03 higher than the one before.
        double r = dir == null ? 6.0 : Math.max(1.0, dir.field_1352);
        class_243 ground = at.method_1031(0, 0.06, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        float k = (float) (r / 3.0);
        FxDirector.p("fx_starflare", c, PEARL, 2.6f);
        FxDirector.p("fxb_splash", c, AQUA, 2.2f);
        FxDirector.p("fxb_splash", c.method_1031(0, 0.5, 0), PEARL, 1.6f);
        FxDirector.spray("twinkle", c, 26, 0.5, 0.88f, PEARL, BLUSH, 0.9f);
        FxDirector.cone("droplet", c, new class_243(0, 1, 0), 34, 0.7, 1.0, 0.93f, AQUA, 1.3f);
        // three staggered waves, each wider
        BlastKit.disc("fxnacre_wave", ground, PEARL, k, 0);
        FxDirector.later(3, () ->
                BlastKit.disc("fxnacre_wave", ground.method_1031(0, 0.03, 0), AQUA, k * 1.1f, 0));
        FxDirector.later(6, () -> {
            BlastKit.disc("fxnacre_wave", ground.method_1031(0, 0.06, 0), DEEP, k * 1.2f, 0);
            // The ground wave joins the last disc at tick 6, with a strength of 0.10·r (0.6 for
            // the default radius).
            BlastKit.groundWave("splash_step", ground, 26, 0.10 * r, PEARL, 1.3f, 0.86f);
        });
        ScreenFlash.flash(at, AQUA, 0.25f, 16, 6);
        CameraShake.hit(at, 0.40f, 22);
        BlastKit.play(at, class_3417.field_15152, 0.8f, 1.4f);
        BlastKit.play(at, class_3417.field_14876, 1.6f, 0.6f);
        BlastKit.play(at, class_3417.field_14979, 1.2f, 1.0f);
        BlastKit.play(at, class_3417.field_15081, 1f, 0.9f);
    }

    // Water spout along dir (the full offset to the end point), with a splash at the end.
    private static void spout(class_243 at, class_243 dir, int rgb, float s) {
        // Unlike most recipes, spout needs dir for everything, so a null dir returns before any
        // splash or sound.
        if (dir == null) return;
        FxDirector.p("fxb_splash", at, AQUA, 0.6f);
        BlastKit.play(at, class_3417.field_14810, 0.6f, 1.6f);
        BlastKit.play(at, class_3417.field_19196, 0.5f, 1.8f);
        // step is a quarter of v, and particles drift along step·0.15, which is 3.75% of v per
        // unit of velocity.
        class_243 v = dir, step = v.method_1021(0.25);
        for (int t = 0; t < 4; t++) {
            int tt = t;
            FxDirector.later(t, () -> {
                class_5819 r = FxDirector.rnd();
                for (int i = 0; i < 3; i++) {
                    // Over ticks 0..3 the index tt·3+i+1 runs from 1 to 12 out of 12. So tick 0
                    // covers 1/12 to 3/12 of the way, and tick 3 covers 10/12 to the end point
                    // itself.
                    class_243 q = along(at, v, tt * 3 + i + 1, 12);
                    SpecParticle d = FxDirector.p(i == 1 ? "bubble_wake" : "droplet", q,
                            step.method_1021(0.15), i == 2 ? PEARL : AQUA, 0.9f);
                    if (d != null) d.life(6 + r.method_43048(4));
                }
            });
        }
        // end is at plus the full v. Its splash waits until tick 4, one tick after the last
        // segment reaches it.
        class_243 end = at.method_1019(v);
        FxDirector.later(4, () -> {
            FxDirector.p("fxb_splash", end, AQUA, 1.0f);
            FxDirector.p("fx_starflare", end, PEARL, 0.7f);
            FxDirector.spray("droplet", end, 10, 0.25, 0.9f, AQUA, PEARL, 0.9f);
            BlastKit.play(end, class_3417.field_14737, 0.9f, 1.3f);
        });
    }

    // A pearl travelling along dir over four ticks, trailed by twinkles.
    private static void pearlShot(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir returns before the sounds play.
        if (dir == null) return;
        BlastKit.play(at, class_3417.field_26980, 0.9f, 1.7f);
        BlastKit.play(at, class_3417.field_15001, 0.5f, 1.6f);
        class_243 v = dir;
        for (int t = 0; t < 4; t++) {
            int tt = t;
            FxDirector.later(t, () -> {
                // The pearl advances a quarter of v per tick and reaches the end of v on tick 3.
                // Its life of 2 with hold keeps it from lingering at earlier positions.
                class_243 q = along(at, v, tt + 1, 4);
                SpecParticle pe = FxDirector.p("fxnacre_pearl", q, 0xFFFFFF, 0.7f * s);
                if (pe != null) pe.hold().life(2);
                // The twinkle uses eighths: tt·2+1 gives 1/8, 3/8, 5/8 and 7/8. Each tick's
                // twinkle therefore sits one eighth behind that tick's pearl.
                SpecParticle tw = FxDirector.p("twinkle", along(at, v, tt * 2 + 1, 8),
                        tt % 2 == 0 ? LILAC : BLUSH, 0.5f);
                if (tw != null) tw.life(8);
            });
        }
    }

    // Sand grain on the entity; dir.y = duration in ticks (20..200).
    private static void grain(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.spray("twinkle", at, 6, 0.12, 0.85f, SAND, BLUSH, 0.5f);
        BlastKit.play(at, class_3417.field_15221, 1f, 1.3f);
        // When dir is null, entity returns null and the method returns here. That is why
        // dir.field_1351 below is only read with dir present.
        class_1297 e = entity(dir);
        if (e == null) return;
        // The duration is clamped to 20..200 ticks. One twinkle appears on every eighth tick, so
        // 20 ticks give 3 twinkles (t=0, 8, 16) and 200 give 25.
        int ticks = Math.max(20, Math.min(200, (int) dir.field_1351));
        follow(e.method_5628(), ticks, (ent, t) -> {
            if (t % 8 != 0) return;
            class_5819 r = FxDirector.rnd();
            class_243 q = ent.method_19538()
                    .method_1031(r.method_43059() * 0.15, ent.method_17682() * 0.65, r.method_43059() * 0.15);
            SpecParticle g = FxDirector.p("twinkle", q, new class_243(0, 0.01, 0), SAND, 0.55f);
            if (g != null) g.life(8);
        });
    }

    // Shell: a sphere of bubbles around the entity, refreshed every other tick.
    private static void shell(class_243 at, class_243 dir, int rgb, float s) {
        // The halo, flare, sprays and sounds mark the cast at at. The bubble sphere itself follows
        // the entity's current position on each step.
        class_243 c = at.method_1031(0, 0.9, 0);
        FxDirector.p("fx_halo", c, LILAC, 1.4f);
        FxDirector.p("fx_starflare", c, PEARL, 1.3f);
        FxDirector.spray("twinkle", c, 14, 0.3, 0.86f, PEARL, BLUSH, 0.7f);
        BlastKit.play(at, class_3417.field_15050, 1.2f, 0.9f);
        BlastKit.play(at, class_3417.field_15081, 0.7f, 1.6f);
        BlastKit.play(at, class_3417.field_26982, 1f, 0.8f);
        class_1297 e = entity(dir);
        if (e == null) return;
        // Across the 12 ticks, bursts fire on even t, which makes 6 bursts of 8 bubbles. Each
        // bubble lives 6 ticks, so each burst overlaps the next.
        follow(e.method_5628(), 12, (ent, t) -> {
            if (t % 2 != 0) return;
            class_5819 r = FxDirector.rnd();
            class_243 cc = ent.method_19538().method_1031(0, 0.9, 0);
            for (int i = 0; i < 8; i++) {
                // Uses the same sphere sampling as bubble, but u is kept signed and scaled by 0.9,
                // so bubbles cover a slightly squashed full sphere of radius about 1 around cc.
                double u = r.method_43058() * 2 - 1, a = r.method_43058() * Math.PI * 2;
                double k = Math.sqrt(1 - u * u);
                class_243 n = new class_243(Math.cos(a) * k, u * 0.9, Math.sin(a) * k);
                int col = i % 3 == 0 ? BLUSH : (i % 3 == 1 ? AQUA : LILAC);
                SpecParticle b = FxDirector.p("soap_bubbles", cc.method_1019(n),
                        col, 1f);
                if (b != null) b.life(6);
            }
        });
    }

    private static void grainPop(class_243 at, class_243 dir, int rgb, float s) {
        // A one-shot with no entity or dir use: a held pearl at at, a flare, a SAND-and-PEARL
        // twinkle spray and two high-pitched sounds.
        BlastKit.hold(FxDirector.p("fxnacre_pearl", at, 0xFFFFFF, 0.9f));
        FxDirector.p("fx_starflare", at, PEARL, 0.9f);
        FxDirector.spray("twinkle", at, 10, 0.25, 0.86f, SAND, PEARL, 0.6f);
        BlastKit.play(at, class_3417.field_26980, 1.2f, 1.8f);
        BlastKit.play(at, class_3417.field_15065, 1f, 1.4f);
    }
}
