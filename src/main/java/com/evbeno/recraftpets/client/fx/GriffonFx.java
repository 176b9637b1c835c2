/*
 * Builds the griffon pet's client-side visual effects and binds each one to a string key through
 * FxDirector.recipe. Every recipe receives a position, a vector, an int and a scale `s`. It layers
 * particles from FxDirector and BlastKit, camera shake, screen flash and sounds, and queues later
 * stages with FxDirector.later. Some recipes use the vector as an offset to move along. Others
 * (mark, feathers, king) pack an entity id into its x and a flag or count into its y, then hand
 * off to follow, which looks the entity up again on every tick so the effect stays on a moving
 * target.
 */
package com.evbeno.recraftpets.client.fx;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Griffon visuals — sky brilliance, crosswind trails and tracked prey.
 */
final class GriffonFx {

    /**
     * Only static members, so it is never instantiated.
     */
    private GriffonFx() {}

    /**
     * Packed 0xRRGGBB colours with no alpha byte, shared by every recipe and passed straight to
     * the particle and flash calls.
     */
    static final int SKY = 0xE8F0FF;
    static final int AZURE = 0x9CC8FF;
    static final int GILT = 0xFFD27A;
    static final int STORM = 0x5A6E8C;

    /**
     * The recipe methods are private, so register is the only way they become reachable. Renaming
     * a key here changes which name selects the effect.
     */
    static void register() {
        FxDirector.recipe("griffon_rapt", GriffonFx::rapt);
        FxDirector.recipe("griffon_rapt_miss", GriffonFx::raptMiss);
        FxDirector.recipe("griffon_screech", GriffonFx::screech);
        FxDirector.recipe("griffon_talons", GriffonFx::talons);
        FxDirector.recipe("griffon_mark", GriffonFx::mark);
        FxDirector.recipe("griffon_mark_new", GriffonFx::markNew);
        FxDirector.recipe("griffon_prey_kill", GriffonFx::preyKill);
        FxDirector.recipe("griffon_feathers", GriffonFx::feathers);
        FxDirector.recipe("griffon_feather_shot", GriffonFx::featherShot);
        FxDirector.recipe("griffon_eagle", GriffonFx::eagle);
        FxDirector.recipe("griffon_eagle_strike", GriffonFx::eagleStrike);
        FxDirector.recipe("griffon_tailwind", GriffonFx::tailwind);
        FxDirector.recipe("griffon_crash", GriffonFx::crash);
        FxDirector.recipe("griffon_stoop", GriffonFx::stoop);
        FxDirector.recipe("griffon_execute", GriffonFx::execute);
        FxDirector.recipe("griffon_king", GriffonFx::king);
        FxDirector.recipe("griffon_king_end", GriffonFx::kingEnd);
        FxDirector.recipe("griffon_tempest", GriffonFx::tempest);
        FxDirector.recipe("griffon_skyfall", GriffonFx::skyfall);
    }

    // ---- rapt ----

    private static void rapt(class_243 at, class_243 dir, int c, float s) {
        // Main claw strike, with most particle sizes and the camera shake multiplied by `s`. An
        // immediate layer fires now, a second ring and smoke follow at tick 3, and a rising chain
        // of bursts runs at ticks 2 to 10.
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c2 = at.method_1031(0, 0.9, 0);
        FxDirector.p("fxb_claw", c2, SKY, 1.3f * s);
        FxDirector.p("fxb_slash", c2.method_1031(0, 0.2, 0), GILT, 1.0f * s);
        FxDirector.p("fx_starflare", c2, SKY, 1.6f * s);
        FxDirector.p("fx_burst", c2, AZURE, 0.6f * s);
        BlastKit.disc("fx_ring", ground, SKY, 1.1f * s, 0);
        FxDirector.p("gust_burst", c2, SKY, 1.6f * s);
        BlastKit.pillar(at, AZURE, 0.7f * s);
        FxDirector.spray("feather", c2, 12, 0.45, 0.9f, SKY, GILT, 1.1f);
        // Fourteen wind streams start at a gaussian horizontal jitter (σ 0.5) and a uniform 0 to
        // 0.6 height around `at`, and each flies upward at 0.7 to 1.2.
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 14; i++) {
            class_243 o = new class_243(r.method_43059() * 0.5, r.method_43058() * 0.6,
                    r.method_43059() * 0.5);
            var w = FxDirector.p("wind_stream", at.method_1019(o),
                    new class_243(0, 0.7 + r.method_43058() * 0.5, 0), SKY, 1.2f);
            // p can return null, so drag and lifetime are set only on a particle that actually
            // spawned. method_43048(8) yields 0 to 7, so the life is 14 to 21 ticks.
            if (w != null) w.drag(0.9f).life(14 + r.method_43048(8));
        }
        CameraShake.hit(at, 0.25f * s, 20);
        BlastKit.play(at, class_3417.field_14706, 1.2f, 0.8f);
        BlastKit.play(at, class_3417.field_15188, 1.3f, 0.6f);
        BlastKit.play(at, class_3417.field_14550, 1.2f, 1.4f);
        FxDirector.later(3, () -> {
            // This ring sits 0.04 above the first one and is drawn smaller (0.7·s instead of
            // 1.1·s).
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.04, 0), AZURE, 0.7f * s, 0);
            BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 5, 0.8 * s, 0.7f * s, STORM);
        });
        // Five delays (2, 4, 6, 8, 10). The copy to `k` gives the lambda an effectively final
        // value. The height is 1.2 + k·0.85, so for example k=10 puts the last burst 9.7 blocks
        // above `at`.
        for (int t = 2; t <= 10; t += 2) {
            final int k = t;
            FxDirector.later(t, () -> {
                class_243 up = at.method_1031(0, 1.2 + k * 0.85, 0);
                FxDirector.p("fx_burst", up, SKY, 0.25f * s);
                FxDirector.cone("feather", up, new class_243(0, 1, 0), 2, 0.3, 0.6, 0.9f,
                        SKY, 1.0f);
            });
        }
    }

    /**
     * A lighter miss variant. The feather cone is aimed along `dir`, so this recipe expects a
     * non-null vector.
     */
    private static void raptMiss(class_243 at, class_243 dir, int c, float s) {
        FxDirector.p("fxb_claw", at, SKY, 1.1f * s);
        FxDirector.p("fxb_slash", at, AZURE, 0.8f * s);
        FxDirector.cone("feather", at, dir, 6, 0.35, 0.4, 0.9f, SKY, 1.0f);
        BlastKit.play(at, class_3417.field_14706, 1.0f, 1.1f);
    }

    // ---- screech ----

    private static void screech(class_243 at, class_243 dir, int c, float s) {
        // The ground point is 0.95 below `at`, so the rings lie under a centre that is roughly
        // body height. Three waves grow in size: the screech ring goes 2.2, 2.8, 3.4 ·s and the
        // disc goes 1.6, 2.2, 2.8 ·s at ticks 0, 3 and 6.
        class_243 ground = at.method_1031(0, -0.95, 0);
        FxDirector.p("fx_starflare", at, SKY, 2.4f * s);
        FxDirector.p("fx_lensflare", at, AZURE, 1.4f * s);
        FxDirector.p("fx_burst", at, SKY, 0.9f * s);
        FxDirector.p("screech_ring", at, SKY, 2.2f * s);
        BlastKit.disc("fx_ring", ground, SKY, 1.6f * s, 0);
        FxDirector.p("fx_sparks", at, SKY, 1.3f * s);
        FxDirector.spray("feather", at, 20, 0.7 * s, 0.9f, SKY, GILT, 1.2f);
        BlastKit.groundWave("wind_stream", ground.method_1031(0, 0.1, 0), 20, 0.7 * s, SKY,
                1.2f, 0.88f);
        // Shake and flash use fixed values here, so only the particles follow `s`.
        CameraShake.hit(at, 0.45f, 26);
        ScreenFlash.flash(at, SKY, 0.15f, 18, 4);
        BlastKit.play(at, class_3417.field_38830, 1.4f, 1.5f);
        BlastKit.play(at, class_3417.field_15188, 1.2f, 0.7f);
        FxDirector.later(3, () -> {
            FxDirector.p("screech_ring", at, AZURE, 2.8f * s);
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), AZURE, 2.2f * s, 0);
            FxDirector.p("fx_lensflare", at, SKY, 0.8f * s);
        });
        FxDirector.later(6, () -> {
            FxDirector.p("screech_ring", at, SKY, 3.4f * s);
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.06, 0), SKY, 2.8f * s, 0);
            BlastKit.smokeRing(ground.method_1031(0, 0.2, 0), 8, 1.4 * s, 1.0f * s, STORM);
        });
        // The last stage, at tick 8, scatters ten feathers out to a radius of 3·s.
        FxDirector.later(8, () -> FxDirector.scatter(
                "feather", at, 10, 3.0 * s, SKY, 1.0f, 40));
    }

    // ---- talons ----

    private static void talons(class_243 at, class_243 dir, int c, float s) {
        // A small per-hit flourish with a light fixed shake and a feather cone pointing straight
        // up.
        FxDirector.p("fxb_claw", at, GILT, 0.9f * s);
        FxDirector.p("fx_starflare", at, SKY, 0.8f * s);
        FxDirector.cone("feather", at, new class_243(0, 1, 0), 4, 0.25, 0.6, 0.9f, SKY, 0.9f);
        CameraShake.hit(at, 0.06f, 8);
        BlastKit.playVar(at, class_3417.field_14706, 0.7f, 1.3f);
    }

    // ---- prey tracking ----

    /** Runs {@code step} once per tick for {@code ticks} ticks while the entity with {@code id} is alive. */
    private static void follow(int id, int ticks,
                               BiConsumer<class_1297, Integer> step) {
        // Queues all `ticks` closures at once, at delays 0 to ticks-1, and each one resolves the
        // entity by id again when it runs. A missing or dead entity makes that tick's closure
        // return early, but the later closures stay queued and check again.
        var mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // The client world can be gone between scheduling and running, for example after
                // leaving the world.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                // `step` gets the elapsed tick index, so callers can thin their work with modulo
                // checks.
                step.accept(e, tt);
            });
        }
    }

    private static void mark(class_243 at, class_243 dir, int c, float s) {
        if (dir == null) return;
        // `dir` is not a direction here. Its x holds the target's entity id and its y acts as a
        // flag, where any value above 0.5 selects the gilt marker.
        int id = (int) dir.field_1352;
        int col = dir.field_1351 > 0.5 ? GILT : AZURE;
        follow(id, 20, (e, t) -> {
            // Runs at t = 0, 4, 8, 12, 16. Each held mark lives 5 ticks, which bridges the 4-tick
            // gap, so the marker looks continuous for 20 ticks.
            if (t % 4 != 0) return;
            // The marker floats 0.55 above the top of the entity's bounding box, whatever the
            // entity's height.
            class_243 top = e.method_19538().method_1031(0, e.method_17682() + 0.55, 0);
            var m = BlastKit.hold(
                    FxDirector.p("fxgriffon_mark", top, col, 0.9f));
            if (m != null) m.life(5);
            // Only multiples of 4 reach this point, so inside 20 ticks only t=0 passes, and one
            // feather drops per mark call.
            if (t % 10 == 0) {
                double a = FxDirector.rnd().method_43058() * Math.PI * 2;
                // The radius follows the hitbox width: for a width of 0.6 it is 0.6·0.7 + 0.3 =
                // 0.72.
                double r = e.method_17681() * 0.7 + 0.3;
                FxDirector.p("fxgriffon_feather", e.method_19538().method_1031(
                        Math.cos(a) * r, 0.1, Math.sin(a) * r), SKY, 0.5f);
            }
        });
    }

    private static void markNew(class_243 at, class_243 dir, int c, float s) {
        // Reveal burst at the spot. When a packed `dir` is given it also starts the 20-tick
        // tracking in mark.
        FxDirector.p("fxgriffon_mark", at.method_1031(0, 1.0, 0), GILT, 1.6f * s);
        FxDirector.p("fx_starflare", at, AZURE, 1.0f * s);
        FxDirector.p("fxb_claw", at, SKY, 0.8f * s);
        BlastKit.play(at, class_3417.field_15224, 0.8f, 0.6f);
        BlastKit.play(at, class_3417.field_14869, 0.9f, 1.4f);
        if (dir != null) mark(at, dir, c, s);
    }

    private static void preyKill(class_243 at, class_243 dir, int c, float s) {
        // A scale above 1.2 switches to the gilt "crown" palette and adds a second sound.
        boolean crown = s > 1.2f;
        FxDirector.p("fxgriffon_mark", at.method_1031(0, 0.6, 0), crown ? GILT : AZURE, 2.0f);
        FxDirector.p("fx_starflare", at, crown ? GILT : SKY, 1.4f * s);
        FxDirector.spray("fxgriffon_feather", at, 8, 0.35, 0.9f, SKY,
                crown ? GILT : AZURE, 0.6f);
        BlastKit.play(at, class_3417.field_15016, 0.9f, 0.8f);
        if (crown) BlastKit.play(at, class_3417.field_14709, 0.6f, 1.6f);
        if (dir == null) return;
        // With `dir` as the offset to travel, two stacked feathers arc from `at` to `at + dir`
        // over 10 ticks.
        int ticks = 10;
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // f runs from 0.1 to 1.0, so the final step lands exactly on at+dir. The lift
                // sin(f·π)·1.4 peaks at f=0.5 (tt=4) at 1.4 blocks and drops back to about zero at
                // the end.
                double f = (tt + 1) / (double) ticks;
                class_243 pos = at.method_1019(dir.method_1021(f))
                        .method_1031(0, Math.sin(f * Math.PI) * 1.4, 0);
                var a = BlastKit.hold(FxDirector.p(
                        "fxgriffon_feather", pos, SKY, 0.7f));
                // Each held feather lasts 3 ticks, so about three positions overlap and form a
                // short trail.
                if (a != null) a.life(3);
                var b = BlastKit.hold(FxDirector.p(
                        "fxgriffon_feather", pos.method_1031(0, 0.25, 0),
                        crown ? GILT : AZURE, 0.7f));
                if (b != null) b.life(3);
            });
        }
    }

    // ---- feathers ----

    private static void feathers(class_243 at, class_243 dir, int c, float s) {
        if (dir == null) return;
        // `dir` packs the entity id in x and the feather count in y. The count is clamped to 1 to
        // 9, so 0 becomes 1 and 12 becomes 9.
        int id = (int) dir.field_1352;
        int n = Math.max(1, Math.min(9, (int) dir.field_1351));
        follow(id, 20, (e, t) -> {
            // The ring is redrawn every second tick, 10 times over the 20 ticks, and a life of 3
            // covers each gap.
            if (t % 2 != 0) return;
            // shared angle so the ring spins as one organism
            double base = (e.method_37908().method_8510() % 50) / 50.0 * Math.PI * 2;
            class_243 c2 = e.method_19538().method_1031(0, e.method_17682() * 0.6, 0);
            for (int i = 0; i < n; i++) {
                // The feathers are spaced evenly: n=4 puts them 90° apart on a radius of 0.9, with
                // a small vertical wobble of sin(3a)·0.1. The colours alternate by index.
                double a = base + i * Math.PI * 2 / n;
                var pp = BlastKit.hold(FxDirector.p(
                        "fxgriffon_feather",
                        c2.method_1031(Math.cos(a) * 0.9, Math.sin(a * 3) * 0.1,
                                Math.sin(a) * 0.9),
                        (i % 2 == 0 ? SKY : AZURE), 0.6f));
                if (pp != null) pp.life(3);
            }
        });
    }

    private static void featherShot(class_243 at, class_243 dir, int c, float s) {
        if (dir == null) return;
        // `dir` is the full shot vector. The trail ends at at+dir, and both the impact particles
        // and the impact sound wait 2 ticks so they follow the line.
        class_243 to = at.method_1019(dir);
        BlastKit.line("fxgriffon_feather", at, to, 0.6, SKY, 0.5f, 4);
        FxDirector.later(2, () -> {
            FxDirector.p("fxb_slash", to, AZURE, 0.6f);
            FxDirector.p("fx_sparks", to, SKY, 0.5f);
        });
        BlastKit.playVar(at, class_3417.field_15001, 0.5f, 1.8f);
        FxDirector.later(2, () -> BlastKit.playVar(
                to, class_3417.field_15151, 0.6f, 1.2f));
    }

    // ---- eagle ----

    private static void eagle(class_243 at, class_243 dir, int c, float s) {
        if (dir == null) return;
        BlastKit.play(at, class_3417.field_15238, 0.8f, 1.5f);
        // A single held eagle moves 1/8 of `dir` per tick and finishes at at+dir on tick 7. Its
        // colour alternates on even and odd ticks.
        int ticks = 8;
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                class_243 pos = at.method_1019(dir.method_1021((tt + 1) / (double) ticks));
                var e = BlastKit.hold(FxDirector.p("fxgriffon_eagle", pos,
                        tt % 2 == 0 ? SKY : AZURE, 1.1f));
                if (e != null) e.life(3);
                // The wind trail's velocity is the normalized direction times 0.2, so its speed
                // does not depend on the length of `dir`.
                FxDirector.p("wind_stream", pos,
                        dir.method_1029().method_1021(0.2), SKY, 0.8f);
            });
        }
    }

    private static void eagleStrike(class_243 at, class_243 dir, int c, float s) {
        // Fixed-size arrival hit placed where the eagle ends.
        FxDirector.p("fxgriffon_eagle", at.method_1031(0, 0.3, 0), AZURE, 1.4f);
        FxDirector.p("fxb_claw", at, SKY, 1.0f);
        FxDirector.p("fx_burst", at, AZURE, 0.4f);
        FxDirector.spray("fxgriffon_feather", at, 6, 0.3, 0.9f, SKY, AZURE, 0.5f);
        BlastKit.playVar(at, class_3417.field_14706, 0.7f, 1.4f);
        BlastKit.play(at, class_3417.field_14729, 0.6f, 1.3f);
    }

    // ---- tailwind ----

    private static void tailwind(class_243 at, class_243 dir, int c, float s) {
        // A short spiral of wind and feathers around the body, 0.4 to 0.6 above `at`.
        BlastKit.swirl("wind_stream", at.method_1031(0, 0.4, 0), 14, 1.0, 16, SKY, 1.0f);
        FxDirector.spray("fxgriffon_feather", at.method_1031(0, 0.6, 0), 6, 0.25, 0.9f,
                SKY, AZURE, 0.5f);
        BlastKit.play(at, class_3417.field_14572, 0.4f, 1.6f);
    }

    // ---- crash ----

    private static void crash(class_243 at, class_243 dir, int c, float s) {
        // Fixed-size landing impact: ground ring, crack, debris and smoke, with a moderate shake.
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", at.method_1031(0, 0.5, 0), SKY, 1.4f);
        BlastKit.disc("fx_ring", ground, AZURE, 1.2f, 0);
        BlastKit.crack("impact_crack", at, STORM, 1.4f, 50);
        BlastKit.debris(at, 10, 0.4, 0.9f, STORM, SKY);
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 8, 0.9, 0.9f, STORM);
        FxDirector.spray("fxgriffon_feather", at.method_1031(0, 0.5, 0), 6, 0.4, 0.9f,
                SKY, AZURE, 0.6f);
        CameraShake.hit(at, 0.30f, 18);
        BlastKit.play(at, class_3417.field_15152, 0.7f, 1.4f);
        BlastKit.play(at, class_3417.field_14833, 0.5f, 0.6f);
    }

    // ---- stoop (ground shockwave) ----

    private static void stoop(class_243 at, class_243 dir, int c, float s) {
        // Ground shockwave. Size, spread and shake all follow `s`, and an outward ground wave of
        // wind runs along 0.15 above `at`.
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fxgriffon_eagle", at.method_1031(0, 1.2, 0), SKY, 2.0f * s);
        FxDirector.p("fxb_claw", at.method_1031(0, 0.6, 0), GILT, 1.4f * s);
        BlastKit.disc("fx_ring", ground, SKY, 1.4f * s, 0);
        BlastKit.groundWave("wind_stream", ground.method_1031(0, 0.1, 0), 18,
                0.6 * s, SKY, 1.1f, 0.88f);
        BlastKit.crack("impact_crack", at, STORM, 1.6f * s, 50);
        FxDirector.spray("fxgriffon_feather", at.method_1031(0, 0.5, 0), 12, 0.5 * s,
                0.9f, SKY, GILT, 0.6f);
        CameraShake.hit(at, 0.35f * s, 20);
        BlastKit.play(at, class_3417.field_14550, 1.2f, 1.2f);
        BlastKit.play(at, class_3417.field_14999, 1.0f, 0.7f);
    }

    // ---- execute ----

    private static void execute(class_243 at, class_243 dir, int c, float s) {
        // A gilt-only finishing burst with no delayed stages.
        FxDirector.p("fxb_slash", at, GILT, 1.2f);
        FxDirector.p("fxb_claw", at, GILT, 1.1f);
        FxDirector.p("fx_lensflare", at, GILT, 0.7f);
        FxDirector.p("fxgriffon_mark", at.method_1031(0, 0.4, 0), GILT, 1.3f);
        BlastKit.playVar(at, class_3417.field_15016, 0.9f, 0.7f);
    }

    // ---- king ----

    private static void king(class_243 at, class_243 dir, int c, float s) {
        // An immediate crown burst centred 1.2 above `at`, then a long orbit that runs only when
        // `dir` carries an entity id.
        class_243 c2 = at.method_1031(0, 1.2, 0);
        BlastKit.pillar(at, GILT, 0.9f);
        FxDirector.p("fx_starflare", c2, GILT, 2.4f);
        FxDirector.p("fxgriffon_eagle", c2.method_1031(0, 0.6, 0), GILT, 2.6f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GILT, 1.8f, 0);
        BlastKit.swirl("fxgriffon_feather", c2, 24, 2.0, 30, GILT, 0.7f);
        ScreenFlash.flash(at, GILT, 0.20f, 14, 8);
        CameraShake.hit(at, 0.3f, 20);
        BlastKit.play(at, class_3417.field_14550, 1.4f, 0.8f);
        BlastKit.play(at, class_3417.field_15195, 0.6f, 1.4f);
        BlastKit.play(at, class_3417.field_14813, 1.0f, 1.6f);
        // crown motes orbit the tracked entity meanwhile
        if (dir == null) return;
        // 240 ticks, which is 12 seconds at the normal 20 ticks per second.
        follow((int) dir.field_1352, 240, (e, t) -> {
            // Draws every third tick. Each mote lives 4 ticks, so the orbit looks continuous.
            if (t % 3 != 0) return;
            // base = t/40 turns, so the motes complete one revolution every 40 ticks. Three motes
            // sit 120° apart on a radius of 1.3, and index 0 is the one gilt mote.
            double base = t / 40.0 * Math.PI * 2;
            class_243 top = e.method_19538().method_1031(0, e.method_17682() + 0.9, 0);
            for (int i = 0; i < 3; i++) {
                double a = base + i * Math.PI * 2 / 3;
                var m = BlastKit.hold(FxDirector.p(
                        "fxgriffon_eagle",
                        top.method_1031(Math.cos(a) * 1.3, Math.sin(a * 2) * 0.15,
                                Math.sin(a) * 1.3),
                        i == 0 ? GILT : SKY, 0.6f));
                if (m != null) m.life(4);
            }
            // These extra effects only fire on ticks that are also multiples of 3. The feather
            // drops at t = 0, 15, 30 and so on, and the sound plays at t = 0, 60, 120 and 180,
            // four times in all.
            if (t % 15 == 0) FxDirector.p("fxgriffon_feather",
                    e.method_19538().method_1031(0, 0.2, 0), GILT, 0.5f);
            if (t % 60 == 0) BlastKit.play(e.method_19538(),
                    class_3417.field_14869, 0.5f, 1.3f);
        });
    }

    private static void kingEnd(class_243 at, class_243 dir, int c, float s) {
        // Closing burst: four eagles leave in the four horizontal directions, 90° apart, at speed
        // 0.3 with an upward 0.2.
        class_243 c2 = at.method_1031(0, 1.4, 0);
        FxDirector.spray("fxgriffon_feather", c2, 14, 0.5, 0.9f, GILT, SKY, 0.6f);
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            FxDirector.p("fxgriffon_eagle", c2, new class_243(Math.cos(a) * 0.3, 0.2,
                    Math.sin(a) * 0.3), SKY, 1.0f);
        }
        BlastKit.play(at, class_3417.field_14869, 1.0f, 0.9f);
    }

    // ---- tempest (sustained rolling storm) ----

    private static void tempest(class_243 at, class_243 dir, int c, float s) {
        // A sustained storm over one fixed spot. Periodic pulses run through the span and a single
        // release ends it.
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", at.method_1031(0, 1.0, 0), SKY, 2.0f);
        CameraShake.hit(at, 0.4f, 24);
        BlastKit.play(at, class_3417.field_14572, 1.0f, 0.6f);
        BlastKit.play(at, class_3417.field_38830, 0.8f, 0.6f);
        // the system rolls over the spot for ~2.8s
        int ticks = 56;
        // The pulses run at t = 0, 4, ..., 52, which is 14 of them.
        for (int t = 0; t < ticks; t += 4) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // a tornado body
                var tw = BlastKit.hold(FxDirector.p("fxgriffon_tornado",
                        at.method_1031(0, 1.5, 0), tt % 8 == 0 ? STORM : AZURE, 2.6f));
                // A life of 5 bridges the 4-tick pulse gap. The tornado colour is STORM on
                // multiples of 8 and AZURE otherwise.
                if (tw != null) tw.life(5);
                // Each pulse's wind swirl sits at a random height of 0.5 to 3.0.
                BlastKit.swirl("wind_stream", at.method_1031(0, 0.5 + FxDirector.rnd()
                        .method_43058() * 2.5, 0), 6, 3.0, 10, SKY, 1.0f);
                // True at t = 0, 20 and 40, so the ring, the inward feather pull and the sound
                // happen three times.
                if (tt % 20 == 0) {
                    BlastKit.disc("fx_ring", ground, AZURE, 2.4f, 0);
                    FxDirector.inhale("fxgriffon_feather",
                            at.method_1031(0, 0.8, 0), 12, 6.0, 12, SKY, 0.6f);
                    BlastKit.play(at, class_3417.field_15238, 1.0f, 0.6f);
                }
            });
        }
        // the release
        FxDirector.later(ticks - 6, () -> {
            BlastKit.pillar(at, SKY, 1.0f);
            FxDirector.p("fx_burst", at.method_1031(0, 1.0, 0), SKY, 1.2f);
            BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 10, 1.2, 1.1f, STORM);
            FxDirector.spray("fxgriffon_feather", at.method_1031(0, 2.0, 0), 20, 0.7,
                    0.9f, SKY, AZURE, 0.7f);
            CameraShake.hit(at, 0.5f, 26);
            BlastKit.play(at, class_3417.field_15152, 1.0f, 1.2f);
            BlastKit.play(at, class_3417.field_14550, 1.4f, 0.7f);
        });
    }

    // ---- skyfall ----

    private static void skyfall(class_243 at, class_243 dir, int c, float s) {
        // rises: eagle column from the ground
        class_243 c2 = at.method_1031(0, 1.0, 0);
        // Burst centred one block up: flare, eagle, gust, ring, feathers and smoke at once, with a
        // flash and a shake.
        FxDirector.p("fx_starflare", c2, SKY, 2.4f);
        FxDirector.p("fxgriffon_eagle", c2.method_1031(0, 0.8, 0), SKY, 2.4f);
        FxDirector.p("gust_burst", c2, SKY, 2.0f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), AZURE, 2.0f, 0);
        FxDirector.spray("fxgriffon_feather", c2, 24, 0.7, 0.9f, SKY, GILT, 0.7f);
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 10, 1.2, 1.0f, STORM);
        ScreenFlash.flash(at, SKY, 0.25f, 12, 8);
        CameraShake.hit(at, 0.4f, 20);
        BlastKit.play(at, class_3417.field_14550, 1.4f, 1.0f);
        // feathers rain down from rising heights onto the spot
        for (int t = 2; t <= 12; t += 2) {
            // k = 2, 4, ..., 12, so six downward feather cones start at heights 2.2 to 8.2 above
            // `at`, one every two ticks.
            final int k = t;
            FxDirector.later(t, () -> {
                FxDirector.cone("fxgriffon_feather",
                        at.method_1031(0, 1.0 + k * 0.6, 0), new class_243(0, -1, 0), 3,
                        0.3, 0.6, 0.9f, SKY, 0.6f);
            });
        }
    }
}
