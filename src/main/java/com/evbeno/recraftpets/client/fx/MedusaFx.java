/*
 * Registers the medusa pet's client-side sight and sound effects with FxDirector under string
 * names, each a method taking a position, a direction vector, a colour and a scale s. Most recipes
 * spawn SpecParticle instances through FxDirector.p, spray and inhale and the BlastKit helpers,
 * add camera shake or a screen flash, and play sounds at once. Several recipes queue work on later
 * ticks through FxDirector.later. Recipes that track an entity read its id from dir.z and use
 * follow to rerun a step each tick while that entity lives, with orbit drawing the shared snake
 * ring. Apart from that id, some recipes use dir's x and y fields for counts and heights rather
 * than a direction.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

final class MedusaFx {
    /**
     * Packed 0xRRGGBB colours; the recipes pick from these constants and none of them reads its
     * own rgb argument.
     */
    static final int MINT = 0xBEFFD6, TEAL = 0x7CF9D8, WHITE = 0xEFFFF8;
    static final int JELLY = 0x8A5CD8, STONE = 0x9A9A92, SLATE = 0x5E5E5A;
    static final int VENOM = 0x7FE05A;

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private MedusaFx() {}

    /**
     * Binds each effect name to the method beside it; all seventeen share the (position,
     * direction, colour, scale s) shape that FxDirector.recipe takes.
     */
    static void register() {
        FxDirector.recipe("medusa_windup",       MedusaFx::windup);
        FxDirector.recipe("medusa_gaze_hit",     MedusaFx::gazeHit);
        FxDirector.recipe("medusa_tentacles_cast", MedusaFx::tentaclesCast);
        FxDirector.recipe("medusa_lash",         MedusaFx::lash);
        FxDirector.recipe("medusa_toxin",        MedusaFx::toxin);
        FxDirector.recipe("medusa_venom",        MedusaFx::venom);
        FxDirector.recipe("medusa_rupture",      MedusaFx::rupture);
        FxDirector.recipe("medusa_viper",        MedusaFx::viper);
        FxDirector.recipe("medusa_stone",        MedusaFx::stone);
        FxDirector.recipe("medusa_petrify",      MedusaFx::petrify);
        FxDirector.recipe("medusa_statue",       MedusaFx::statue);
        FxDirector.recipe("medusa_scales",       MedusaFx::scales);
        FxDirector.recipe("medusa_blood",        MedusaFx::blood);
        FxDirector.recipe("medusa_shatter",      MedusaFx::shatter);
        FxDirector.recipe("medusa_bile",         MedusaFx::bile);
        FxDirector.recipe("medusa_gorgon_start", MedusaFx::gorgonStart);
        FxDirector.recipe("medusa_gorgon",       MedusaFx::gorgon);
    }

    // Gaze windup: halo and flares while stone dust is drawn in.
    private static void windup(class_243 at, class_243 dir, int rgb, float s) {
        // FxDirector.p may return null, hence the guard before chaining hold().life(12); the same
        // guard recurs below wherever a returned particle is adjusted directly.
        SpecParticle h = FxDirector.p("fx_halo", at, TEAL, 0.7f * s);
        if (h != null) h.hold().life(12);
        FxDirector.p("fx_starflare", at, WHITE, 0.8f * s);
        FxDirector.p("fx_lensflare", at, MINT, 0.5f * s);
        FxDirector.inhale("petrify_dust", at, 12, 1.8 * s, 12, STONE, 1f);
        BlastKit.playVar(at, class_3417.field_14908, 0.8f, 1.6f);
        BlastKit.playVar(at, class_3417.field_26980, 0.6f, 0.5f);
    }

    private static void gazeHit(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle sh = FxDirector.p("fxa_shatter", at, STONE, 0.5f * s);
        if (sh != null) sh.hold().life(10);
        SpecParticle b = FxDirector.p("fx_burst", at, MINT, 0.3f * s);
        if (b != null) b.hold().life(6);
        // dust scales with s; the ground crack only appears above 1.3
        FxDirector.spray("petrify_dust", at, (int) (5f * s), 0.18, 0.86f, STONE, SLATE, 1f);
        // The crack sits 0.4*s below the hit, so at s = 1.5 it is 0.6 lower, and its size follows
        // s as well.
        if (s > 1.3f) BlastKit.crack("impact_crack", at.method_1031(0, -0.4 * s, 0), SLATE, 0.6f * s, 30);
        // The gaze ray is skipped when dir is null or near zero; otherwise it is placed half of
        // dir ahead of the hit point.
        if (dir != null && dir.method_1027() > 0.001) {
            SpecParticle r = FxDirector.p("gaze_ray", at.method_1019(dir.method_1021(0.5)), TEAL, 1f);
            if (r != null) r.hold().life(6);
        }
        // Shake strength grows linearly with s: 0.03 at s = 1 and 0.06 at s = 2.
        CameraShake.hit(at, 0.03f * s, 8);
        BlastKit.playVar(at, class_3417.field_14574, 0.7f, 0.6f + 0.1f * s);
        BlastKit.playVar(at, class_3417.field_21867, 0.5f, 0.8f);
    }

    private static void tentaclesCast(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle h = FxDirector.p("fx_halo", at, JELLY, 1.2f * s);
        if (h != null) h.hold().life(16);
        BlastKit.hold(FxDirector.p("fx_burst", at, TEAL, 0.7f * s));
        FxDirector.p("fx_starflare", at, WHITE, 1.1f * s);
        // The ring disc sits 0.6 below the cast point, and both it and the arc circle are sized by
        // s, while the spark count and shake stay fixed.
        BlastKit.disc("fx_ring", at.method_1023(0, 0.6, 0), TEAL, 1.6f * s, 0);
        BlastKit.circle("tesla_arc", at, 8, 1.1 * s, TEAL, 1.1f);
        FxDirector.spray("spark", at, 12, 0.3, 0.85f, WHITE, MINT, 1f);
        CameraShake.hit(at, 0.1f, 12);
        BlastKit.play(at, class_3417.field_14896, 0.6f, 1.6f);
        BlastKit.playVar(at, class_3417.field_15095, 0.8f, 0.6f);
    }

    // One tentacle strike: an arched bolt from at to at + dir, with a bite at the end.
    private static void lash(class_243 at, class_243 dir, int rgb, float s) {
        // A null or near-zero reach draws nothing at all, not even the sounds, because every later
        // step needs dir to place the bolt and its end.
        if (dir == null || dir.method_1027() < 1e-4) return;
        // five bolt segments along a sine arch whose height grows with reach
        class_243 prev = at; double arch = Math.min(1.2, dir.method_1033() * 0.18);
        // With k = 1..5 the points sit at 20%, 40% and so on up to 100% of dir; sin(t*pi) lifts
        // the middle most and falls back to zero at t = 1, so the chain ends on at + dir. Example:
        // reach 5 gives arch 0.9, while reach 10 would give 1.8 and is capped at 1.2.
        for (int k = 1; k <= 5; k++) {
            double t = k / 5.0;
            class_243 pt = at.method_1019(dir.method_1021(t))
                    .method_1031(0, Math.sin(t * Math.PI) * arch, 0);
            // prev carries the previous point so the five segments join into one chain; even k
            // draw white, odd k teal.
            BlastKit.line("bolt", prev, pt, 0.25, (k % 2 == 0) ? WHITE : TEAL, 0.9f, 5);
            prev = pt;
        }
        // The bite point leaves out the arch offset, which is zero at t = 1, so it matches the
        // last bolt point.
        class_243 to = at.method_1019(dir);
        // light strike: a few sparks only; otherwise the full bite
        if (s < 0.8f) {
            FxDirector.spray("spark", to, 3, 0.15, 0.85f, TEAL, WHITE, 0.8f);
            return;
        }
        // From s = 0.8 up, burst and flare scale with s, while spray counts, shake and sounds stay
        // fixed.
        SpecParticle z = FxDirector.p("fx_burst", to, TEAL, 0.45f * s);
        if (z != null) z.hold().life(6);
        FxDirector.p("fx_starflare", to, WHITE, 0.8f * s);
        FxDirector.spray("spark", to, 8, 0.3, 0.85f, WHITE, MINT, 1f);
        FxDirector.spray("venom_drip", to, 4, 0.15, 0.9f, VENOM, MINT, 1f);
        CameraShake.hit(to, 0.05f, 10);
        BlastKit.playVar(to, class_3417.field_14956, 0.4f, 1.9f);
        BlastKit.playVar(to, class_3417.field_14863, 0.6f, 1.2f);
    }

    // Venom drips and a rising puff; a burst and sound from s >= 4.
    private static void toxin(class_243 at, class_243 dir, int rgb, float s) {
        // Everything centres 0.9 above at. The drip count is (int)(3 + 2s), giving 5 at s = 1 and
        // 11 at s = 4. The smoke drifts slowly upward with size 0.4 + 0.1s.
        class_243 c = at.method_1031(0, 0.9, 0);
        FxDirector.spray("venom_drip", c, (int) (3 + 2 * s), 0.12, 0.9f, VENOM, MINT, 1f);
        SpecParticle m = FxDirector.p("fx_smoke", c,
                new class_243(0, 0.02, 0), VENOM, 0.4f + 0.1f * s);
        if (m != null) m.life(16);
        if (s >= 4f) {
            BlastKit.hold(FxDirector.p("fx_burst", c, VENOM, 0.4f));
            BlastKit.playVar(at, class_3417.field_14978, 0.6f, 1.6f);
        }
    }

    // whether the one-shot part of an effect (spray and sound) should play
    private static boolean loud(float s) { return s > 0.05f; }

    // Runs step against the tracked entity on each of the next `ticks` scheduled ticks,
    // while the world is loaded and the entity is alive.
    private static void follow(int id, int ticks,
                               BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        // One task is queued per tick offset 0..ticks-1, so ticks = 20 queues twenty tasks up
        // front. Each task looks the entity up by id again when it runs, so a tick on which the
        // world is gone or the entity is missing or dead just does nothing. step receives the
        // offset as its second argument.
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    // shared snake ring around an entity, turning with world time
    private static void orbit(class_1297 e, int n, double rad, double height,
                              double speed, int rgb, float scale) {
        // The ring angle is world time times speed, so callers using the same speed place snakes
        // at matching angles on the same tick. The n snakes are spread 2*pi/n apart (90 degrees
        // for four), and each bobs up to 0.2 on its own phase.
        double base = e.method_37908().method_8510() * speed;
        class_243 c = e.method_19538().method_1031(0, height, 0);
        for (int i = 0; i < n; i++) {
            double a = base + i * Math.PI * 2 / n;
            SpecParticle sp = BlastKit.hold(FxDirector.p("fxmedusa_snake",
                    c.method_1031(Math.cos(a) * rad, Math.sin(base * 1.7 + i * 2.1) * 0.2, Math.sin(a) * rad),
                    rgb, scale));
            if (sp != null) sp.life(3);
        }
    }

    // Venom stacks over the tracked entity (dir.z = entity id).
    // dir.y: stack count, clamped to 1..5; at 5 the drops turn venom green and grow.
    private static void venom(class_243 at, class_243 dir, int rgb, float s) {
        // Without dir there is no entity id or stack count, so nothing is shown.
        if (dir == null) return;
        int n = Math.max(1, Math.min(5, (int) dir.field_1351));
        int col = n >= 5 ? VENOM : MINT;
        float sc = n >= 5 ? 0.5f : 0.38f;
        // Drops redraw on t = 0, 3, ..., 18 of the 20 follow ticks (seven passes), spread evenly
        // and turning with world time. The ring radius is 0.3 plus 0.35 times the entity's
        // method_17681 value, and t = 0, 9 and 18 each also release one droplet.
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 3 != 0) return;
            double base = e.method_37908().method_8510() * 0.12;
            class_243 c1 = e.method_19538().method_1031(0, e.method_17682() + 0.35, 0);
            double r = 0.3 + e.method_17681() * 0.35;
            for (int i = 0; i < n; i++) {
                double a = base + i * Math.PI * 2 / n;
                SpecParticle d = FxDirector.p("fxmedusa_drop",
                        c1.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r), col, sc);
                if (d != null) d.hold().life(4);
            }
            if (t % 9 == 0) { // an occasional falling droplet
                SpecParticle v = FxDirector.p("venom_drip", c1,
                        new class_243(0, -0.05, 0), VENOM, 0.8f);
                if (v != null) v.gravity(0.6f).life(12);
            }
        });
        // The tracked drops above are queued even when s is at most 0.05; only the spray and
        // sounds below are skipped, so a quiet call still shows the stack.
        if (!loud(s)) return;
        // dir.x: entity height, used to place the spray
        class_243 c = at.method_1031(0, Math.max(0.6, dir.field_1350) * 0.6, 0);
        // Example: height 1.8 puts the spray 1.08 up, and heights under 0.6 are raised to 0.6,
        // giving 0.36. The spray holds 2 + n drips, and the sound's last argument rises by 0.12
        // per stack to 1.8 at n = 5.
        FxDirector.spray("venom_drip", c, 2 + n, 0.12, 0.9f, VENOM, MINT, 0.9f);
        BlastKit.playVar(at, class_3417.field_15148, 0.5f, 1.2f + 0.12f * n);
        if (n >= 5) BlastKit.playVar(at, class_3417.field_14978, 0.6f, 1.8f);
    }

    // Rupture: a venom splash with drops, drips and a smoke ring.
    private static void rupture(class_243 at, class_243 dir, int rgb, float s) {
        // Splash, burst and flare scale with s while the sprays use fixed counts; the smoke ring
        // sits 0.4 below at.
        SpecParticle sp = FxDirector.p("fxmedusa_splash", at, VENOM, 1f * s);
        if (sp != null) sp.hold();
        BlastKit.hold(FxDirector.p("fx_burst", at, MINT, 0.6f * s));
        FxDirector.p("fx_starflare", at, WHITE, 0.7f * s);
        FxDirector.spray("fxmedusa_drop", at, 10, 0.32, 0.86f, VENOM, MINT, 0.45f);
        FxDirector.spray("venom_drip", at, 12, 0.25, 0.88f, VENOM, MINT, 1f);
        BlastKit.smokeRing(at.method_1023(0, 0.4, 0), 10, 0.18, 0.6f * s, VENOM);
        CameraShake.hit(at, 0.08f, 10);
        BlastKit.play(at, class_3417.field_15194, 1f, 0.7f);
        BlastKit.playVar(at, class_3417.field_14839, 0.8f, 0.9f);
    }

    // Viper: a snake slithers from at to at + dir, then venom pops at the end.
    private static void viper(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir gives no path, so nothing is shown.
        if (dir == null) return;
        // travel time grows with distance, 2..8 ticks
        int ticks = Math.max(2, Math.min(8, 2 + (int) (dir.method_1033() / 1.6)));
        // Example: reach 5 gives 2 + 3 = 5 ticks, and reach 20 would give 14 and is capped at 8.
        // side is dir crossed with straight up, then normalised. A vertical or zero dir makes that
        // cross product vanish, so the x axis is used to keep the wiggle defined.
        class_243 side = dir.method_1036(new class_243(0, 1, 0));
        side = side.method_1027() < 1e-6 ? new class_243(1, 0, 0) : side.method_1029();
        final class_243 sd = side;
        // t runs from 0 to ticks inclusive, so k spans 0 to 1 in ticks + 1 steps and the last step
        // lands on at + dir. sin(3*pi*k)*0.3 gives one and a half sideways waves, and
        // sin(pi*k)*0.5 a hump peaking 0.5 up at mid path.
        for (int t = 0; t <= ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                double k = (double) tt / ticks;
                class_243 q = at.method_1019(dir.method_1021(k))
                        .method_1019(sd.method_1021(Math.sin(k * Math.PI * 3) * 0.3))
                        .method_1031(0, Math.sin(k * Math.PI) * 0.5, 0);
                SpecParticle sn = FxDirector.p("fxmedusa_snake", q, MINT, 0.6f * s);
                if (sn != null) sn.hold().life(2);
                SpecParticle tr = FxDirector.p("venom_drip", q, new class_243(0, -0.02, 0), VENOM, 0.6f);
                if (tr != null) tr.life(8);
            });
        }
        // The strike is queued at the same delay as the final snake step, so both appear together
        // at the target.
        class_243 to = at.method_1019(dir);
        FxDirector.later(ticks, () -> { // strike: venom pops at the target
            BlastKit.hold(FxDirector.p("fx_burst", to, VENOM, 0.35f * s));
            FxDirector.spray("venom_drip", to, 5, 0.15, 0.9f, VENOM, MINT, 0.9f);
            BlastKit.playVar(to, class_3417.field_14657, 0.5f, 1.8f);
        });
        // This sound plays at the start point at call time, before any queued step.
        BlastKit.playVar(at, class_3417.field_42602, 0.5f, 1.9f);
    }

    // Stone: a stone particle and dust, larger with the level in dir.y.
    private static void stone(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir falls back to level 1 and height 1.0. Otherwise the level is at least 1,
        // heights below 0.6 become 0.6, and the particle centres at half that height. Example:
        // level 3 gives size 1.1*s and 13 dust particles.
        int n = dir != null ? Math.max(1, (int) dir.field_1351) : 1;
        double h = dir != null ? Math.max(0.6, dir.field_1350) : 1.0;
        class_243 c = at.method_1031(0, h * 0.5, 0);
        SpecParticle st = FxDirector.p("fxmedusa_stone", c, STONE, (0.5f + 0.2f * n) * s);
        if (st != null) st.hold().life(10);
        FxDirector.spray("petrify_dust", c, 4 + 3 * n, 0.14, 0.86f, STONE, SLATE, 1f);
        BlastKit.playVar(at, class_3417.field_14574, 0.7f, 1.3f - 0.15f * n);
        BlastKit.playVar(at, class_3417.field_26941, 0.4f, 0.6f);
    }

    // Petrify: a rising stone column.
    private static void petrify(class_243 at, class_243 dir, int rgb, float s) {
        // Four layers are queued at delays 0, 2, 4 and 6, climbing 0.45*s apart from 0.3 up (0.3,
        // 0.75, 1.2 and 1.65 at s = 1) and alternating stone and slate. The crack, halo, shake and
        // sounds below happen at once.
        for (int k = 0; k < 4; k++) {
            final int kk = k;
            FxDirector.later(k * 2, () -> {
                class_243 q = at.method_1031(0, 0.3 + kk * 0.45 * s, 0);
                SpecParticle st = FxDirector.p("fxmedusa_stone", q,
                        kk % 2 == 0 ? STONE : SLATE, 0.9f * s);
                if (st != null) st.hold().life(12);
                FxDirector.spray("petrify_dust", q, 5, 0.12, 0.85f, STONE, SLATE, 1f);
            });
        }
        BlastKit.crack("impact_crack", at.method_1031(0, 0.05, 0), SLATE, 0.9f * s, 40);
        BlastKit.hold(FxDirector.p("fx_halo", at.method_1031(0, 1.0 * s, 0), TEAL, 0.9f * s));
        FxDirector.p("fx_starflare", at.method_1031(0, 1.2 * s, 0), WHITE, 0.6f);
        CameraShake.hit(at, 0.12f, 12);
        BlastKit.play(at, class_3417.field_15026, 1f, 0.5f);
        BlastKit.playVar(at, class_3417.field_21869, 0.9f, 0.6f);
        BlastKit.playVar(at, class_3417.field_14858, 0.4f, 1.6f);
    }

    // Statue: stone bits and falling dust at random heights on the tracked entity.
    private static void statue(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir leaves no entity id to track.
        if (dir == null) return;
        follow((int) dir.field_1352, 20, (e, t) -> {
            // This runs on t = 0, 5, 10 and 15, four bits in all, each at a random fraction of the
            // entity height above its position. The bit grows with height, reaching 0.72 at height
            // 1.8.
            if (t % 5 != 0) return;
            double h = e.method_17682();
            class_243 q = e.method_19538().method_1031(0,
                    FxDirector.rnd().method_43058() * h, 0);
            SpecParticle st = FxDirector.p("fxmedusa_stone", q, STONE, 0.45f + (float) h * 0.15f);
            if (st != null) st.hold().life(6);
            SpecParticle d = FxDirector.p("petrify_dust", q, new class_243(0, -0.04, 0), SLATE, 0.8f);
            if (d != null) d.gravity(0.4f).life(14);
        });
    }

    // Scales: stone flakes in front of the pet along dir.
    private static void scales(class_243 at, class_243 dir, int rgb, float s) {
        // A null or near-zero dir leaves the flakes on at; otherwise they sit 0.6 out along the
        // normalised dir, whatever its length.
        class_243 face = (dir != null && dir.method_1027() > 1e-4)
                ? at.method_1019(dir.method_1029().method_1021(0.6)) : at;
        SpecParticle st = FxDirector.p("fxmedusa_stone", face, STONE, 0.7f * s);
        if (st != null) st.hold().life(6);
        BlastKit.hold(FxDirector.p("fx_halo", face, MINT, 0.5f * s));
        FxDirector.spray("petrify_dust", face, 6, 0.2, 0.85f, STONE, SLATE, 0.9f);
        BlastKit.playVar(at, class_3417.field_14658, 0.8f, 0.7f);
        BlastKit.playVar(at, class_3417.field_26982, 0.6f, 0.6f);
    }

    // Blood: a ground seal with stone and dust waves; snakes orbit the tracked entity.
    private static void blood(class_243 at, class_243 dir, int rgb, float s) {
        // Seal size scales with s, while both ground waves use fixed settings.
        SpecParticle seal = BlastKit.disc("fxmedusa_seal",
                at.method_1031(0, 0.05, 0), JELLY, 3f * s, 40);
        if (seal != null) seal.hold();
        BlastKit.groundWave("fxmedusa_stone", at.method_1031(0, 0.3, 0), 18, 0.45, STONE, 0.7f, 0.86f);
        BlastKit.groundWave("petrify_dust", at.method_1031(0, 0.2, 0), 24, 0.55, SLATE, 1f, 0.85f);
        BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 1.0, 0), VENOM, 1f * s));
        ScreenFlash.flash(at, JELLY, 0.35f, 10, 8);
        CameraShake.hit(at, 0.25f, 14);
        // With dir, snakes orbit the entity for 40 follow ticks and redraw on every even tick (20
        // passes): four snakes at radius 0.9 and 0.6 of its height. A null dir keeps the seal and
        // sounds but skips the orbit.
        if (dir != null) follow((int) dir.field_1352, 40, (e, t) -> {
            if (t % 2 == 0) orbit(e, 4, 0.9, e.method_17682() * 0.6, 0.15, MINT, 0.7f);
        });
        BlastKit.play(at, class_3417.field_14858, 1f, 0.6f);
        BlastKit.play(at, class_3417.field_15026, 1f, 0.4f);
        BlastKit.playVar(at, class_3417.field_15203, 0.5f, 1.4f);
    }

    // Shatter: stone, dust and venom burst out together with a crack and smoke ring.
    private static void shatter(class_243 at, class_243 dir, int rgb, float s) {
        // Most pieces scale with s. The crack and smoke ring sit 0.8 below at, and the shake grows
        // with s, reaching 0.22 at s = 1.
        SpecParticle sh = FxDirector.p("fxa_shatter", at, STONE, 1f * s);
        if (sh != null) sh.hold().life(10);
        BlastKit.hold(FxDirector.p("fxmedusa_stone", at, SLATE, 1.2f * s));
        BlastKit.hold(FxDirector.p("fxmedusa_splash", at, VENOM, 1.1f * s));
        FxDirector.spray("fxmedusa_stone", at, 8, 0.4, 0.86f, STONE, SLATE, 0.35f);
        FxDirector.spray("petrify_dust", at, 18, 0.35, 0.85f, STONE, SLATE, 1.1f);
        FxDirector.spray("venom_drip", at, 8, 0.3, 0.88f, VENOM, MINT, 1f);
        BlastKit.crack("impact_crack", at.method_1023(0, 0.8, 0), SLATE, 1.2f * s, 40);
        BlastKit.smokeRing(at.method_1023(0, 0.8, 0), 14, 0.3, 0.8f * s, STONE);
        CameraShake.hit(at, 0.22f * s, 16);
        BlastKit.play(at, class_3417.field_15152, 0.5f, 1.5f);
        BlastKit.play(at, class_3417.field_15026, 1f, 0.6f);
        BlastKit.playVar(at, class_3417.field_42582, 0.9f, 0.8f);
    }

    // Bile: drops drawn in; the halo turns venom green one step before the count in dir.x.
    // dir.y: current count.
    private static void bile(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir falls back to count 1 and a target of 6. The target is at least 1, so need -
        // 1 is never negative. Example: with need 6 the halo turns green from n = 5, and at n = 5
        // its size is 0.7 and the inhale takes 7.
        int n = dir != null ? (int) dir.field_1351 : 1;
        int need = dir != null ? Math.max(1, (int) dir.field_1350) : 6;
        class_243 c = at.method_1031(0, 1.1, 0);
        FxDirector.inhale("fxmedusa_drop", c, 2 + n, 1.0, 10, VENOM, 0.4f);
        SpecParticle h = FxDirector.p("fx_halo", c, n >= need - 1 ? VENOM : MINT, 0.3f + 0.08f * n);
        if (h != null) h.life(8);
        BlastKit.playVar(at, class_3417.field_14978, 0.5f, 0.8f + 0.15f * n);
    }

    // Gorgon start: a ground seal and pillar, a delayed burst, and snakes orbiting the tracked entity.
    private static void gorgonStart(class_243 at, class_243 dir, int rgb, float s) {
        // The seal, pillar and inhale start at once; the burst, snake wave, flash and shake wait
        // 10 ticks on FxDirector.later.
        SpecParticle seal = BlastKit.disc("fxmedusa_seal",
                at.method_1031(0, 0.05, 0), VENOM, 4f * s, 40);
        if (seal != null) seal.hold();
        BlastKit.pillar(at, TEAL, 1.2f * s);
        FxDirector.inhale("petrify_dust", at.method_1031(0, 1.0, 0), 24, 3.5, 14, STONE, 1.1f);
        FxDirector.later(10, () -> {
            BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 1.2, 0), VENOM, 1.4f * s));
            FxDirector.p("fx_lensflare", at.method_1031(0, 1.6, 0), WHITE, 1.2f);
            BlastKit.groundWave("fxmedusa_snake", at.method_1031(0, 0.3, 0), 12, 0.35, MINT, 0.7f, 0.86f);
            ScreenFlash.flash(at, VENOM, 0.4f, 14, 10);
            CameraShake.hit(at, 0.3f, 18);
            BlastKit.play(at, class_3417.field_15203, 0.8f, 0.8f);
        });
        // With dir, six snakes orbit at 0.75 of the entity height on even ticks over 20 follow
        // ticks; a null dir skips only this part.
        if (dir != null) follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 == 0) orbit(e, 6, 0.9, e.method_17682() * 0.75, 0.16, MINT, 0.7f);
        });
        BlastKit.play(at, class_3417.field_15193, 1f, 0.6f);
        BlastKit.playVar(at, class_3417.field_43154, 0.8f, 0.5f);
    }

    // Gorgon: snakes orbit the tracked entity and gaze rays run along its look direction.
    private static void gorgon(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir leaves no entity to follow, so even the sound is skipped.
        if (dir == null) return;
        follow((int) dir.field_1352, 20, (e, t) -> {
            // The ring redraws on even ticks; the second check narrows the rays to t = 0, 6, 12
            // and 18.
            if (t % 2 != 0) return;
            orbit(e, 6, 0.7, e.method_17682() * 0.9, 0.16, MINT, 0.55f);
            if (t % 6 != 0) return;
            class_243 eye = e.method_33571();
            class_243 d = e.method_5720();
            // Rays sit at 2, 4, 6 and 8 times the look vector from the eye, growing in size from
            // 0.85 to 1.6, and each carries dust drifting at 0.1 of that vector.
            for (int k = 1; k <= 4; k++) {
                class_243 q = eye.method_1019(d.method_1021(k * 2.0));
                SpecParticle r = FxDirector.p("gaze_ray", q, TEAL, 0.6f + 0.25f * k);
                if (r != null) r.hold().life(4);
                // dust drifts along the sightline
                SpecParticle dust = FxDirector.p("petrify_dust", q, d.method_1021(0.1), STONE, 0.9f);
                if (dust != null) dust.life(12);
            }
        });
        BlastKit.playVar(at, class_3417.field_42602, 0.3f, 1.8f);
    }

}
