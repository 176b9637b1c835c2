/*
 * Defines client-side visual and sound recipes that register() hands to FxDirector under vesper_
 * names, each taking a position at, a vector dir, an rgb int and a scale s. Each recipe layers
 * FxDirector and BlastKit emitters, sounds, CameraShake and ScreenFlash, and defers later stages
 * through FxDirector.later. The role of dir differs between recipes: blinkTrail and step combine
 * it with at through method_1020, shade uses it as an end point, and mark, nyctalope and
 * eternalAura read an entity id and flags from its components through entity(). follow() turns one
 * call into a series of delayed callbacks that look the entity up again each time, so aura effects
 * track it.
 */
package com.evbeno.recraftpets.client.fx;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Static-only holder; the palette constants below supply the colour argument of every emitter and
 * sound-free effect in this class.
 */
final class VesperFx {
    /**
     * Private so the class is never instantiated.
     */
    private VesperFx() {
    }

    /**
     * Colour palette shared by all recipes here.
     */
    static final int DUSK = 0x6E5AA0;
    static final int VIOLET = 0xA88CFF;
    static final int NIGHT = 0x1A1428;
    static final int ROSE = 0xFF8CC8;
    static final int MOON = 0xE8E4FF;

    /**
     * Binds seventeen names to the recipes; each method reference fits the same (at, dir, rgb, s)
     * shape, so what dir and s mean is decided inside each recipe.
     */
    static void register() {
        FxDirector.recipe("vesper_blink_out", VesperFx::blinkOut);
        FxDirector.recipe("vesper_blink_trail", VesperFx::blinkTrail);
        FxDirector.recipe("vesper_burst", VesperFx::burst);
        FxDirector.recipe("vesper_eclipse", VesperFx::eclipse);
        FxDirector.recipe("vesper_shade", VesperFx::shade);
        FxDirector.recipe("vesper_mark", VesperFx::mark);
        FxDirector.recipe("vesper_nightfall", VesperFx::nightfall);
        FxDirector.recipe("vesper_step", VesperFx::step);
        FxDirector.recipe("vesper_veil", VesperFx::veil);
        FxDirector.recipe("vesper_nyctalope", VesperFx::nyctalope);
        FxDirector.recipe("vesper_ambush", VesperFx::ambush);
        FxDirector.recipe("vesper_ambush_hit", VesperFx::ambushHit);
        FxDirector.recipe("vesper_heart", VesperFx::heart);
        FxDirector.recipe("vesper_heart_pulse", VesperFx::heartPulse);
        FxDirector.recipe("vesper_blackmoon", VesperFx::blackMoon);
        FxDirector.recipe("vesper_eternal", VesperFx::eternal);
        FxDirector.recipe("vesper_eternal_aura", VesperFx::eternalAura);
    }

    private static void blinkOut(class_243 at, class_243 dir, int rgb, float s) {
        // One centre, offset by (0, 0.8, 0) through method_1031, is shared by the implode, both
        // inhales and the deferred starflare lambda that captures it.
        class_243 c = at.method_1031(0, 0.8, 0);
        FxDirector.p("fx_implode", c, VIOLET, 0.9f);
        FxDirector.inhale("shadow_step", c, 18, 1.8, 8, DUSK, 1.2f);
        FxDirector.inhale("ink_cloud", c, 6, 1.6, 8, NIGHT, 1.0f);
        // The starflare is deferred by 6 so it appears after the implode and inhales have started.
        FxDirector.later(6, () -> FxDirector.p("fx_starflare", c, ROSE, 1.2f));
        BlastKit.play(at, class_3417.field_14879, 1.2f, 0.7f);
        BlastKit.play(at, class_3417.field_14869, 1.2f, 0.8f);
    }

    private static void blinkTrail(class_243 at, class_243 dir, int rgb, float s) {
        // Both ends get the same (0, 0.8, 0) offset, so the two lines run level with each other
        // from the point derived from at and dir to at.
        class_243 from = at.method_1020(dir).method_1031(0, 0.8, 0);
        class_243 to = at.method_1031(0, 0.8, 0);
        BlastKit.line("shadow_step", from, to, 0.45, DUSK, 1.1f, 20);
        BlastKit.line("rift_motes", from, to, 0.8, ROSE, 1.0f, 26);
    }

    private static void burst(class_243 at, class_243 dir, int rgb, float s) {
        // Every size and radius here multiplies by s, except the spray and scatter sizes, which
        // stay fixed at 1.2 and 1.0.
        class_243 c = at.method_1031(0, 0.7, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", c, ROSE, 1.6f * s);
        FxDirector.p("fx_lensflare", c, VIOLET, 0.8f * s);
        FxDirector.p("fx_burst", c, DUSK, 0.6f * s);
        FxDirector.p("fx_burst", c, NIGHT, 0.45f * s);
        FxDirector.p("fxb_claw", c, VIOLET, 1.0f * s);
        BlastKit.disc("fx_ring", ground, VIOLET, 1.1f * s, 0);
        FxDirector.spray("shadow_step", c, 18, 0.45, 0.88f, DUSK, VIOLET, 1.2f);
        BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 8, 1.0 * s, 0.9f * s, NIGHT);
        FxDirector.scatter("void_leak", c, 8, 1.4, ROSE, 1.0f, 26);
        CameraShake.hit(at, 0.25f * s, 20);
        BlastKit.play(at, class_3417.field_15152, 0.9f, 1.25f);
        BlastKit.play(at, class_3417.field_14729, 1.0f, 0.7f);
        // A second, larger ring (1.8 times s against 1.1 times s) follows 3 later, offset a
        // further 0.03 so it sits above the first.
        FxDirector.later(3, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), DUSK, 1.8f * s, 0));
    }

    private static void eclipse(class_243 at, class_243 dir, int rgb, float s) {
        // The effect centres on a point offset 6 up from at; ground is the base for the rings and
        // ground waves.
        class_243 sun = at.method_1031(0, 6, 0), ground = at.method_1031(0, 0.05, 0);
        class_5819 r = FxDirector.rnd();
        FxDirector.p("fx_starflare", sun, ROSE, 3.0f);
        FxDirector.p("fx_lensflare", sun, MOON, 1.6f);
        // Each held emitter is null-checked because p or hold can return null; the corona and
        // accretion disk get life 80 and the outer halo 60.
        var corona = BlastKit.hold(FxDirector.p("fx_halo", sun, ROSE, 2.4f));
        if (corona != null) corona.life(80);
        var disk = BlastKit.hold(FxDirector.p("fx_accretion", sun, NIGHT, 1.6f));
        if (disk != null) disk.life(80);
        var ring = BlastKit.hold(FxDirector.p("fx_halo", sun, VIOLET, 3.2f));
        if (ring != null) ring.life(60);
        // Eighteen ink clouds: a is a draw from r scaled to 0..2π and d a draw scaled to 0..1.2,
        // so draws 0.25 and 0.5 give a = π/2 and d = 0.6, spawning at offset (0, -0.6, 0.6) with
        // horizontal velocity 0.08 along the same angle and vertical velocity between -0.35 and
        // -0.5.
        for (int i = 0; i < 18; i++) {
            double a = r.method_43058() * Math.PI * 2, d = r.method_43058() * 1.2;
            var f = FxDirector.p("ink_cloud", sun.method_1031(Math.cos(a) * d, -0.6, Math.sin(a) * d),
                    new class_243(Math.cos(a) * 0.08, -0.35 - r.method_43058() * 0.15, Math.sin(a) * 0.08), NIGHT, 1.4f);
            // Life is 30 plus method_43048(10), so the clouds do not all expire together.
            if (f != null) f.drag(0.93f).life(30 + r.method_43048(10));
        }
        BlastKit.disc("fx_ring", ground, VIOLET, 2.0f, 0);
        BlastKit.groundWave("ink_cloud", ground, 22, 0.55, NIGHT, 1.5f, 0.9f);
        BlastKit.groundWave("shadow_step", ground, 16, 0.7, DUSK, 1.2f, 0.88f);
        FxDirector.scatter("twinkle", at.method_1031(0, 3.5, 0), 30, 9, MOON, 1.0f, 70);
        FxDirector.scatter("constellation", at.method_1031(0, 4, 0), 8, 7, VIOLET, 1.2f, 70);
        CameraShake.hit(at, 0.5f, 30);
        ScreenFlash.flash(at, DUSK, 0.18f, 24, 8);
        BlastKit.play(at, class_3417.field_14792, 0.5f, 1.8f);
        BlastKit.play(at, class_3417.field_19167, 1.4f, 0.5f);
        BlastKit.play(at, class_3417.field_19344, 1.4f, 0.6f);
        // Rings grow in stages, 2.0 at once, 3.6 after 4 and 5.0 after 9, and each is offset 0.03
        // higher than the last (0.05, 0.08, 0.11) so they stack.
        FxDirector.later(4, () -> {
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), ROSE, 3.6f, 0);
            BlastKit.smokeRing(at.method_1031(0, 0.4, 0), 14, 2.2, 1.4f, NIGHT);
        });
        FxDirector.later(9, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.06, 0), DUSK, 5.0f, 0));
    }

    /**
     * Schedules ticks callbacks with delays 0 to ticks-1, passing each its index. The entity is
     * fetched by id inside every callback rather than held, so if field_1687 is null, the id no
     * longer resolves or method_5805 is false, that step is skipped and the later steps still try
     * again.
     */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            // Copied into an effectively final local so the lambda can capture the loop index.
            int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    // The entity id is carried in dir.x.
    private static class_1297 entity(class_243 dir) {
        // Returns null when dir or field_1687 is null; the int cast truncates, so 42.9 resolves id
        // 42. Callers must null-check the result.
        class_310 mc = class_310.method_1551();
        return dir != null && mc.field_1687 != null ? mc.field_1687.method_8469((int) dir.field_1352) : null;
    }

    /**
     * dir is used directly as the destination point, not as an offset. The impact at to is
     * deferred by 3 while the launch sound at at plays at once.
     */
    private static void shade(class_243 at, class_243 dir, int rgb, float s) {
        class_243 to = dir;
        BlastKit.line("shadow_step", at, to, 0.35, DUSK, 1.0f, 14);
        BlastKit.line("ink_cloud", at, to, 0.7, NIGHT, 0.8f, 12);
        FxDirector.later(3, () -> {
            FxDirector.p("fxvesper_crescent", to, VIOLET, 2.2f);
            FxDirector.p("fxvesper_crescent", to, ROSE, 1.4f);
            FxDirector.spray("shadow_step", to, 8, 0.2, 0.85f, DUSK, VIOLET, 0.9f);
            BlastKit.play(to, class_3417.field_14729, 0.6f, 1.5f);
        });
        BlastKit.play(at, class_3417.field_14869, 0.7f, 1.3f);
    }

    // dir carries the entity id, the crescent count and the "full" flag.
    private static void mark(class_243 at, class_243 dir, int rgb, float s) {
        // With no resolvable entity the recipe does nothing, sounds included.
        class_1297 e = entity(dir);
        if (e == null) return;
        // The cast truncates before clamping, so 4.9 gives 4, 7 gives 5, and 0 or any negative
        // gives 1.
        int n = Math.max(1, Math.min(5, (int) dir.field_1351));
        boolean full = dir.field_1350 > 0;
        // Here s only gates the sounds and never scales the effect; s must exceed 0.5, so 0.5
        // itself is silent. Pitch rises with n: n = 1 gives 0.85, n = 5 gives 1.45.
        boolean loud = s > 0.5f;
        if (loud) BlastKit.play(at, class_3417.field_26980, 0.8f, 0.7f + 0.15f * n);
        if (loud && full) BlastKit.play(at, class_3417.field_19167, 0.5f, 1.6f);
        // Of the 20 follow steps only t = 0, 4, 8, 12 and 16 emit, giving five rings, each
        // crescent held with life 6.
        follow(e.method_5628(), 20, (ent, t) -> {
            if (t % 4 != 0) return;
            class_243 top = ent.method_19538().method_1031(0, ent.method_17682() + 0.35, 0);
            // Spin advances 0.12 per unit of field_6012 plus t, and crescents are spaced 2π/n
            // apart on a 0.45 circle at the entity's height plus 0.35; n = 3 puts them 120° apart.
            double spin = (ent.field_6012 + t) * 0.12;
            for (int i = 0; i < n; i++) {
                double a = spin + i * Math.PI * 2 / n;
                class_243 q = top.method_1031(Math.cos(a) * 0.45, 0, Math.sin(a) * 0.45);
                // ROSE marks the full flag or a count of four or more; otherwise VIOLET.
                var c = FxDirector.p("fxvesper_crescent", q, full || n >= 4 ? ROSE : VIOLET, 1.0f);
                if (c != null) c.hold().life(6);
            }
        });
    }

    private static void nightfall(class_243 at, class_243 dir, int rgb, float s) {
        // Inhale radii scale with s; the burst and the crescent fan follow 6 later.
        FxDirector.inhale("shadow_step", at, 14, 1.6 * s, 6, DUSK, 1.1f);
        FxDirector.inhale("ink_cloud", at, 6, 1.4 * s, 6, NIGHT, 1.0f);
        FxDirector.p("fx_implode", at, VIOLET, 0.7f * s);
        BlastKit.play(at, class_3417.field_14879, 0.7f, 0.5f);
        FxDirector.later(6, () -> {
            FxDirector.p("fx_burst", at, NIGHT, 0.7f * s);
            FxDirector.p("fx_starflare", at, ROSE, 1.3f * s);
            FxDirector.p("fxvesper_crescent", at, MOON, 3.0f * s);
            class_5819 r = FxDirector.rnd();
            // Eight crescents at base angles 45° apart plus up to 0.3 rad of jitter, alternating
            // VIOLET on even i and ROSE on odd, launched outward at 0.25 with a small upward speed
            // of 0.05 to 0.15 and slowed by drag 0.85.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4 + r.method_43058() * 0.3;
                var c = FxDirector.p("fxvesper_crescent", at,
                        new class_243(Math.cos(a) * 0.25, 0.05 + r.method_43058() * 0.1, Math.sin(a) * 0.25),
                        i % 2 == 0 ? VIOLET : ROSE, 1.1f);
                if (c != null) c.drag(0.85f);
            }
            BlastKit.smokeRing(at.method_1023(0, 0.4, 0), 8, 0.6 * s, 0.8f * s, NIGHT);
            CameraShake.hit(at, 0.15f, 12);
            BlastKit.play(at, class_3417.field_19167, 0.9f, 1.2f);
            BlastKit.play(at, class_3417.field_26942, 1.0f, 0.7f);
        });
    }

    private static void step(class_243 at, class_243 dir, int rgb, float s) {
        // Departure effects and the first sound use from; arrival effects and the second sound use
        // at, joined by a line at the 0.9 offset.
        class_243 from = at.method_1020(dir);
        FxDirector.p("fx_implode", from.method_1031(0, 0.9, 0), VIOLET, 0.8f);
        FxDirector.inhale("ink_cloud", from.method_1031(0, 0.9, 0), 6, 1.0, 5, NIGHT, 1.0f);
        BlastKit.line("shadow_step", from.method_1031(0, 0.9, 0), at.method_1031(0, 0.9, 0), 0.4, DUSK, 1.0f, 16);
        FxDirector.p("fxvesper_crescent", at.method_1031(0, 1.0, 0), ROSE, 3.2f);
        FxDirector.spray("shadow_step", at.method_1031(0, 0.6, 0), 14, 0.3, 0.86f, DUSK, VIOLET, 1.1f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), VIOLET, 0.9f, 0);
        BlastKit.play(from, class_3417.field_14879, 0.8f, 1.4f);
        BlastKit.play(at, class_3417.field_14869, 1.0f, 0.9f);
    }

    private static void veil(class_243 at, class_243 dir, int rgb, float s) {
        // Everything fires at once with no deferred stage: two swirls, a crescent and halo above
        // at, twinkles and two sounds.
        BlastKit.swirl("ink_cloud", at.method_1031(0, 0.8, 0), 14, 1.1, 20, NIGHT, 1.3f);
        BlastKit.swirl("shadow_step", at.method_1031(0, 1.0, 0), 12, 0.8, 20, DUSK, 1.0f);
        FxDirector.p("fxvesper_crescent", at.method_1031(0, 2.4, 0), MOON, 2.6f);
        FxDirector.p("fx_halo", at.method_1031(0, 1.0, 0), VIOLET, 1.2f);
        FxDirector.scatter("twinkle", at.method_1031(0, 1.2, 0), 12, 1.5, MOON, 0.8f, 30);
        BlastKit.play(at, class_3417.field_14941, 1.0f, 0.8f);
        BlastKit.play(at, class_3417.field_19344, 0.8f, 1.4f);
    }

    private static void nyctalope(class_243 at, class_243 dir, int rgb, float s) {
        // With an entity, two flares sit either side of its method_33571 point, pushed 0.35 along
        // the method_36454 direction and 0.18 sideways using that angle plus 90. Without one, they
        // fall back to at offset 1.6 up, a fixed 0.18 x side offset and field_1353 as forward.
        class_1297 e = entity(dir);
        class_243 eye = e != null ? e.method_33571() : at.method_1031(0, 1.6, 0);
        class_243 side = e != null ? class_243.method_1030(0, e.method_36454() + 90).method_1021(0.18) : new class_243(0.18, 0, 0);
        class_243 fwd = e != null ? class_243.method_1030(0, e.method_36454()).method_1021(0.35) : class_243.field_1353;
        FxDirector.p("fx_starflare", eye.method_1019(fwd).method_1019(side), VIOLET, 0.5f);
        FxDirector.p("fx_starflare", eye.method_1019(fwd).method_1020(side), VIOLET, 0.5f);
        BlastKit.play(at, class_3417.field_26980, 0.6f, 0.6f);
    }

    private static void ambush(class_243 at, class_243 dir, int rgb, float s) {
        // Two dials, 9.0 and 5.0, the smaller offset 0.02 higher so it draws over the larger.
        class_243 ground = at.method_1031(0, 0.06, 0);
        BlastKit.disc("fxvesper_dial", ground, VIOLET, 9.0f, 0);
        BlastKit.disc("fxvesper_dial", ground.method_1031(0, 0.02, 0), ROSE, 5.0f, 0);
        BlastKit.groundWave("shadow_step", ground, 18, 0.5, DUSK, 1.1f, 0.86f);
        FxDirector.scatter("fxvesper_crescent", at.method_1031(0, 1.2, 0), 10, 4.0, ROSE, 1.2f, 18);
        BlastKit.play(at, class_3417.field_19167, 1.0f, 1.5f);
        BlastKit.play(at, class_3417.field_14813, 0.8f, 1.6f);
    }

    private static void ambushHit(class_243 at, class_243 dir, int rgb, float s) {
        // Every effect is placed at at itself, with no offset.
        FxDirector.p("fxb_claw", at, ROSE, 1.3f);
        FxDirector.p("fxvesper_crescent", at, ROSE, 3.6f);
        FxDirector.p("fx_starflare", at, MOON, 1.2f);
        FxDirector.spray("shadow_step", at, 10, 0.35, 0.85f, DUSK, ROSE, 1.0f);
        CameraShake.hit(at, 0.2f, 10);
        BlastKit.play(at, class_3417.field_15016, 1.0f, 0.8f);
        BlastKit.play(at, class_3417.field_14729, 1.0f, 0.6f);
    }

    private static void heart(class_243 at, class_243 dir, int rgb, float s) {
        // The moon is offset 6 up, held with life 160 and null-checked; heartPulse is a separate
        // smaller recipe with a ring, a ground wave and a sound.
        var moon = BlastKit.hold(FxDirector.p("fxvesper_moon", at.method_1031(0, 6, 0), ROSE, 3.0f));
        if (moon != null) moon.life(160);
        BlastKit.disc("fxvesper_dial", at.method_1031(0, 0.08, 0), DUSK, 20.0f, 0);
        BlastKit.play(at, class_3417.field_19167, 1.4f, 0.4f);
        BlastKit.play(at, class_3417.field_38068, 1.2f, 0.7f);
    }

    private static void heartPulse(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.06, 0);
        BlastKit.disc("fx_ring", ground, ROSE, 2.4f, 0);
        BlastKit.groundWave("ink_cloud", ground, 12, 0.6, NIGHT, 1.2f, 0.9f);
        BlastKit.play(at, class_3417.field_38068, 0.6f, 1.1f);
    }

    private static void blackMoon(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.06, 0);
        BlastKit.disc("fxvesper_dial", ground, ROSE, 6.0f, 0);
        // The moon starts 9 above at with velocity -0.44; drag 1 and gravity 0 are set on it, and
        // life 20 matches the 20 delay of the impact stage below.
        var moon = FxDirector.p("fxvesper_moon", at.method_1031(0, 9, 0), new class_243(0, -0.44, 0), ROSE, 2.2f);
        if (moon != null) moon.drag(1).gravity(0).life(20);
        BlastKit.play(at, class_3417.field_14588, 0.8f, 0.5f);
        // The impact stage, centred 0.6 above at, runs 20 later, as the moon's life ends.
        FxDirector.later(20, () -> {
            class_243 c = at.method_1031(0, 0.6, 0);
            FxDirector.p("fx_explosion", c, DUSK, 1.0f);
            FxDirector.p("fx_burst", c, NIGHT, 1.2f);
            FxDirector.p("fx_starflare", c, ROSE, 2.6f);
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0), ROSE, 3.2f, 0);
            BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 12, 1.2, 1.1f, NIGHT);
            FxDirector.spray("fxvesper_crescent", c, 14, 0.4, 0.86f, ROSE, VIOLET, 1.3f);
            CameraShake.hit(at, 0.45f, 18);
            ScreenFlash.flash(at, DUSK, 0.12f, 12, 6);
            BlastKit.play(at, class_3417.field_15152, 1.0f, 0.7f);
            BlastKit.play(at, class_3417.field_19167, 1.2f, 0.7f);
        });
    }

    /**
     * The second dial appears 4 later, offset 0.02 above the first; unlike heart, this moon is not
     * held and gets no explicit life.
     */
    private static void eternal(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.08, 0);
        BlastKit.disc("fxvesper_dial", ground, VIOLET, 14.0f, 0);
        FxDirector.later(4, () -> BlastKit.disc("fxvesper_dial", ground.method_1031(0, 0.02, 0), ROSE, 8.0f, 0));
        BlastKit.groundWave("ink_cloud", ground, 26, 0.6, NIGHT, 1.6f, 0.9f);
        FxDirector.p("fxvesper_moon", at.method_1031(0, 5, 0), ROSE, 4.0f);
        FxDirector.scatter("twinkle", at.method_1031(0, 3.5, 0), 36, 9, MOON, 1.0f, 80);
        FxDirector.scatter("constellation", at.method_1031(0, 4, 0), 10, 7, VIOLET, 1.2f, 80);
        ScreenFlash.flash(at, NIGHT, 0.35f, 16, 12);
        CameraShake.hit(at, 0.5f, 20);
        BlastKit.play(at, class_3417.field_14792, 0.4f, 1.7f);
        BlastKit.play(at, class_3417.field_19167, 1.6f, 0.5f);
    }

    private static void eternalAura(class_243 at, class_243 dir, int rgb, float s) {
        // With no resolvable entity nothing is scheduled.
        class_1297 e = entity(dir);
        if (e == null) return;
        follow(e.method_5628(), 20, (ent, t) -> {
            // Only t = 0, 3, 6, 9, 12, 15 and 18 emit, so seven sets of three crescents 120° apart
            // on a 0.9 circle, with a vertical wobble of sin(b/2) times 0.3; the first of each set
            // is ROSE.
            if (t % 3 != 0) return;
            double a = (ent.field_6012 + t) * 0.25;
            class_243 c = ent.method_19538().method_1031(0, 1.0, 0);
            for (int i = 0; i < 3; i++) {
                double b = a + i * Math.PI * 2 / 3;
                var q = FxDirector.p("fxvesper_crescent",
                        c.method_1031(Math.cos(b) * 0.9, Math.sin(b * 0.5) * 0.3, Math.sin(b) * 0.9),
                        i == 0 ? ROSE : VIOLET, 0.9f);
                if (q != null) q.hold().life(5);
            }
            // t = 0, 6, 12 and 18 also add a small held moon 0.9 above the entity's height and an
            // ink cloud near its feet, four of each in all.
            if (t % 6 == 0) {
                var m = FxDirector.p("fxvesper_moon", ent.method_19538().method_1031(0, ent.method_17682() + 0.9, 0), ROSE, 0.45f);
                if (m != null) m.hold().life(7);
                FxDirector.p("ink_cloud", ent.method_19538().method_1031(0, 0.1, 0), NIGHT, 0.8f);
            }
        });
    }
}
