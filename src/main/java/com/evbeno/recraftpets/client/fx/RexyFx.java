package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Client-side FX recipes for the rexy's abilities, registered with FxDirector.
 * The palette is blood red and crimson over bone white, with amber for roars
 * and the tyrant aura. Several recipes pack data into dir: x is an entity id,
 * y a count and z a flag.
 */
final class RexyFx {

    private RexyFx() {}

    /**
     * Colors are 24-bit 0xRRGGBB values with no alpha byte.
     */
    static final int BLOOD = 0xC8283C;
    static final int BONE = 0xF2E6C8;
    static final int AMBER = 0xFFD76A;
    static final int RUST = 0x8A3A1E;
    static final int DUST = 0x7A6448;
    static final int CRIMSON = 0x8E0E1E;
    static final int TERROR = 0x5A3A6A;
    static final int GHOST = 0xFF7A66;

    /**
     * Every recipe here ignores the rgb argument and draws only from the fixed palette above.
     */
    static void register() {
        FxDirector.recipe("rexy_bite_cast", RexyFx::biteCast);
        FxDirector.recipe("rexy_snap", RexyFx::snap);
        FxDirector.recipe("rexy_chew", RexyFx::chew);
        FxDirector.recipe("rexy_roar", RexyFx::roar);
        FxDirector.recipe("rexy_roar_ground", RexyFx::roarGround);
        FxDirector.recipe("rexy_apex", RexyFx::apex);
        FxDirector.recipe("rexy_frenzy", RexyFx::frenzy);
        FxDirector.recipe("rexy_bleed", RexyFx::bleed);
        FxDirector.recipe("rexy_rend", RexyFx::rend);
        FxDirector.recipe("rexy_mark", RexyFx::mark);
        FxDirector.recipe("rexy_mark_leap", RexyFx::markLeap);
        FxDirector.recipe("rexy_fury", RexyFx::fury);
        FxDirector.recipe("rexy_teeth", RexyFx::teeth);
        FxDirector.recipe("rexy_tooth_gain", RexyFx::toothGain);
        FxDirector.recipe("rexy_stampede_ready", RexyFx::stampedeReady);
        FxDirector.recipe("rexy_stampede", RexyFx::stampede);
        FxDirector.recipe("rexy_quake", RexyFx::quake);
        FxDirector.recipe("rexy_terror", RexyFx::terror);
        FxDirector.recipe("rexy_devour", RexyFx::devour);
        FxDirector.recipe("rexy_tyrant", RexyFx::tyrant);
        FxDirector.recipe("rexy_tyrant_aura", RexyFx::tyrantAura);
        FxDirector.recipe("rexy_tyrant_roar", RexyFx::tyrantRoar);
        FxDirector.recipe("rexy_tyrant_end", RexyFx::tyrantEnd);
        FxDirector.recipe("rexy_survivor", RexyFx::survivor);
    }

    /**
     * The bite wind-up: a bony slash, a small dust cone along the facing and a
     * soft whoosh.
     */
    private static void biteCast(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fxb_slash", at, BONE, 0.9f * s);
        FxDirector.cone("fx_smoke", at, dir, 2, 0.08, 0.3, 0.9f, DUST, 0.5f * s);
        BlastKit.play(at, class_3417.field_15240, 1.0f, 0.9f);
    }

    /**
     * The snap itself: the jaws close in a starburst of bone and blood, claw
     * slashes, shards and falling drips, a shake, layered crunching sounds and a
     * second, darker burst two ticks later.
     */
    private static void snap(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, BONE, 2.0f * s);
        FxDirector.p("fx_lensflare", at, BLOOD, 0.8f * s);
        FxDirector.p("fxb_slash", at.method_1031(0, 0.25, 0), BONE, 1.2f * s);
        FxDirector.p("fxb_claw", at, BLOOD, 1.2f * s);
        FxDirector.p("bite_slash", at, BONE, 1.6f * s);
        FxDirector.p("fx_burst", at, BLOOD, 0.7f * s);
        FxDirector.p("fxb_shards", at, BLOOD, 0.9f * s);
        FxDirector.spray("blood_mote", at, 18, 0.45, 0.88f, BLOOD, RUST, 1.2f);
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 6; i++) {
            SpecParticle d = FxDirector.p("maw_drip", at.method_1031(r.method_43059() * 0.3, 0,
                    r.method_43059() * 0.3), new class_243(0, -0.05, 0), BLOOD, 1.1f);
            if (d != null) {
                d.gravity(0.6f);
            }
        }
        CameraShake.hit(at, 0.35f * s, 18);
        BlastKit.play(at, class_3417.field_14692, 1.6f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 0.8f, 1.4f);
        BlastKit.play(at, class_3417.field_14999, 1.2f, 0.6f);
        FxDirector.later(2, () -> FxDirector.p("fx_burst", at, RUST, 0.45f * s));
    }

    private static void chew(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("bite_slash", at, BONE, 1.1f * s);
        FxDirector.p("fx_starflare", at, BLOOD, 0.9f * s);
        FxDirector.spray("blood_mote", at, 8, 0.3, 0.88f, BLOOD, RUST, 1.0f);
        SpecParticle d = FxDirector.p("maw_drip", at, new class_243(0, -0.04, 0), BLOOD, 1.1f);
        if (d != null) {
            d.gravity(0.6f);
        }
        CameraShake.hit(at, 0.1f, 12);
        BlastKit.playVar(at, class_3417.field_14692, 0.8f, 0.8f);
    }

    /**
     * The roar: four gold rings bursting forward along the facing, each trailed
     * by a bone-white ring, a flash of sparks, a dust cone, a hard shake and a
     * gold screen flash.
     */
    private static void roar(class_243 at, class_243 dir, int rgb, float s) {
        // dir must be non-null here. A near-zero dir (squared length below 1e-6) falls back to +Z,
        // so the rings, sparks and cone always have a facing.
        class_243 f = dir.method_1027() < 1.0e-6 ? new class_243(0, 0, 1) : dir.method_1029();
        FxDirector.p("fx_starflare", at, AMBER, 2.2f);
        FxDirector.p("fx_lensflare", at, AMBER, 1.4f);
        FxDirector.p("fx_burst", at, AMBER, 0.8f);
        for (int i = 0; i < 4; i++) {
            final int k = i;
            // The rings start 2 ticks apart, at delays 0, 2, 4 and 6. Each one starts further out
            // and grows larger. The last (k = 3) starts 1.5 along f, moves at 0.79 and has size
            // 3.9.
            FxDirector.later(i * 2, () -> {
                SpecParticle ring = FxDirector.p("roar_ring", at.method_1019(f.method_1021(0.6 + k * 0.3)),
                        f.method_1021(0.55 + k * 0.08), AMBER, 1.8f + k * 0.7f);
                if (ring != null) {
                    ring.drag(0.9f);
                }
                // the bone-white ring trailing each gold ring
                SpecParticle sr = FxDirector.p("screech_ring", at.method_1019(f.method_1021(0.4 + k * 0.4)),
                        f.method_1021(0.45), BONE, 1.5f + k * 0.5f);
                if (sr != null) {
                    sr.drag(0.9f);
                }
            });
        }
        FxDirector.cone("fx_smoke", at, f, 5, 0.6, 0.25, 0.9f, DUST, 0.8f);
        FxDirector.p("fx_sparks", at.method_1019(f), AMBER, 1.0f);
        CameraShake.hit(at, 0.6f, 32);
        ScreenFlash.flash(at, AMBER, 0.12f, 20, 5);
        BlastKit.play(at, class_3417.field_38830, 1.4f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 1.6f, 0.5f);
    }

    /**
     * The roar lands in the dust: three impact rings spreading along the ground,
     * a dust wave racing across the floor, debris and a smoke ring.
     */
    private static void roarGround(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.disc("fx_ring", ground, AMBER, 1.0f * s, 0);
        BlastKit.groundWave("quake_dust", ground, 24, 0.6 * s, DUST, 1.4f, 0.9f);
        BlastKit.debris(ground, 10, 0.4, 0.9f, DUST, RUST);
        FxDirector.later(4, () -> {
            // Each later disc sits a little higher than the one before (0.05, then +0.03, then
            // +0.06) so the flat rings don't share one plane.
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), BONE, 1.8f * s, 0);
            BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 10, 1.6 * s, 1.1f, DUST);
        });
        FxDirector.later(8, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.06, 0), AMBER, 2.6f * s, 0));
    }

    private static void apex(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fxb_shards", at, BLOOD, 1.0f * s);
        FxDirector.p("fxb_claw", at, BONE, 1.1f * s);
        FxDirector.p("fx_starflare", at, BLOOD, 1.4f * s);
        FxDirector.spray("blood_mote", at, 10, 0.4, 0.87f, BLOOD, RUST, 1.1f);
        CameraShake.hit(at, 0.15f, 12);
        BlastKit.play(at, class_3417.field_15016, 1.0f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 0.5f, 1.6f);
    }

    private static void frenzy(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_burst", at, BLOOD, 0.5f * s);
        BlastKit.disc("fx_ring", at.method_1031(0, -0.9, 0), BLOOD, 0.6f * s, 0);
        FxDirector.scatter("blood_mote", at, 8, 1.4, BLOOD, 1.0f, 20);
        BlastKit.play(at, class_3417.field_14733, 0.5f, 1.4f);
    }

    /** Runs step on a live entity once per tick for the given number of ticks. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // All ticks callbacks are scheduled up front, one per tick starting at delay 0, so step
        // sees t = 0, 1, ..., ticks - 1.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // The world can be gone by the time a delayed callback runs, so that tick is
                // skipped instead of failing.
                if (mc.field_1687 == null) {
                    return;
                }
                // The entity is looked up by id on every tick rather than held. Once it dies or
                // unloads, the remaining ticks do nothing, and no reference to a removed entity is
                // kept.
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) {
                    step.accept(e, tt);
                }
            });
        }
    }

    private static class_243 around(class_1297 e, double h) {
        class_5819 r = FxDirector.rnd();
        // This picks a random point within half the entity's width horizontally (at least 0.2) and
        // at fraction h of its height. For example, a width of 0.6 gives an offset in [-0.3, 0.3),
        // and h = 1.0 puts the point at the top of the head.
        double w = Math.max(0.2, e.method_17681() * 0.5);
        return e.method_19538().method_1031((r.method_43058() - 0.5) * 2 * w, e.method_17682() * h,
                (r.method_43058() - 0.5) * 2 * w);
    }

    /**
     * The wound opens: a crimson gash on the victim, then for 20 ticks a cascade
     * of drips and, at three or more stacks, a dark pool so "bleeding" reads
     * instantly. More stacks bleed harder; scared prey gives off dark smoke.
     */
    private static void bleed(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // The entity id travels as a double in dir.x. Every int fits a double exactly, so the cast
        // back gives the same id.
        int id = (int) dir.field_1352;
        // Severity is clamped to 0..5. At 0 there is no gash, no drips and no pool, and only the
        // scared smoke can still play.
        int n = Math.max(0, Math.min(5, (int) dir.field_1351)); // severity
        boolean scared = dir.field_1350 > 0.5;
        // Only a strong call (s above 0.5) opens the gash. A weaker call with the same dir just
        // runs the 20-tick follow-up.
        if (s > 0.5f && n > 0) { // the opening gash
            FxDirector.p("fxrexy_gash", at, BLOOD, 0.5f + 0.1f * n);
            FxDirector.spray("blood_mote", at, 2 + n, 0.18, 0.86f, BLOOD, CRIMSON, 0.8f);
            BlastKit.playVar(at, class_3417.field_15148, 0.4f, 0.7f + n * 0.06f);
        }
        follow(id, 20, (e, t) -> {
            if (n > 0 && t % 5 == 0) {
                // Drips per burst are n / 2 + 1: n = 1 gives 1, n = 2 or 3 gives 2, n = 4 or 5
                // gives 3. Bursts fall on t = 0, 5, 10 and 15.
                for (int i = 0; i < Math.max(1, n / 2 + 1); i++) {
                    SpecParticle d = FxDirector.p("maw_drip", around(e, 0.3 + FxDirector.rnd().method_43058() * 0.4),
                            new class_243(0, -0.03, 0), BLOOD, 0.8f + 0.06f * n);
                    if (d != null) {
                        d.gravity(0.6f);
                    }
                }
            }
            // The pool is placed once, on the first tick. Its size is 0.3 + 0.08n, so n = 5 gives
            // 0.7.
            if (t == 0 && n >= 3) { // a red pool blooms under the victim
                SpecParticle pool = FxDirector.p("fxrexy_splat", e.method_19538().method_1031(0, 0.03, 0), CRIMSON,
                        0.3f + 0.08f * n);
                if (pool != null) {
                    pool.life(40);
                }
            }
            // On t = 0, 6, 12 and 18: four puffs over the 20 ticks.
            if (scared && t % 6 == 0) { // scared: dark smoke and sparks
                SpecParticle sh = FxDirector.p("fx_smoke", around(e, 1.0), new class_243(0, 0.03, 0), TERROR, 0.35f);
                if (sh != null) {
                    sh.life(12);
                }
                FxDirector.p("fx_sparks", around(e, 0.9), TERROR, 0.3f);
            }
        });
    }

    /**
     * A Rend lands: two gashes tear open on the victim, bone shards fly, drips
     * spew upward, and a large red pool blooms under the victim.
     */
    private static void rend(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fxrexy_gash", at, BLOOD, 1.6f * s);
        FxDirector.later(2, () -> FxDirector.p("fxrexy_gash", at.method_1031(0, 0.15, 0), CRIMSON, 1.3f * s));
        FxDirector.p("fxb_shards", at, BLOOD, 1.0f * s);
        FxDirector.p("fx_starflare", at, BLOOD, 1.3f * s);
        FxDirector.spray("blood_mote", at, 24, 0.5, 0.86f, BLOOD, CRIMSON, 1.2f);
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 8; i++) {
            SpecParticle d = FxDirector.p("maw_drip", at.method_1031(r.method_43059() * 0.3, 0,
                    r.method_43059() * 0.3), new class_243(r.method_43059() * 0.05, 0.08, r.method_43059() * 0.05),
                    BLOOD, 1.1f);
            if (d != null) {
                d.gravity(0.7f);
            }
        }
        if (dir != null) {
            // A one-tick follow places the pool at the victim's current feet on the same tick, or
            // skips it if the victim is already gone.
            follow((int) dir.field_1352, 1, (e, t) -> {
                SpecParticle pool = FxDirector.p("fxrexy_splat", e.method_19538().method_1031(0, 0.03, 0), CRIMSON,
                        1.4f * s);
                if (pool != null) {
                    pool.life(60);
                }
            });
        }
        CameraShake.hit(at, 0.25f * s, 16);
        BlastKit.play(at, class_3417.field_15016, 1.0f, 0.6f);
        BlastKit.play(at, class_3417.field_14692, 1.2f, 0.7f);
    }

    /**
     * The scent of weakness: a red marker flashes with lock-on sounds when s is
     * above 0.5, and a marker hangs over the victim's head for 20 ticks.
     */
    private static void mark(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        if (s > 0.5f) {
            FxDirector.p("fxrexy_mark", at, BLOOD, 1.6f);
            FxDirector.p("fx_starflare", at, BLOOD, 1.0f);
            BlastKit.play(at, class_3417.field_14908, 0.6f, 1.5f);
            BlastKit.play(at, class_3417.field_14639, 0.5f, 1.6f);
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 != 0) {
                return;
            }
            // This runs every other tick with a held particle that lives 2 ticks. Each marker
            // lasts until the next one replaces it, so the marker looks steady and tracks the
            // head.
            SpecParticle m = FxDirector.p("fxrexy_mark", e.method_19538().method_1031(0, e.method_17682() + 0.6, 0),
                    BLOOD, 0.9f);
            if (m != null) {
                m.hold().life(2);
            }
        });
    }

    /**
     * The leap: a blood trail from the start to at + dir, a gash and spray at
     * the landing point, and a dash sound for strong leaps.
     */
    private static void markLeap(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        class_243 to = at.method_1019(dir);
        // Trail size never drops below 0.8 * 0.6 = 0.48, however small s is.
        BlastKit.line("blood_mote", at, to, 0.35, BLOOD, 0.8f * Math.max(0.6f, s), 10);
        // The landing effects come 3 ticks after the trail starts.
        FxDirector.later(3, () -> {
            FxDirector.p("fxrexy_gash", to, BLOOD, 0.7f * s);
            FxDirector.spray("blood_mote", to, 5, 0.2, 0.86f, BLOOD, CRIMSON, 0.8f);
        });
        if (s > 0.8f) {
            BlastKit.play(at, class_3417.field_18058, 0.8f, 0.7f);
        }
    }

    /**
     * Fury: when s is above 0.5 a red wave, ring and flash burst out; then for
     * 20 ticks steam rises from the head (crimson in tyrant form), with blood
     * rising around the creature at seven or more stacks.
     */
    private static void fury(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // Stacks are not clamped. Steam size is 0.25 + 0.03f, so f = 7 gives 0.46, and from 7 on
        // the rising blood is added.
        int f = (int) dir.field_1351;
        boolean tyr = dir.field_1350 > 0.5;
        if (s > 0.5f) {
            follow((int) dir.field_1352, 1, (e, t) -> {
                SpecParticle w = FxDirector.p("fxrexy_roarwave",
                        e.method_19538().method_1031(0, e.method_17682() * 0.6, 0), BLOOD, 1.2f);
                if (w != null) {
                    w.hold();
                }
            });
            BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), BLOOD, 1.0f, 0);
            ScreenFlash.flash(at, BLOOD, 0.12f, 16, 5);
            BlastKit.play(at, class_3417.field_14733, 0.9f, 1.2f);
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 4 != 0) {
                return;
            }
            // The head point is half the entity's width forward along its look vector and 85% of
            // its height up.
            class_243 head = e.method_19538().method_1019(e.method_5720().method_1021(e.method_17681() * 0.5))
                    .method_1031(0, e.method_17682() * 0.85, 0);
            SpecParticle st = FxDirector.p("fx_smoke", head, new class_243(0, 0.04, 0), tyr ? CRIMSON : RUST,
                    0.25f + 0.03f * f);
            if (st != null) {
                st.life(14);
            }
            if (f >= 7) {
                SpecParticle b = FxDirector.p("blood_mote", around(e, 0.6), new class_243(0, 0.05, 0), BLOOD, 0.8f);
                if (b != null) {
                    b.drag(0.9f);
                }
            }
        });
    }

    /**
     * A ring of pale fang-teeth orbiting the creature, one to six by count.
     */
    private static void teeth(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // The count is clamped to 1..6, so a zero or missing count still shows one tooth.
        int n = Math.max(1, Math.min(6, (int) dir.field_1351));
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 != 0) {
                return;
            }
            // the ring turns once every 80 world ticks
            double base = (e.method_37908().method_8510() % 80) / 80.0 * Math.PI * 2;
            // The radius is 0.75 of the entity's width, never below 0.45, so small creatures still
            // get a visible ring.
            double r = Math.max(0.45, e.method_17681() * 0.75);
            for (int i = 0; i < n; i++) {
                // The teeth are spaced evenly, for example n = 4 puts them 90 degrees apart. The
                // world-time base angle keeps them turning together.
                double a = base + i * Math.PI * 2 / n;
                class_243 pos = e.method_19538().method_1031(Math.cos(a) * r, e.method_17682() * 0.72,
                        Math.sin(a) * r);
                SpecParticle k = FxDirector.p("fxrexy_tooth", pos, BONE, 0.9f);
                if (k != null) {
                    k.hold().life(2);
                }
            }
        });
    }

    /** Tooth gain: a tooth flies along dir, blood sprays, and a tink sounds where it lands. */
    private static void toothGain(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // Speed is 0.1 of dir per tick over a 10-tick life, which spans dir. This matches the
        // 10-tick delay of the tink at at + dir below.
        SpecParticle k = FxDirector.p("fxrexy_tooth", at, dir.method_1021(0.1), BONE, 1.3f);
        if (k != null) {
            k.drag(1.0f).life(10);
        }
        FxDirector.spray("blood_mote", at, 6, 0.2, 0.86f, BLOOD, CRIMSON, 0.8f);
        class_243 to = at.method_1019(dir);
        FxDirector.later(10, () -> {
            FxDirector.p("fx_starflare", to, BONE, 0.6f);
            BlastKit.play(to, class_3417.field_21874, 0.8f, 1.6f);
        });
    }

    /**
     * Stampede ready: a track on the ground and a dust ring at the rex's feet,
     * then dust lifting at its feet for 20 ticks.
     */
    private static void stampedeReady(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fxrexy_track", at.method_1031(0, 0.03, 0), BONE, 1.2f);
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 8, 0.12, 0.6f, DUST);
        BlastKit.play(at, class_3417.field_14556, 1.0f, 0.6f);
        BlastKit.play(at, class_3417.field_14929, 0.8f, 1.2f);
        // The track, dust ring and sounds always play. Only the lingering foot dust needs the
        // entity id.
        if (dir == null) {
            return;
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 3 != 0) {
                return;
            }
            SpecParticle d = FxDirector.p("fx_smoke", e.method_19538().method_1031(0, 0.1, 0),
                    new class_243(0, 0.02, 0), DUST, 0.35f);
            if (d != null) {
                d.life(12);
            }
        });
    }

    /**
     * The charge: a ghost raptor streaks the lane from at to at + dir, laying
     * alternating tracks with kicked-up dust behind it.
     */
    private static void stampede(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null || dir.method_1027() < 1.0e-6) {
            return;
        }
        // The raptor's life equals ticks. Moving dir / 13 per tick, it covers the whole lane in
        // those 13 ticks.
        int ticks = 13;
        class_243 step = dir.method_1021(1.0 / ticks);
        // This is a horizontal vector perpendicular to the step, used to offset footprints left
        // and right of the lane.
        class_243 side = new class_243(-step.field_1350, 0, step.field_1352).method_1029();
        // the ghost raptor running along the lane
        SpecParticle r = FxDirector.p("fxrexy_raptor", at.method_1031(0, 0.7, 0), step, GHOST, 1.0f);
        if (r != null) {
            r.drag(1.0f).life(ticks);
        }
        // Tracks fall on k = 0, 2, ..., 12, seven in all. kk / 2 % 2 flips the side on each track,
        // and a footstep sound plays on k = 0, 4, 8 and 12.
        for (int k = 0; k <= ticks; k += 2) {
            final int kk = k;
            FxDirector.later(k, () -> {
                class_243 foot = at.method_1019(step.method_1021(kk))
                        .method_1019(side.method_1021(kk / 2 % 2 == 0 ? 0.25 : -0.25)).method_1031(0, 0.03, 0);
                SpecParticle tr = FxDirector.p("fxrexy_track", foot, GHOST, 0.6f);
                if (tr != null) {
                    tr.life(30);
                }
                SpecParticle d = FxDirector.p("fx_smoke", foot.method_1031(0, 0.15, 0), new class_243(0, 0.03, 0),
                        DUST, 0.4f);
                if (d != null) {
                    d.life(14);
                }
                if (kk % 4 == 0) {
                    BlastKit.playVar(foot, class_3417.field_14929, 0.5f, 1.6f);
                }
            });
        }
        BlastKit.play(at, class_3417.field_18816, 0.6f, 1.6f);
    }

    /**
     * The quake: a huge track and a crack at the stomp, rings and a dust wave
     * rolling out, debris flying, a shake and heavy impact sounds.
     */
    private static void quake(class_243 at, class_243 dir, int rgb, float s) {
        class_243 g = at.method_1031(0, 0.04, 0);
        SpecParticle tr = FxDirector.p("fxrexy_track", g, BONE, 3.0f * s);
        if (tr != null) {
            tr.life(50);
        }
        BlastKit.crack("impact_crack", g, DUST, 2.2f * s, 40);
        BlastKit.disc("fx_ring", g, BLOOD, 1.4f * s, 0);
        BlastKit.groundWave("quake_dust", g, 28, 0.5 * s, DUST, 1.4f, 0.88f);
        BlastKit.debris(g, 14, 0.45, 0.9f, DUST, RUST);
        FxDirector.later(3, () -> {
            BlastKit.disc("fx_ring", g.method_1031(0, 0.02, 0), BONE, 2.2f * s, 0);
            BlastKit.smokeRing(g.method_1031(0, 0.3, 0), 12, 0.35, 1.0f, DUST);
        });
        CameraShake.hit(at, 0.5f * s, 20);
        BlastKit.play(at, class_3417.field_15152, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_14929, 1.5f, 0.5f);
    }

    /**
     * Terror: a faint dark wave and a distant rumble, then dark smoke and sparks
     * around the terrified creature for 30 ticks.
     */
    private static void terror(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle w = FxDirector.p("fxrexy_roarwave", at, TERROR, 0.6f * s);
        if (w != null) {
            w.hold();
        }
        // The wave and rumble play even without dir. Only the 30-tick smoke around the creature
        // needs the entity id.
        BlastKit.playVar(at, class_3417.field_38068, 0.4f, 1.3f);
        if (dir == null) {
            return;
        }
        follow((int) dir.field_1352, 30, (e, t) -> {
            if (t % 6 != 0) {
                return;
            }
            SpecParticle h = FxDirector.p("fx_smoke", around(e, 1.0), new class_243(0, 0.025, 0), TERROR, 0.4f);
            if (h != null) {
                h.life(14);
            }
            FxDirector.p("fx_sparks", around(e, 0.8), TERROR, 0.3f);
        });
    }

    /** Feasting: twelve blood motes drain from the victim along dir into the maw. */
    private static void devour(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fxrexy_gash", at, BLOOD, 1.2f);
        FxDirector.p("fxb_shards", at, BLOOD, 0.8f);
        if (dir != null) {
            class_5819 r = FxDirector.rnd();
            for (int i = 0; i < 12; i++) {
                class_243 from = at.method_1031(r.method_43059() * 0.3, r.method_43059() * 0.3,
                        r.method_43059() * 0.3);
                // Speed is dir / 8 over an 8-tick life, so the motes reach at + dir just as the
                // burst there fires at delay 8.
                SpecParticle g = FxDirector.p("blood_mote", from, dir.method_1021(1.0 / 8),
                        i % 3 == 0 ? CRIMSON : BLOOD, 1.0f);
                if (g != null) {
                    g.drag(1.0f).life(8);
                }
            }
            class_243 mouth = at.method_1019(dir);
            FxDirector.later(8, () -> FxDirector.p("fx_burst", mouth, BLOOD, 0.4f));
            FxDirector.later(10, () -> BlastKit.play(mouth, class_3417.field_19149, 0.8f, 0.7f));
        }
        BlastKit.play(at, class_3417.field_20614, 1.0f, 0.7f);
        BlastKit.play(at, class_3417.field_14692, 0.8f, 0.8f);
    }

    /**
     * Tyrant form begins: a red pillar rips upward, a large pool spreads, three
     * roar waves grow outward, blood sprays, the screen flashes and shakes, and
     * blood keeps rising off the creature.
     */
    private static void tyrant(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.pillar(at, BLOOD, 1.2f);
        SpecParticle pool = FxDirector.p("fxrexy_splat", at.method_1031(0, 0.03, 0), CRIMSON, 2.6f);
        if (pool != null) {
            pool.life(80);
        }
        for (int k = 0; k < 3; k++) {
            final int kk = k;
            // The waves start 4 ticks apart with sizes 1.5, 2.4 and 3.3.
            FxDirector.later(k * 4, () -> {
                SpecParticle w = FxDirector.p("fxrexy_roarwave", at.method_1031(0, 1.0, 0), BLOOD,
                        1.5f + kk * 0.9f);
                if (w != null) {
                    w.hold();
                }
            });
        }
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), CRIMSON, 2.4f, 0);
        FxDirector.spray("blood_mote", at.method_1031(0, 1.0, 0), 30, 0.5, 0.88f, BLOOD, CRIMSON, 1.2f);
        ScreenFlash.flash(at, CRIMSON, 0.30f, 24, 8);
        CameraShake.hit(at, 0.8f, 32);
        BlastKit.play(at, class_3417.field_14733, 1.5f, 0.7f);
        BlastKit.play(at, class_3417.field_38075, 1.0f, 1.3f);
        if (dir == null) {
            return;
        }
        // Every third tick over 30 ticks: ten rising motes.
        follow((int) dir.field_1352, 30, (e, t) -> {
            if (t % 3 != 0) {
                return;
            }
            SpecParticle b = FxDirector.p("blood_mote", around(e, 0.2), new class_243(0, 0.12, 0), BLOOD, 1.0f);
            if (b != null) {
                b.drag(0.92f);
            }
        });
    }

    /** The tyrant aura: amber fangs orbiting, blood rising, dark steam. */
    private static void tyrantAura(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 == 0) {
                // a crown of five amber fangs orbiting above the head
                double base = (e.method_37908().method_8510() % 60) / 60.0 * Math.PI * 2;
                double r = Math.max(0.3, e.method_17681() * 0.35);
                for (int i = 0; i < 5; i++) {
                    double a = base + i * Math.PI * 2 / 5;
                    class_243 pos = e.method_19538().method_1031(Math.cos(a) * r, e.method_17682() + 0.25,
                            Math.sin(a) * r);
                    SpecParticle k = FxDirector.p("fxrexy_tooth", pos, AMBER, 0.9f);
                    if (k != null) {
                        k.hold().life(2);
                    }
                }
            }
            if (t % 4 == 0) {
                SpecParticle b = FxDirector.p("blood_mote", around(e, 0.1), new class_243(0, 0.08, 0), CRIMSON, 0.9f);
                if (b != null) {
                    b.drag(0.92f);
                }
            }
            if (t % 10 == 0) {
                SpecParticle h = FxDirector.p("fx_smoke", e.method_19538().method_1031(0, 0.1, 0),
                        new class_243(0, 0.02, 0), CRIMSON, 0.6f);
                if (h != null) {
                    h.life(16);
                }
            }
        });
    }

    /** The tyrant roar: two crimson waves and a blood cone out in front. */
    private static void tyrantRoar(class_243 at, class_243 dir, int rgb, float s) {
        // Unlike roar, this accepts a null dir and falls back to +Z then.
        class_243 f = dir == null || dir.method_1027() < 1.0e-6 ? new class_243(0, 0, 1) : dir.method_1029();
        for (int k = 0; k < 2; k++) {
            final int kk = k;
            FxDirector.later(k * 3, () -> {
                SpecParticle w = FxDirector.p("fxrexy_roarwave", at.method_1019(f.method_1021(0.4 + kk * 0.4)),
                        f.method_1021(0.3), CRIMSON, 1.4f + kk * 0.6f);
                if (w != null) {
                    w.drag(0.85f);
                }
            });
        }
        FxDirector.cone("blood_mote", at, f, 8, 0.4, 0.5, 0.88f, BLOOD, 1.0f);
        CameraShake.hit(at, 0.3f, 16);
        BlastKit.play(at, class_3417.field_14733, 1.0f, 0.9f);
    }

    /** Tyrant form ends: a smoke ring and scattered dark blood. */
    private static void tyrantEnd(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 10, 0.2, 0.9f, DUST);
        FxDirector.scatter("blood_mote", at.method_1031(0, 1.0, 0), 10, 0.8, CRIMSON, 0.9f, 20);
        BlastKit.play(at, class_3417.field_14822, 0.8f, 1.0f);
    }

    /**
     * Survivor: one to six teeth (three without dir) fly apart from head height,
     * then a red column, a ring, two roar waves, a flash and a shake.
     */
    private static void survivor(class_243 at, class_243 dir, int rgb, float s) {
        // Without dir, three teeth fly. Otherwise the count is clamped to 1..6, and the teeth
        // leave evenly spread around a circle.
        int n = dir == null ? 3 : Math.max(1, Math.min(6, (int) dir.field_1351));
        // This is a fixed 1.2 above at, not scaled by any entity's height.
        class_243 c = at.method_1031(0, 1.2, 0); // head height
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            SpecParticle k = FxDirector.p("fxrexy_tooth", c,
                    new class_243(Math.cos(a) * 0.30, 0.08, Math.sin(a) * 0.30), BONE, 1.6f);
            if (k != null) {
                k.drag(0.86f).life(24);
            }
        }
        BlastKit.pillar(at, BLOOD, 1.0f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), BLOOD, 2.0f, 0);
        for (int k = 0; k < 2; k++) {
            final int kk = k;
            FxDirector.later(k * 4, () -> {
                SpecParticle w = FxDirector.p("fxrexy_roarwave", c, BLOOD, 1.6f + kk * 1.0f);
                if (w != null) {
                    w.hold();
                }
            });
        }
        ScreenFlash.flash(at, BLOOD, 0.35f, 16, 8);
        CameraShake.hit(at, 0.7f, 20);
        BlastKit.play(at, class_3417.field_14733, 1.4f, 0.6f);
        BlastKit.play(at, class_3417.field_38075, 0.8f, 0.8f);
    }
}
