/*
 * Registers the wyrmling's named effect recipes with FxDirector. Each recipe is a static method
 * taking a position, a direction vector, a color int and a scale, and it emits FxDirector
 * particles, BlastKit shapes and sounds, CameraShake and ScreenFlash calls. Several recipes treat
 * the direction vector as packed data instead: field_1352 holds an entity id, field_1351 a count
 * or level, and field_1350 a flag. For those, follow schedules one callback per tick that looks
 * the entity up again each time, so the effect tracks it as it moves. Staged effects queue their
 * later parts through FxDirector.later.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Wyrmling: breath, fireballs, scales, hoard, elder and meteor effects. */
final class WyrmlingFx {

    /**
     * Colors are packed 0xRRGGBB ints used as the tint argument of every call below. These five
     * are package-private; GOLD is private.
     */
    static final int HOT = 0xFFF0C8;
    static final int FLAME = 0xFFB43C;
    static final int EMBER = 0xFF7A2E;
    static final int CRIMSON = 0xD8361A;
    static final int CHAR = 0x3A2620;
    private static final int GOLD = 0xFFD45A;

    private WyrmlingFx() {
    }

    /**
     * Each key is bound to a method reference of the shared (position, direction, rgb, scale)
     * shape. A key string here is the only link between a request and its method, so renaming one
     * silently detaches that effect.
     */
    static void register() {
        FxDirector.recipe("wyrmling_breath_hit", WyrmlingFx::breathHit);
        FxDirector.recipe("wyrmling_fireball_cast", WyrmlingFx::fireballCast);
        FxDirector.recipe("wyrmling_fireball_trail", WyrmlingFx::fireballTrail);
        FxDirector.recipe("wyrmling_fireball_impact", WyrmlingFx::fireballImpact);
        FxDirector.recipe("wyrmling_rage", WyrmlingFx::rage);
        FxDirector.recipe("wyrmling_scales", WyrmlingFx::scales);

        FxDirector.recipe("wyrmling_burn", WyrmlingFx::burn);
        FxDirector.recipe("wyrmling_molten", WyrmlingFx::molten);

        FxDirector.recipe("wyrmling_heat", WyrmlingFx::heat);
        FxDirector.recipe("wyrmling_hoard", WyrmlingFx::hoard);
        FxDirector.recipe("wyrmling_hoard_gain", WyrmlingFx::hoardGain);
        FxDirector.recipe("wyrmling_scale_break", WyrmlingFx::scaleBreak);
        FxDirector.recipe("wyrmling_wingbeat", WyrmlingFx::wingbeat);
        FxDirector.recipe("wyrmling_ember_jump", WyrmlingFx::emberJump);
        FxDirector.recipe("wyrmling_elder", WyrmlingFx::elder);
        FxDirector.recipe("wyrmling_elder_breath", WyrmlingFx::elderBreath);
        FxDirector.recipe("wyrmling_elder_end", WyrmlingFx::elderEnd);
        FxDirector.recipe("wyrmling_cataclysm", WyrmlingFx::cataclysm);
        FxDirector.recipe("wyrmling_meteor", WyrmlingFx::meteor);
        FxDirector.recipe("wyrmling_meteor_impact", WyrmlingFx::meteorImpact);
        FxDirector.recipe("wyrmling_magma", WyrmlingFx::magma);
        FxDirector.recipe("wyrmling_blood", WyrmlingFx::blood);
    }

    /** Base fire breath: blast, ember cone and smoke at the hit point. */
    private static void breathHit(class_243 at, class_243 dir, int rgb, float s) {
        // c is the raised point shared by the flash, burst, cone and smoke; the crack and camera
        // shake use the unraised at.
        class_243 c = at.method_1031(0, 0.3, 0);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.38f * s);
        FxDirector.p("fx_burst", c, EMBER, 0.35f * s);
        BlastKit.crack("magma_veins", at, EMBER, 1.1f * s, 30);
        FxDirector.cone("ember", c, new class_243(0, 1, 0).method_1020(BlastKit.flat(dir).method_1021(0.3)), 8,
                0.35 * s, 0.6, 0.9f, FLAME, 1.0f);
        SpecParticle sm = FxDirector.p("fx_smoke", c.method_1031(0, 0.6, 0), new class_243(0, 0.05, 0),
                CHAR, 0.7f * s);
        // p can hand back null, so drag is only set when a smoke particle was actually produced;
        // the same guard precedes every life, drag or gravity call below.
        if (sm != null) {
            sm.drag(0.95f);
        }
        CameraShake.hit(at, 0.05f, 16);
        BlastKit.playVar(at, class_3417.field_14970, 0.5f, 0.6f);
    }

    /** Fireball launch: muzzle flare + ember cone along the direction. */
    private static void fireballCast(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, HOT, 1.0f * s);
        FxDirector.p("fx_burst", at.method_1019(dir.method_1029().method_1021(0.4)), EMBER, 0.4f * s);
        FxDirector.cone("ember", at, dir, 12, 0.5, 0.25, 0.85f, FLAME, 1.0f * s);
        FxDirector.p("fx_sparks", at, FLAME, 0.4f * s);
        SpecParticle sm = FxDirector.p("fx_smoke", at, dir.method_1029()
                .method_1021(0.05), CHAR, 0.5f * s);
        if (sm != null) {
            sm.drag(0.9f);
        }
    }

    /** Flying fireball: small flash core + ember tail and smoke behind it. */
    private static void fireballTrail(class_243 at, class_243 dir, int rgb, float s) {
        // The core is held and cut to life 5, so each trail call leaves only a short-lived core.
        SpecParticle core = FxDirector.p("fx_burst", at, FLAME, 0.22f * s);
        if (core != null) {
            core.hold().life(5);
        }
        // Three embers per call: the first (i == 0) is HOT, the other two EMBER. The vertical
        // velocity keeps a fixed 0.02 base plus a random term scaled by 0.03; the horizontal terms
        // are random values scaled by 0.04.
        for (int i = 0; i < 3; i++) {
            class_243 v = new class_243(FxDirector.rnd().method_43059() * 0.04,
                    0.02 + FxDirector.rnd().method_43058() * 0.03,
                    FxDirector.rnd().method_43059() * 0.04);
            SpecParticle e = FxDirector.p("ember", at, v, i == 0 ? HOT : EMBER, 1.0f);
            if (e != null) {
                // Life is 14 plus rnd().method_43048(8), which staggers when the trail embers
                // expire.
                e.life(14 + FxDirector.rnd().method_43048(8));
            }
        }
        SpecParticle sm = FxDirector.p("fx_smoke", at.method_1020(dir.method_1029().method_1021(0.6)),
                new class_243(0, 0.02, 0), CHAR, 0.45f * s);
        if (sm != null) {
            sm.drag(0.92f);
        }
    }

    /** Impact: the big one — flash, ring, shockwave, crack, plume. */
    private static void fireballImpact(class_243 at, class_243 dir, int rgb, float s) {
        // c (0.6 up) anchors flashes, sparks and sprays; ground (0.06 up) anchors the ring discs.
        class_243 c = at.method_1031(0, 0.6, 0);
        class_243 ground = at.method_1031(0, 0.06, 0);
        FxDirector.p("fx_starflare", c, HOT, 2.2f * s);
        FxDirector.p("fx_lensflare", c, FLAME, 0.9f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.9f * s);
        FxDirector.p("fx_explosion", c.method_1031(0, 0.5, 0), 0xFFFFFF, 0.6f * s);
        BlastKit.pillar(at, EMBER, 0.6f * s);
        BlastKit.disc("fx_ring", ground, FLAME, 1.0f * s, 0);
        BlastKit.crack("magma_veins", at, EMBER, 1.6f * s, 60);
        BlastKit.crack("impact_crack", at, CRIMSON, 1.4f * s, 50);
        FxDirector.p("fx_sparks", c, FLAME, 1.2f * s);
        FxDirector.spray("ember", c, 26, 0.6 * s, 0.88f, FLAME, EMBER, 1.3f);
        BlastKit.debris(at, 10, 0.5 * s, s, CHAR, 0x5A3020);
        // Shake strength grows with s, for example 0.5 at s = 1 and 0.75 at s = 1.5, while its
        // other argument stays 28.
        CameraShake.hit(at, 0.5f * s, 28);
        ScreenFlash.flash(at, 0xFFB060, 0.2f * s, 16, 5);
        // The pitch is 0.85 plus a random float times 0.2, so repeated impacts don't sound
        // identical.
        BlastKit.play(at, class_3417.field_15152, 1.8f, 0.85f + FxDirector.rnd().method_43057() * 0.2f);
        BlastKit.play(at, class_3417.field_14970, 1.2f, 0.5f);
        // The staged timeline is: immediate flash, ring, cracks and sprays; at delay 2 a second
        // burst, ring and ground wave; at 4 a sound; at 5 a smoke ring and scatter. The lambdas
        // capture the effectively final at, c, ground and s, so every stage uses the same point
        // and scale.
        FxDirector.later(2, () -> {
            FxDirector.p("fx_burst", c, CRIMSON, 0.7f * s);
            // The second ring's height is 0.04 above ground, and its size is 0.7 * s against the
            // first ring's 1.0 * s.
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.04, 0), EMBER, 0.7f * s, 0);
            BlastKit.groundWave("flame", ground, 16, 0.35 * s, 0xFFFFFF, 0.9f * s, 0.86f);
        });
        FxDirector.later(4, () -> BlastKit.play(at, class_3417.field_15013, 1.0f, 0.6f));
        FxDirector.later(5, () -> {
            BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 6, 0.9 * s, s, CHAR);
            FxDirector.scatter("ember", c, 14, 2.4 * s, FLAME, 1.0f, 34);
        });
        // This call is outside every later block, so the smoke column starts together with the
        // initial flash.
        BlastKit.smokeColumn(at, 4, 8, 0.9f * s, CHAR, 0x5A4038);
    }

    /** Rage: fury ring + flame burst + embers. */
    private static void rage(class_243 at, class_243 dir, int rgb, float s) {
        // Only the ring disc and burst scale with s; the ground wave (0.18, 0.8f) and the scatter
        // use fixed values.
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.disc("fx_ring", ground, EMBER, 0.8f * s, 0);
        FxDirector.p("fx_burst", at.method_1031(0, 0.8, 0), CRIMSON, 0.4f * s);
        BlastKit.groundWave("flame", ground, 12, 0.18, 0xFFFFFF, 0.8f, 0.85f);
        FxDirector.scatter("ember", at.method_1031(0, 1.0, 0), 8, 1.6, FLAME, 1.0f, 24);
        BlastKit.playVar(at, class_3417.field_15013, 0.5f, 1.3f);
    }

    /** Scale shield up: hardening burst + tight sparks. */
    private static void scales(class_243 at, class_243 dir, int rgb, float s) {
        // The flare and explosion scale with s; the ember spray, shake and sound are fixed.
        FxDirector.p("fx_starflare", at, FLAME, 0.9f * s);
        FxDirector.p("fx_explosion", at, 0xFFFFFF, 0.3f * s);
        FxDirector.spray("ember", at, 10, 0.35, 0.86f, FLAME, CRIMSON, 1.0f);
        CameraShake.hit(at, 0.08f, 10);
        BlastKit.playVar(at, class_3417.field_14970, 0.7f, 1.2f);
    }

    /** Runs {@code step} on each of the next {@code ticks} ticks for the entity with the given id, while it is alive on the client level. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // The client object is fetched once, but field_1687 is read inside each callback. A level
        // that goes away mid-effect is then seen as null and that tick is skipped.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            // tt is the effectively final copy of t that the lambda needs. It is passed to step,
            // so callers can thin out work with t % k.
            final int tt = t;
            // All callbacks are queued at once, with delays 0 to ticks - 1. A ticks value of 0
            // queues nothing.
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) {
                    return;
                }
                // The id is resolved afresh on every callback instead of keeping the entity. If it
                // no longer resolves or the entity isn't alive, only that tick is skipped, and
                // later ticks still try.
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) {
                    step.accept(e, tt);
                }
            });
        }
    }

    /** Burn: dir.x = entity id, dir.y = flame count (1-5), dir.z > 0.5 adds dripping molten embers. */
    private static void burn(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir returns before anything runs, including the one-time burst below.
        if (dir == null) {
            return;
        }
        int id = (int) dir.field_1352;
        // The count is clamped to 1..5: field_1351 of 0 gives 1, 3.9 gives 3, and 9 gives 5.
        int n = Math.max(1, Math.min(5, (int) dir.field_1351));
        boolean molten = dir.field_1350 > 0.5;
        // The one-time flame, spray and sound run only when s exceeds 0.5; otherwise only the
        // following flames appear. For example, n = 3 gives flame size 0.94 and pitch 1.64.
        if (s > 0.5f) {
            FxDirector.p("fxwyrmling_flame", at, FLAME, 0.7f + 0.08f * n);
            FxDirector.spray("fxwyrmling_ember", at, 2 + n, 0.12, 0.86f, FLAME, EMBER, 0.8f);
            BlastKit.playVar(at, class_3417.field_15013, 0.35f, 1.4f + n * 0.08f);
        }
        // The step runs 20 times but acts only when t % 4 == 0, so there are five rings of flames,
        // at t = 0, 4, 8, 12 and 16.
        follow(id, 20, (e, t) -> {
            if (t % 4 != 0) {
                return;
            }
            // The start angle comes from method_8510() mod 40, scaled to a full turn. A value of
            // 1010 gives 10 / 40 of 2π, which is π/2, so the ring rotates one full turn per 40
            // units of that value.
            double base = (e.method_37908().method_8510() % 40) / 40.0 * Math.PI * 2;
            // The radius is half of method_17681() with a floor of 0.25, so narrow entities still
            // get a visible ring.
            double r = Math.max(0.25, e.method_17681() * 0.5);
            for (int i = 0; i < n; i++) {
                // The flames are spaced 2π / n apart; n = 4 puts them 90° apart.
                double a = base + i * Math.PI * 2 / n;
                class_243 pos = e.method_19538().method_1031(Math.cos(a) * r,
                        e.method_17682() * (0.2 + 0.15 * (i % 3)), Math.sin(a) * r);
                SpecParticle f = FxDirector.p("fxwyrmling_flame", pos, new class_243(0, 0.03, 0),
                        molten ? CRIMSON : (n >= 4 ? EMBER : FLAME), 0.55f + 0.05f * n);
                if (f != null) {
                    f.life(10);
                }
            }
            // In molten mode each step adds one ember with downward velocity -0.02, gravity 0.04
            // and life 12, at half the entity's method_17682() height. Its horizontal offset is
            // random, scaled by r.
            if (molten) {
                SpecParticle c = FxDirector.p("fxwyrmling_ember", e.method_19538()
                        .method_1031((FxDirector.rnd().method_43058() - 0.5) * r, e.method_17682() * 0.5,
                                (FxDirector.rnd().method_43058() - 0.5) * r), new class_243(0, -0.02, 0),
                        EMBER, 0.9f);
                if (c != null) {
                    c.gravity(0.04f).life(12);
                }
            }
        });
    }

    /** Molten: magma pool burst, then a pulsing glow on entity dir.x for 80 ticks. */
    private static void molten(class_243 at, class_243 dir, int rgb, float s) {
        // The pool burst, cracks, spray and sounds run even when dir is null; only the 80-tick
        // glow needs the entity id.
        class_243 ground = at.method_1023(0, 0.75, 0);
        FxDirector.p("fx_starflare", at, HOT, 1.2f * s);
        FxDirector.p("fx_burst", at, CRIMSON, 0.5f * s);
        BlastKit.disc("fxwyrmling_magma", ground, EMBER, 0.45f * s, 80);
        BlastKit.crack("magma_veins", ground, EMBER, 1.0f * s, 60);
        FxDirector.spray("fxwyrmling_ember", at, 10, 0.3, 0.86f, HOT, EMBER, 1.0f);
        CameraShake.hit(at, 0.06f, 12);
        BlastKit.play(at, class_3417.field_14576, 1.0f, 0.7f);
        BlastKit.playVar(at, class_3417.field_14970, 0.6f, 0.6f);
        if (dir == null) {
            return;
        }
        // With t % 5 there are 16 glows. Each one's life of 5 equals the spacing, so they pulse
        // back to back. The size is 0.25 plus 0.2 times method_17681().
        follow((int) dir.field_1352, 80, (e, t) -> {
            if (t % 5 != 0) {
                return;
            }
            SpecParticle g = BlastKit.hold(FxDirector.p("fx_burst",
                    e.method_19538().method_1031(0, e.method_17682() * 0.5, 0), CRIMSON,
                    0.25f + e.method_17681() * 0.2f));
            if (g != null) {
                g.life(5);
            }
            // The sizzle sound plays at t = 0, 20, 40 and 60.
            if (t % 20 == 0) {
                BlastKit.play(e.method_19538(), class_3417.field_14576, 0.4f, 1.0f);
            }
        });
    }

    /** Heat: dir.x = entity id, dir.y = heat level, dir.z > 0.5 marks the elder.
     *  Flames grow with the heat; at 100 and above an ember crown circles overhead. */
    private static void heat(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        int id = (int) dir.field_1352;
        // The heat level is truncated to int. n = h / 25 clamped to 1..4: h 30 gives 1, 60 gives
        // 2, 99 gives 3, 100 and above give 4. A negative h such as -30 gives -1, which clamps to
        // 1.
        int h = (int) dir.field_1351;
        boolean elder = dir.field_1350 > 0.5;
        int n = Math.max(1, Math.min(4, h / 25));
        // This sound is decided before follow, so it can play even if the entity never resolves.
        // It needs h ≥ 75 and rnd().method_43048(3) returning 0.
        if (h >= 75 && FxDirector.rnd().method_43048(3) == 0) {
            BlastKit.play(at, class_3417.field_14993, 0.4f, 0.8f);
        }
        // Steps act at t % 5 == 0, so at 0, 5, 10 and 15.
        follow(id, 20, (e, t) -> {
            if (t % 5 != 0) {
                return;
            }
            for (int i = 0; i < n; i++) {
                class_243 pos = e.method_19538().method_1031((FxDirector.rnd().method_43058() - 0.5) * e.method_17681(),
                        e.method_17682() * (0.7 + FxDirector.rnd().method_43058() * 0.3),
                        (FxDirector.rnd().method_43058() - 0.5) * e.method_17681());
                SpecParticle f = FxDirector.p("fxwyrmling_flame", pos, new class_243(0, 0.04, 0),
                        h >= 100 ? (elder ? CRIMSON : HOT) : FLAME, 0.4f + 0.1f * n);
                if (f != null) {
                    f.life(10);
                }
            }
            if (h >= 100) {
                // The crown angle advances by 0.25 per unit of method_8510() + t. Its three embers
                // sit 2π / 3 apart at radius 0.4, 0.2 above the entity's height. Their life of 5
                // matches the step spacing, so the crown stays continuous.
                double a = (e.method_37908().method_8510() + t) * 0.25;
                class_243 c = e.method_19538().method_1031(0, e.method_17682() + 0.2, 0);
                for (int k = 0; k < 3; k++) {
                    double b = a + k * Math.PI * 2 / 3.0;
                    SpecParticle co = BlastKit.hold(FxDirector.p("fxwyrmling_ember",
                            c.method_1031(Math.cos(b) * 0.4, 0, Math.sin(b) * 0.4), EMBER, 0.8f));
                    if (co != null) {
                        co.life(5);
                    }
                }
            }
        });
    }

    /** Hoard: dir.y (1-6) gold scales orbit entity dir.x. */
    private static void hoard(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        int id = (int) dir.field_1352;
        // The scale count is clamped to 1..6.
        int n = Math.max(1, Math.min(6, (int) dir.field_1351));
        follow(id, 20, (e, t) -> {
            // The step acts on even t, so 10 times. Each scale's life of 3 outlasts the spacing of
            // 2 by one, so the scales never blink out.
            if (t % 2 != 0) {
                return;
            }
            // The orbit period is 60 units of method_8510().
            double base = (e.method_37908().method_8510() % 60) / 60.0 * Math.PI * 2;
            class_243 c = e.method_19538().method_1031(0, e.method_17682() * 0.55, 0);
            for (int i = 0; i < n; i++) {
                double a = base + i * Math.PI * 2 / n;
                // The radius is a fixed 0.75 regardless of width. The vertical term sin(2a) * 0.08
                // gives each scale two small bobs per orbit.
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxwyrmling_scale",
                        c.method_1031(Math.cos(a) * 0.75, Math.sin(a * 2) * 0.08, Math.sin(a) * 0.75),
                        GOLD, 0.9f));
                if (sp != null) {
                    sp.life(3);
                }
            }
        });
    }

    /** Hoard gain: gold scales arc from {@code at} to {@code at + dir}, then a gleam. */
    private static void hoardGain(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // to is computed once, and only the closing gleam and sounds use it.
        class_243 to = at.method_1019(dir);
        for (int t = 0; t < 8; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // f runs 0.125, 0.25 ... 1.0, so the first scale already sits off the start and
                // the last lands at the target. The arc lift sin(fπ) * 1.2 peaks at 1.2 when f =
                // 0.5 (tt = 3) and drops to about 0 at f = 1.
                double f = (tt + 1) / 8.0;
                class_243 pos = at.method_1019(dir.method_1021(f)).method_1031(0, Math.sin(f * Math.PI) * 1.2, 0);
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxwyrmling_scale", pos, GOLD, 1.0f));
                if (sp != null) {
                    sp.life(3);
                }
                FxDirector.p("fxwyrmling_ember", pos, GOLD, 0.5f);
            });
        }
        // Delay 8 follows the last arc step at delay 7, so the gleam appears once the scales
        // arrive.
        FxDirector.later(8, () -> {
            FxDirector.p("fx_starflare", to, GOLD, 0.8f);
            BlastKit.play(to, class_3417.field_14761, 0.9f, 1.3f);
            BlastKit.play(to, class_3417.field_26980, 0.6f, 1.6f);
        });
    }

    /** Scale break: shatter of gold scales and flame. */
    private static void scaleBreak(class_243 at, class_243 dir, int rgb, float s) {
        // Only the flare and ring scale with s; both sprays, the shake and the sounds are fixed.
        FxDirector.p("fx_starflare", at, GOLD, 1.0f * s);
        FxDirector.spray("fxwyrmling_scale", at, 6, 0.35, 0.86f, GOLD, GOLD, 0.8f);
        FxDirector.spray("fxwyrmling_flame", at, 8, 0.3, 0.84f, FLAME, EMBER, 0.8f);
        BlastKit.disc("fx_ring", at.method_1023(0, 0.9, 0), FLAME, 0.7f * s, 0);
        CameraShake.hit(at, 0.08f, 10);
        BlastKit.play(at, class_3417.field_15150, 0.8f, 1.2f);
        BlastKit.playVar(at, class_3417.field_14970, 0.6f, 1.3f);
    }

    /** Wingbeat: two flame wings beside entity dir.x, a ground flame wave,
     *  a ring and an ember burst. */
    private static void wingbeat(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0);
        // A null dir skips only the wings; the wave, ring, spray and sounds still play.
        if (dir != null) {
            // A tick count of 1 gives a single callback at delay 0, so the wings appear only if
            // the entity resolves alive then. They are held with no life set, unlike the elder
            // wings.
            follow((int) dir.field_1352, 1, (e, t) -> {
                // Instances of class_1309 use field_6283 and other entities use method_36454().
                // The factor 0.017453292 is π / 180, turning degrees into radians.
                float yaw = (e instanceof class_1309 le ? le.field_6283 : e.method_36454()) * 0.017453292f;
                class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
                class_243 mid = e.method_19538().method_1031(0, e.method_17682() * 0.7, 0);
                // The two wings sit at +0.9 and -0.9 times the (cos, 0, sin) side vector, at 0.7
                // of method_17682() height.
                BlastKit.hold(FxDirector.p("fxwyrmling_wing", mid.method_1019(side.method_1021(0.9)),
                        FLAME, 0.9f * s));
                BlastKit.hold(FxDirector.p("fxwyrmling_wing", mid.method_1019(side.method_1021(-0.9)),
                        FLAME, 0.9f * s));
            });
        }
        BlastKit.groundWave("flame", at.method_1031(0, 0.06, 0), 18, 0.3, 0xFFFFFF, 0.9f, 0.86f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.06, 0), EMBER, 1.0f * s, 0);
        FxDirector.spray("fxwyrmling_ember", c, 14, 0.4, 0.86f, FLAME, EMBER, 0.9f);
        BlastKit.play(at, class_3417.field_14550, 0.8f, 1.5f);
        BlastKit.playVar(at, class_3417.field_15013, 0.5f, 0.8f);
    }

    /** Ember jump: embers and flames along the arc from {@code at} to
     *  {@code at + dir} over 4 ticks, then a small burst at the end. */
    private static void emberJump(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        for (int t = 0; t < 4; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // f runs 0.25, 0.5, 0.75, 1.0, and the lift sin(fπ) * 0.6 peaks at 0.6 when tt =
                // 1.
                double f = (tt + 1) / 4.0;
                class_243 pos = at.method_1019(dir.method_1021(f)).method_1031(0, Math.sin(f * Math.PI) * 0.6, 0);
                FxDirector.p("fxwyrmling_ember", pos, HOT, 0.9f);
                FxDirector.p("fxwyrmling_flame", pos, FLAME, 0.4f);
            });
        }
        // Delay 4 comes right after the last arc point at delay 3, and the burst sits at the same
        // end point.
        FxDirector.later(4, () -> FxDirector.p("fx_burst", at.method_1019(dir), EMBER, 0.25f));
        BlastKit.playVar(at, class_3417.field_15013, 0.25f, 1.6f);
    }

    /** Elder form: flame pillar, magma disc and swirls, then flapping flame
     *  wings on entity dir.x for 300 ticks. */
    private static void elder(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.2, 0);
        // The sizes here ignore s; the flare, disc, cracks and swirls are fixed.
        BlastKit.pillar(at, CRIMSON, 0.9f);
        FxDirector.p("fx_starflare", c, HOT, 2.4f);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.8f);
        BlastKit.disc("fxwyrmling_magma", ground, EMBER, 0.8f, 40);
        BlastKit.crack("magma_veins", at, EMBER, 2.0f, 80);
        BlastKit.swirl("fxwyrmling_ember", c, 24, 2.2, 30, EMBER, 1.0f);
        BlastKit.swirl("fxwyrmling_flame", c, 12, 1.6, 24, FLAME, 0.8f);
        ScreenFlash.flash(at, 0xFF8A40, 0.22f, 14, 8);
        CameraShake.hit(at, 0.35f, 20);
        BlastKit.play(at, class_3417.field_14671, 1.0f, 1.3f);
        BlastKit.play(at, class_3417.field_14970, 1.2f, 0.5f);
        // A null dir skips only the 300-tick wing follow.
        if (dir == null) {
            return;
        }
        // Steps act every 6th t, 50 times. Each wing's life of 7 exceeds the spacing of 6, so the
        // wings overlap instead of flickering.
        follow((int) dir.field_1352, 300, (e, t) -> {
            if (t % 6 != 0) {
                return;
            }
            float yaw = (e instanceof class_1309 le ? le.field_6283 : e.method_36454()) * 0.017453292f;
            class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
            class_243 mid = e.method_19538().method_1031(0, e.method_17682() * 0.8 + 0.3, 0);
            // The flap is sin(0.15t) * 0.15 and stays within ±0.15. At t = 0 it is 0; at t = 12 it
            // is sin(1.8) * 0.15, about 0.146.
            double flap = Math.sin(t * 0.15) * 0.15;
            SpecParticle l = BlastKit.hold(FxDirector.p("fxwyrmling_wing",
                    mid.method_1019(side.method_1021(1.0)).method_1031(0, flap, 0), FLAME, 0.8f));
            SpecParticle r = BlastKit.hold(FxDirector.p("fxwyrmling_wing",
                    mid.method_1019(side.method_1021(-1.0)).method_1031(0, flap, 0), FLAME, 0.8f));
            if (l != null) {
                l.life(7);
            }
            if (r != null) {
                r.life(7);
            }
            SpecParticle f = FxDirector.p("fxwyrmling_flame", e.method_19538().method_1031(0, e.method_17682(), 0),
                    new class_243(0, 0.05, 0), CRIMSON, 0.9f);
            if (f != null) {
                f.life(10);
            }
            // The wingbeat sound plays at t = 0, 60, 120, 180 and 240.
            if (t % 60 == 0) {
                BlastKit.playVar(e.method_19538(), class_3417.field_14550, 0.5f, 1.4f);
            }
        });
    }

    /** Elder breath: five waves of flame cone along {@code dir}, then magma veins ahead. */
    private static void elderBreath(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // d is computed once and shared by every wave and the delayed cracks.
        class_243 d = dir.method_1029();
        // Delays 0, 2, 4, 6 and 8 give five waves. The lambda doesn't use t, so every wave is
        // identical.
        for (int t = 0; t < 10; t += 2) {
            FxDirector.later(t, () -> {
                FxDirector.cone("fxwyrmling_flame", at, d, 6, 0.55, 0.22, 0.9f, FLAME, 1.0f);
                FxDirector.cone("fxwyrmling_ember", at, d, 3, 0.6, 0.3, 0.9f, HOT, 0.8f);
            });
        }
        FxDirector.p("fx_starflare", at, HOT, 0.9f);
        // The veins appear at delay 6, during the fourth wave, placed 4.5 along d.
        FxDirector.later(6, () -> BlastKit.crack("magma_veins",
                at.method_1019(d.method_1021(4.5)).method_1023(0, 1.2, 0), EMBER, 1.0f, 30));
        BlastKit.play(at, class_3417.field_14934, 0.7f, 1.3f);
        BlastKit.playVar(at, class_3417.field_14970, 0.6f, 0.7f);
    }

    /** Elder end: smoke ring + ember scatter. */
    private static void elderEnd(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // Nothing here scales with s; the ring and scatter sizes are fixed.
        BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 8, 0.4, 0.8f, CHAR);
        FxDirector.scatter("fxwyrmling_ember", c, 12, 1.4, EMBER, 0.9f, 30);
        BlastKit.play(at, class_3417.field_15102, 0.8f, 0.8f);
    }

    /** Cataclysm: embers draw inward for 10 ticks, then a huge blast. */
    private static void cataclysm(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        // The later delay of 10 equals the 10 passed to inhale, so the blast lines up with the end
        // of the drawing-in.
        FxDirector.inhale("fxwyrmling_ember", c, 20, 4.5, 10, EMBER, 1.0f);
        BlastKit.play(at, class_3417.field_14671, 1.4f, 0.8f);
        FxDirector.later(10, () -> {
            FxDirector.p("fx_starflare", c, HOT, 3.0f);
            FxDirector.p("fx_lensflare", c, FLAME, 1.2f);
            FxDirector.p("fx_explosion", c, 0xFFFFFF, 1.3f);
            BlastKit.pillar(at, CRIMSON, 1.2f);
            BlastKit.disc("fxwyrmling_magma", ground, EMBER, 1.4f, 60);
            BlastKit.crack("magma_veins", at, EMBER, 3.0f, 90);
            BlastKit.crack("impact_crack", at, CRIMSON, 2.6f, 80);
            BlastKit.groundWave("flame", ground, 28, 0.5, 0xFFFFFF, 1.2f, 0.88f);
            FxDirector.spray("fxwyrmling_flame", c, 20, 0.6, 0.88f, FLAME, CRIMSON, 1.1f);
            BlastKit.debris(at, 14, 0.6, 1.0f, CHAR, 0x5A3020);
            ScreenFlash.flash(at, 0xFF7030, 0.35f, 22, 8);
            CameraShake.hit(at, 0.8f, 30);
            BlastKit.play(at, class_3417.field_15152, 2.0f, 0.6f);
            BlastKit.play(at, class_3417.field_14970, 1.4f, 0.4f);
        });
        // Called outside the later block, so the smoke column rises from the start, alongside the
        // inhale.
        BlastKit.smokeColumn(at, 5, 16, 1.2f, CHAR, 0x5A4038);
    }

    /** Meteor: a meteor head travels from {@code at} along {@code dir} over
     *  8 ticks, trailing flame and smoke. */
    private static void meteor(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        for (int t = 0; t < 8; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // tt / 8.0 runs 0 to 0.875, so the head stops short of at + dir. The head's life
                // of 2 lets each position fade just after the next one appears.
                class_243 pos = at.method_1019(dir.method_1021(tt / 8.0));
                SpecParticle h = BlastKit.hold(FxDirector.p("fxwyrmling_meteor", pos, 0xFFC060, 1.0f * s));
                if (h != null) {
                    h.life(2);
                }
                FxDirector.p("fxwyrmling_flame", pos, FLAME, 0.7f);
                SpecParticle sm = FxDirector.p("fx_smoke",
                        pos.method_1020(dir.method_1029().method_1021(0.6)), new class_243(0, 0.01, 0), CHAR, 0.5f);
                if (sm != null) {
                    sm.drag(0.9f);
                }
            });
        }
        // The sound is placed at 0.6 of the full dir vector and plays immediately, not per step.
        BlastKit.play(at.method_1019(dir.method_1021(0.6)), class_3417.field_15013, 1.0f, 0.5f);
    }

    /** Meteor impact: flash, magma disc, ring, cracks, debris and a delayed smoke ring. */
    private static void meteorImpact(class_243 at, class_243 dir, int rgb, float s) {
        // Only the flare, explosion, discs, cracks, debris and shake scale with s; the ember spray
        // count and speed are fixed.
        class_243 c = at.method_1031(0, 0.5, 0);
        class_243 ground = at.method_1031(0, 0.06, 0);
        FxDirector.p("fx_starflare", c, HOT, 1.8f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.7f * s);
        BlastKit.disc("fxwyrmling_magma", ground, EMBER, 0.6f * s, 50);
        BlastKit.disc("fx_ring", ground, FLAME, 0.9f * s, 0);
        BlastKit.crack("magma_veins", at, EMBER, 1.4f * s, 50);
        FxDirector.spray("fxwyrmling_ember", c, 16, 0.5, 0.88f, HOT, EMBER, 1.0f);
        BlastKit.debris(at, 8, 0.45, s, CHAR, 0x5A3020);
        CameraShake.hit(at, 0.35f * s, 24);
        // The pitch is 1.0 plus a random float times 0.2.
        BlastKit.play(at, class_3417.field_15152, 1.3f, 1.0f + FxDirector.rnd().method_43057() * 0.2f);
        // The smoke ring comes at delay 4, after the debris has launched.
        FxDirector.later(4, () -> BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 6, 0.7, 0.8f, CHAR));
    }

    /** Magma vent: upward cone of embers and flames over a magma disc. */
    private static void magma(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.6, 0);
        class_243 ground = at.method_1031(0, 0.06, 0);
        FxDirector.p("fx_starflare", c, HOT, 1.6f);
        FxDirector.p("fx_burst", c, CRIMSON, 0.8f);
        BlastKit.disc("fxwyrmling_magma", ground, EMBER, 0.7f, 50);
        // Both cones share the upward axis (0, 1, 0). The ember cone has 20 particles and the
        // flame cone 10, and none of the sizes depend on s.
        FxDirector.cone("fxwyrmling_ember", c, new class_243(0, 1, 0), 20, 0.6, 0.45, 0.9f, EMBER, 1.1f);
        FxDirector.cone("fxwyrmling_flame", c, new class_243(0, 1, 0), 10, 0.45, 0.3, 0.88f, FLAME, 1.0f);
        BlastKit.crack("magma_veins", at, EMBER, 1.6f, 60);
        CameraShake.hit(at, 0.25f, 18);
        BlastKit.play(at, class_3417.field_14576, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 0.9f, 1.3f);
    }

    /** Blood: crimson pillar, wing and flame swirl with a ground flame wave. */
    private static void blood(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.pillar(at, CRIMSON, 0.8f);
        FxDirector.p("fx_starflare", c, HOT, 2.0f);
        // The wing is held with no life set. Like the other sizes here it ignores s.
        BlastKit.hold(FxDirector.p("fxwyrmling_wing", c.method_1031(0, 0.3, 0), CRIMSON, 1.0f));
        BlastKit.swirl("fxwyrmling_flame", c, 14, 1.4, 20, CRIMSON, 0.8f);
        BlastKit.groundWave("flame", at.method_1031(0, 0.06, 0), 18, 0.35, 0xFFFFFF, 1.0f, 0.86f);
        // CRIMSON doubles as the screen flash color here, while other recipes pass their own flash
        // colors.
        ScreenFlash.flash(at, CRIMSON, 0.3f, 10, 8);
        CameraShake.hit(at, 0.3f, 14);
        BlastKit.play(at, class_3417.field_14671, 0.6f, 1.6f);
    }
}
