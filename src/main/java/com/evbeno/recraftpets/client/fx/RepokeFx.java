/*
 * Builds the client-side visual and audio effects for the capture flow and makes them available by
 * string key. register hands FxDirector.recipe a method reference for each private recipe, so
 * these recipes can be reached only through that registration. Every recipe takes (at, dir, rgb,
 * k) and spawns particles with FxDirector.p, sounds with BlastKit, and shakes or flashes with
 * CameraShake and ScreenFlash. Timed parts are queued with FxDirector.later in tick offsets. The
 * shared helpers entity, follow and lob let a recipe find an entity by packed id, track it tick by
 * tick, or move a ball along an arc.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Client-side effect recipes for the capture flow: particles, sounds,
 * camera shakes and screen flashes.
 *
 * <p>Some recipes read extra data packed into {@code dir}: an entity id in
 * x and a count or duration in y. The lob recipes use {@code dir} as the
 * landing point.</p>
 */
final class RepokeFx {
    /**
     * A private constructor keeps this holder of static recipes from being instantiated.
     */
    private RepokeFx() { }

    /**
     * Colours are 0xRRGGBB values within 24 bits and are shared by every recipe; the rgb argument
     * passed to a recipe is not read by any of them.
     */
    static final int RED     = 0xFF4A3C;
    static final int CREAM   = 0xF0E4C8;
    static final int WHITE   = 0xFFFFFF;
    static final int INK     = 0x202024;
    static final int GOLD    = 0xFFD040;

    /**
     * Each key is bound to a recipe through a method reference, which is the only route into these
     * private methods. Reusing a key here would hand FxDirector the same name twice.
     */
    static void register() {
        // INWARD
        FxDirector.recipe("repoke_suck",  RepokeFx::suck);
        FxDirector.recipe("repoke_gulp",  RepokeFx::gulp);
        FxDirector.recipe("repoke_belly", RepokeFx::belly);
        FxDirector.recipe("repoke_chomp", RepokeFx::chomp);
        // DEPARTURES
        FxDirector.recipe("repoke_spit",  RepokeFx::spit);
        // CAPTURE_BALL
        FxDirector.recipe("repoke_ball_close", RepokeFx::ballClose);
        FxDirector.recipe("repoke_ball_roll",  RepokeFx::ballRoll);
        FxDirector.recipe("repoke_ball_hit",   RepokeFx::ballHit);
        FxDirector.recipe("repoke_ball_open",  RepokeFx::ballOpen);
        // FACTEDIT
        FxDirector.recipe("repoke_throw",  RepokeFx::toss);
        FxDirector.recipe("repoke_bounce", RepokeFx::bounce);
        // MYSTICAL
        FxDirector.recipe("repoke_seal",    RepokeFx::seal);
        FxDirector.recipe("repoke_caught",  RepokeFx::caught);
        FxDirector.recipe("repoke_breakfree", RepokeFx::breakfree);
        // TECHREVEAL
        FxDirector.recipe("repoke_dex",     RepokeFx::dex);
        FxDirector.recipe("repoke_charges", RepokeFx::charges);
        FxDirector.recipe("repoke_golden",  RepokeFx::golden);
        // SENSORY
        FxDirector.recipe("repoke_appetite", RepokeFx::appetite);
        FxDirector.recipe("repoke_mark",     RepokeFx::mark);
        FxDirector.recipe("repoke_pinball",  RepokeFx::pinball);
        // CONSEQUENCE
        FxDirector.recipe("repoke_master",       RepokeFx::master);
        FxDirector.recipe("repoke_master_aura",  RepokeFx::masterAura);
        FxDirector.recipe("repoke_shiny",        RepokeFx::shiny);
    }

    /* ---------- INWARD ---------- */

    /** Wind sucks inward — streaming cloud + held core burst. */
    private static void suck(class_243 at, class_243 dir, int rgb, float k) {
        // BlastKit.flat turns dir into the facing that places the spawn points and the implode
        // offset.
        class_243 f = BlastKit.flat(dir);
        class_5819 r = FxDirector.rnd();
        // Eight particles are spawned. Indices 0, 3 and 6 use capture_beam and the other five use
        // wind_stream. Even indices are RED and odd ones CREAM.
        for (int i = 0; i < 8; i++) {
            // Particles born a few blocks out along the facing, flowing back toward the origin.
            class_243 side = new class_243(-f.field_1350, 0, f.field_1352).method_1021(r.method_43059() * 1.4);
            // The start point is 3 to 5 units out along f, plus the sideways spread and a small
            // random vertical offset.
            class_243 from = at.method_1019(f.method_1021(3 + r.method_43058() * 2)).method_1019(side)
                    .method_1031(0, r.method_43059() * 0.6, 0);
            // The velocity is derived from the at-to-from pair and scaled by 0.16. With drag 1.0
            // and a 6-tick life, each particle makes a short, even flight.
            class_243 v = at.method_1020(from).method_1021(0.16);
            SpecParticle w = FxDirector.p(i % 3 == 0 ? "capture_beam" : "wind_stream", from, v,
                    i % 2 == 0 ? RED : CREAM, 1.1f);
            if (w != null) w.drag(1.0f).life(6);
        }
        // The result of p can be null, so the held core is null-checked before its life is set.
        // The same guard appears after every p call that is followed by a tweak.
        SpecParticle core = BlastKit.hold(FxDirector.p("fx_burst", at, RED, 0.25f));
        if (core != null) core.life(4);
        FxDirector.p("fx_implode", at.method_1019(f.method_1021(0.3)), RED, 0.35f);
    }

    /** Gulp — implode and flare at the target, a beam line to the mouth,
     *  then a delayed burst at the mouth. */
    private static void gulp(class_243 at, class_243 dir, int rgb, float k) {
        // mouth is at combined with dir, so here dir acts as the offset from the target to the
        // mouth and not as a facing.
        class_243 mouth = at.method_1019(dir);
        FxDirector.p("fx_implode", at, RED, 0.7f);
        FxDirector.p("fx_starflare", at, WHITE, 1.2f);
        FxDirector.inhale("capture_beam", at, 10, 0.9, 6, RED, 1.0f);
        BlastKit.line("capture_beam", at, mouth, 0.35, RED, 0.9f, 8);
        // The mouth burst waits 4 ticks so it lands after the beam line has started travelling.
        FxDirector.later(4, () -> FxDirector.p("fx_burst", mouth, RED, 0.35f));
        BlastKit.play(at, class_3417.field_20613, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_15197, 1.0f, 0.5f);
    }

    /** Belly — a held burst and halo, sized by k. */
    private static void belly(class_243 at, class_243 dir, int rgb, float k) {
        // Both held particles scale with k. For example, k = 2 gives a burst of 0.7 and a halo of
        // 1.2, and both last 6 ticks.
        SpecParticle b = BlastKit.hold(FxDirector.p("fx_burst", at, RED, 0.35f * k));
        if (b != null) b.life(6);
        SpecParticle h = BlastKit.hold(FxDirector.p("fx_halo", at, CREAM, 0.6f * k));
        if (h != null) h.life(6);
    }

    /** Chomp snap — bite slash, red burst and a spark spray. */
    private static void chomp(class_243 at, class_243 dir, int rgb, float k) {
        FxDirector.p("fx_starflare", at, RED, 1.0f);
        FxDirector.p("fx_burst", at, RED, 0.5f);
        FxDirector.p("bite_slash", at, CREAM, 1.0f);
        // The spray mixes GOLD and CREAM sparks around the bite point.
        FxDirector.spray("spark", at, 6, 0.3, 0.86f, GOLD, CREAM, 0.9f);
        // The camera shake is smaller and shorter than the one in spit (0.1 over 12 against 0.4
        // over 24).
        CameraShake.hit(at, 0.1f, 12);
        BlastKit.playVar(at, class_3417.field_15016, 0.8f, 1.4f);
    }

    /* ---------- DEPARTURES ---------- */

    /** Spit: wind_stream body + capture_beam flash + burst core + shards. */
    private static void spit(class_243 at, class_243 dir, int rgb, float k) {
        // Every piece of the spit is placed relative to c, which sits 0.6 along the flat facing
        // from at.
        class_243 f = BlastKit.flat(dir);
        class_243 c = at.method_1019(f.method_1021(0.6));
        FxDirector.p("fx_starflare", c, WHITE, 2.0f);
        FxDirector.p("fx_lensflare", c, RED, 1.0f);
        FxDirector.p("fx_burst", c, RED, 0.7f);
        FxDirector.p("fx_burst", c.method_1019(f.method_1021(0.6)), CREAM, 0.5f);
        FxDirector.p("fxb_shards", c, RED, 1.0f);
        // Wind, beam and smoke cones rush out along the facing.
        FxDirector.cone("wind_stream", c, f, 12, 0.9, 0.35, 0.9f, CREAM, 1.3f);
        FxDirector.cone("capture_beam", c, f, 14, 0.7, 0.45, 0.88f, RED, 1.1f);
        FxDirector.cone("fx_smoke", c, f, 4, 0.4, 0.4, 0.9f, CREAM, 0.7f);
        // Three rings marching forward, two ticks apart.
        for (int i = 0; i < 3; i++) {
            // The loop index is copied into an effectively final local so the delayed lambda can
            // capture it. It cannot be named k because that would clash with the parameter.
            final int k2 = i;
            FxDirector.later(2 * i, () -> {
                // Ring i appears at tick 2i, 0.4 + 0.5i ahead of c. The three rings come out at
                // offsets 0.4, 0.9 and 1.4 with scales 1.2, 1.7 and 2.2. Only the middle ring is
                // CREAM.
                SpecParticle ring = FxDirector.p("screech_ring",
                        c.method_1019(f.method_1021(0.4 + k2 * 0.5)), f.method_1021(0.4), k2 == 1 ? CREAM : RED, 1.2f + k2 * 0.5f);
                if (ring != null) ring.drag(0.9f);
            });
        }
        CameraShake.hit(at, 0.4f, 24);
        ScreenFlash.flash(at, RED, 0.1f, 16, 4);
        BlastKit.play(at, class_3417.field_15152, 1.4f, 1.3f);
        BlastKit.play(at, class_3417.field_19149, 1.6f, 0.6f);
        BlastKit.play(at, class_3417.field_15095, 1.2f, 0.6f);
    }

    /* ---------- CAPTURE_BALL ---------- */

    /** Close: starflare + implode at the floating ball, ring on the ground. */
    private static void ballClose(class_243 at, class_243 dir, int rgb, float k) {
        // The flares, implode and twinkles sit at c, 0.7 above at. The ring goes just above at so
        // it reads as ground level.
        class_243 c = at.method_1031(0, 0.7, 0); // ball altitude
        FxDirector.p("fx_starflare", c, WHITE, 1.8f);
        FxDirector.p("fx_lensflare", c, RED, 0.9f);
        FxDirector.p("fx_implode", c, RED, 0.6f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), RED, 1.0f, 0);
        // The twinkles scatter around the ball height c and not around the ground point.
        FxDirector.scatter("twinkle", c, 8, 1.2, WHITE, 1.0f, 16);
        BlastKit.play(at, class_3417.field_15150, 1.0f, 1.4f);
        BlastKit.play(at, class_3417.field_15131, 1.2f, 0.8f);
        BlastKit.play(at, class_3417.field_14891, 0.8f, 1.6f);
    }

    /** Roll: dust puff behind ball + ground crack mark. */
    private static void ballRoll(class_243 at, class_243 dir, int rgb, float k) {
        class_243 f = BlastKit.flat(dir);
        // The dust origin sits 0.6 behind at along the facing and 0.1 up. The cone direction is
        // the reversed facing tilted upward by 0.6, so the puff is kicked backward and up.
        class_243 back = at.method_1020(f.method_1021(0.6)).method_1031(0, 0.1, 0);
        FxDirector.cone("quake_dust", back, f.method_1021(-1.0).method_1031(0, 0.6, 0), 5, 0.25, 0.5, 0.9f, CREAM, 1.1f);
        // The crack is held, laid and given a life of 30 ticks, so it stays visible well after the
        // puff has faded.
        SpecParticle m = BlastKit.hold(FxDirector.p("impact_crack", at.method_1031(0, 0.04, 0), CREAM, 0.5f));
        if (m != null) m.lay().life(30);
    }

    /** Hit: shock pulse + debris + impact shake. */
    private static void ballHit(class_243 at, class_243 dir, int rgb, float k) {
        class_243 c = at.method_1031(0, 0.6, 0);
        // Every visual size and the shake strength scale with k, but the three sounds keep fixed
        // volume and pitch. For example, k = 0.5 halves the starflare to 0.8.
        FxDirector.p("fx_starflare", c, WHITE, 1.6f * k);
        FxDirector.p("fx_burst", c, RED, 0.55f * k);
        FxDirector.p("slam_shock", at.method_1031(0, 0.1, 0), CREAM, 1.4f * k);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), RED, 0.9f * k, 0);
        FxDirector.p("fx_sparks", c, GOLD, 0.9f * k);
        BlastKit.debris(at, 6, 0.4, 0.8f, INK, CREAM);
        CameraShake.hit(at, 0.3f * k, 18);
        BlastKit.play(at, class_3417.field_15152, 0.9f, 1.4f);
        BlastKit.play(at, class_3417.field_14833, 0.6f, 1.6f);
        BlastKit.play(at, class_3417.field_14999, 1.2f, 0.7f);
    }

    /** Open: capture_beam spray + burst cloud. */
    private static void ballOpen(class_243 at, class_243 dir, int rgb, float k) {
        class_243 c = at.method_1031(0, 0.7, 0);
        FxDirector.p("fx_starflare", c, WHITE, 1.4f);
        FxDirector.p("fx_burst", c, CREAM, 0.5f);
        FxDirector.spray("capture_beam", c, 10, 0.3, 0.88f, RED, WHITE, 1.0f);
        // Low smoke ring just above the ground.
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 6, 0.8, 0.7f, CREAM);
        BlastKit.play(at, class_3417.field_15082, 1.2f, 1.0f);
        BlastKit.play(at, class_3417.field_15065, 1.0f, 0.8f);
    }

    /** Runs step once per tick for the given ticks while the entity with this id is alive. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) step.accept(e, tt);
            });
        }
    }

    /** Looks up the entity whose id is packed into dir.x. */
    private static class_1297 entity(class_243 dir) {
        // Returns null when dir is null or field_1687 is null. Otherwise the field_1352 component
        // is cast to int, which drops any fraction before the lookup.
        class_310 mc = class_310.method_1551();
        return dir != null && mc.field_1687 != null
                ? mc.field_1687.method_8469((int) dir.field_1352) : null;
    }

    /** A thrown-looking lob that carries a glyph ball to the target. */
    private static void lob(class_243 a, class_243 b, int ticks, double height, float scale, int trail) {
        // The loop runs from t = 0 to t = ticks inclusive, so there are ticks + 1 frames. Frame 0
        // is at a and the last frame is at b.
        for (int t = 0; t <= ticks; t++) {
            double k = t / (double) ticks;
            // The lift 4 * height * k * (1 - k) is zero at both ends and reaches height at k =
            // 0.5. For example, height 1.0 at k = 0.25 gives 0.75.
            class_243 q = a.method_35590(b, k).method_1031(0, 4 * height * k * (1 - k), 0);
            final int tt = t;
            FxDirector.later(t, () -> {
                SpecParticle ball = FxDirector.p("fxrepoke_ball", q, WHITE, scale);
                // Each ball is held for 2 ticks and a new one is spawned every tick, so the ball
                // appears to move without gaps.
                if (ball != null) ball.hold().life(2);
                // On even frames a trail twinkle is dropped with a slight downward drift and a
                // life of 8 ticks.
                if (tt % 2 == 0) {
                    SpecParticle tw = FxDirector.p("twinkle", q, new class_243(0, -0.01, 0), trail, 0.6f);
                    if (tw != null) tw.life(8);
                }
            });
        }
    }

    /* ---------- FACTEDIT ---------- */

    /** A ball launched — a glyph ball arcs through the air and bursts on impact. */
    private static void toss(class_243 at, class_243 dir, int rgb, float k) {
        class_243 to = dir;
        FxDirector.p("fx_burst", at, RED, 0.25f);
        BlastKit.playVar(at, class_3417.field_14873, 0.8f, 1.2f);
        // The arc height is 0.6 plus 0.12 times the method_1022 value between at and to, capped at
        // 2.0. A value of 5 gives 1.2, and the cap is reached from about 11.7 onward.
        lob(at, to, 8, Math.min(2.0, 0.6 + at.method_1022(to) * 0.12), 1.0f, CREAM);
        // The delay of 8 matches the lob's tick count, so the landing burst fires on the frame
        // where the ball reaches to.
        FxDirector.later(8, () -> {
            FxDirector.p("fx_starflare", to, WHITE, 1.0f);
            FxDirector.p("fx_burst", to, RED, 0.4f);
            FxDirector.spray("spark", to, 6, 0.25, 0.85f, RED, WHITE, 0.8f);
            BlastKit.playVar(to, class_3417.field_15148, 0.9f, 1.4f);
            BlastKit.play(to, class_3417.field_15015.comp_349(), 0.4f, 1.8f);
        });
    }

    /** Bounce — a shorter, lower lob with a small landing burst. */
    private static void bounce(class_243 at, class_243 dir, int rgb, float k) {
        class_243 to = dir;
        // A fixed height of 0.8 over 6 ticks. The later(6) below lines up with the lob's final
        // frame.
        lob(at, to, 6, 0.8, 0.85f, CREAM);
        FxDirector.later(6, () -> {
            FxDirector.p("fx_burst", to, RED, 0.3f);
            FxDirector.spray("spark", to, 4, 0.2, 0.85f, RED, WHITE, 0.7f);
            BlastKit.playVar(to, class_3417.field_15148, 0.7f, 1.7f);
        });
    }

    /* ---------- MYSTICAL ---------- */

    /** Seal — a focus reticle locks the mon and streams flow into it, then a
     *  settling flash; dir.y holds the duration in ticks. */
    private static void seal(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        // The hold duration is 30 when dir is null, or else the field_1351 component truncated and
        // floored at 10. For example, 4.7 becomes 10.
        int hold = dir == null ? 30 : Math.max(10, (int) dir.field_1351);
        // c is raised by half the entity's method_17682 value, or is at itself when no entity was
        // found. A null dir also gives a null entity, so c is at.
        class_243 c = e != null ? e.method_19538().method_1031(0, e.method_17682() * 0.5, 0) : at;
        // The reticle scale is 1.6 times the entity's method_17681 value, or 1.2 without an
        // entity, and never below 1.
        SpecParticle ret = FxDirector.p("fxrepoke_reticle", c, RED,
                Math.max(1f, e != null ? e.method_17681() * 1.6f : 1.2f));
        if (ret != null) ret.hold();
        FxDirector.inhale("capture_beam", c, 12, 1.0, 6, RED, 0.9f);
        BlastKit.play(c, class_3417.field_14891, 0.7f, 1.9f);
        FxDirector.later(6, () -> {
            FxDirector.p("fx_starflare", c, WHITE, 1.4f);
            FxDirector.p("fx_implode", c, RED, 0.6f);
            BlastKit.play(c, class_3417.field_15131, 0.9f, 1.6f);
        });
        // A swaying ball sits at the mon's feet for the rest of the hold.
        class_243 ground = (e != null ? e.method_19538() : at).method_1031(0, 0.25, 0);
        // Short holds of 12 ticks or less get one wobble, and longer ones get three.
        int wobbles = hold <= 12 ? 1 : 3;
        // A ball is spawned every tick from tick 6 up to hold - 1. Its sideways sway is sin(tt *
        // 0.9) * 0.12 with a small lift, so it rocks within ±0.12. When hold is 6 or less, the
        // loop never runs.
        for (int t = 6; t < hold; t++) {
            final int tt = t - 6;
            FxDirector.later(t, () -> {
                double sway = Math.sin(tt * 0.9) * 0.12;
                SpecParticle b = FxDirector.p("fxrepoke_ball",
                        ground.method_1031(sway, Math.abs(sway) * 0.3, 0), WHITE, 1.4f);
                if (b != null) b.hold().life(2);
            });
        }
        // Wobble flashes + clicks spread across the hold.
        int step = Math.max(4, (hold - 6) / wobbles);
        for (int i = 0; i < wobbles; i++) {
            final int k2 = i;
            FxDirector.later(6 + step * i + step / 2, () -> {
                // The click pitch climbs by 0.15 for each wobble: 1.2, 1.35, 1.5.
                BlastKit.play(ground, class_3417.field_15015.comp_349(), 0.6f, 1.2f + 0.15f * k2);
                SpecParticle tw = FxDirector.p("twinkle", ground.method_1031(0, 0.4, 0), RED, 0.6f);
                if (tw != null) tw.life(6);
            });
        }
    }

    /** Caught — star burst + three-chime flourish. */
    private static void caught(class_243 at, class_243 dir, int rgb, float k) {
        class_243 g = at;
        FxDirector.p("fx_starflare", g, WHITE, 1.8f);
        FxDirector.p("fx_lensflare", g, GOLD, 0.8f);
        // Five stars leave 72 degrees apart with a radial speed of 0.12 and an upward speed of
        // 0.18. Indices 0, 2 and 4 are GOLD, and 1 and 3 are WHITE.
        for (int i = 0; i < 5; i++) {
            double a = i * Math.PI * 2 / 5;
            class_243 v = new class_243(Math.cos(a) * 0.12, 0.18, Math.sin(a) * 0.12);
            SpecParticle st = FxDirector.p("fxrepoke_star", g.method_1031(0, 0.2, 0), v, i % 2 == 0 ? GOLD : WHITE, 1.2f);
            if (st != null) st.drag(0.9f).gravity(0.4f);
        }
        FxDirector.scatter("twinkle", g, 8, 0.9, GOLD, 0.8f, 16);
        // An opening click at tick 0 is followed by three chimes at ticks 3, 7 and 11, rising in
        // pitch from 1.2 to 2.0.
        BlastKit.play(g, class_3417.field_15015.comp_349(), 0.8f, 0.9f);
        FxDirector.later(3, () -> BlastKit.play(g, class_3417.field_14725.comp_349(), 1.0f, 1.2f));
        FxDirector.later(7, () -> BlastKit.play(g, class_3417.field_14725.comp_349(), 1.0f, 1.6f));
        FxDirector.later(11, () -> BlastKit.play(g, class_3417.field_14725.comp_349(), 1.0f, 2.0f));
    }

    /** Break free — burst, shards and smoke as the mon escapes the ball. */
    private static void breakfree(class_243 at, class_243 dir, int rgb, float k) {
        FxDirector.p("fx_burst", at, RED, 0.5f);
        FxDirector.p("fxb_shards", at, RED, 0.7f);
        FxDirector.spray("capture_beam", at, 8, 0.3, 0.86f, RED, CREAM, 0.9f);
        // The smoke ring sits 0.3 below at, so it spreads under the escape point.
        BlastKit.smokeRing(at.method_1031(0, -0.3, 0), 6, 0.5, 0.6f, CREAM);
        BlastKit.play(at, class_3417.field_15082, 0.9f, 1.5f);
        BlastKit.play(at, class_3417.field_15075, 0.8f, 1.2f);
    }

    /* ---------- TECHREVEAL ---------- */

    /** Dex entry — a star and a ring of twinkles above the mon. */
    private static void dex(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        // The star sits above the entity by its method_17682 value plus 0.6, or 2.4 above at when
        // no entity was found.
        class_243 top = e != null ? e.method_19538().method_1031(0, e.method_17682() + 0.6, 0)
                : at.method_1031(0, 2.4, 0);
        // The count is 1 when dir is null, or else field_1351 truncated and floored at 1.
        int n = dir == null ? 1 : Math.max(1, (int) dir.field_1351);
        FxDirector.p("fx_starflare", top, GOLD, 1.0f);
        FxDirector.p("fxrepoke_star", top, GOLD, 1.4f);
        // One twinkle per count, capped at 10; gold once the cap is reached.
        BlastKit.circle("twinkle", top, Math.min(10, n), 0.5, n >= 10 ? GOLD : CREAM, 0.7f);
        BlastKit.play(top, class_3417.field_17481, 1.0f, 1.2f);
        // The pitch rises by 0.06 per count with no cap. For example, n = 5 gives 1.1.
        BlastKit.play(top, class_3417.field_14627, 0.6f, 0.8f + 0.06f * n);
    }

    /** Charges — up to three balls orbit the mon for a second. */
    private static void charges(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        // Returning here also covers a null dir, since entity returns null for it. That means dir
        // is non-null when field_1351 is read below.
        if (e == null) return;
        // The ball count is clamped to 1 to 3.
        int n = Math.max(1, Math.min(3, (int) dir.field_1351));
        follow(e.method_5628(), 20, (ent, t) -> {
            // Only even ticks spawn, which gives 10 rounds over the 20 ticks.
            if (t % 2 != 0) return;
            for (int i = 0; i < n; i++) {
                // The angle advances by 0.15 per tick from the entity's field_6012 value, and the
                // balls are offset by a full turn divided by n. With n = 3 they sit 120 degrees
                // apart on a radius of 0.8, bobbing ±0.08 around a height of 0.9.
                double a = (ent.field_6012 + t) * 0.15
                        + i * Math.PI * 2 / n;
                class_243 q = ent.method_19538().method_1031(Math.cos(a) * 0.8,
                        0.9 + Math.sin(a * 2) * 0.08, Math.sin(a) * 0.8);
                SpecParticle b = FxDirector.p("fxrepoke_ball", q, WHITE, 0.6f);
                if (b != null) b.hold().life(2);
                // Twinkles are added only on ticks 0, 6, 12 and 18.
                if (t % 6 == 0) {
                    SpecParticle tw = FxDirector.p("twinkle", q, GOLD, 0.4f);
                    if (tw != null) tw.life(6);
                }
            }
        });
    }

    /** Golden — a big lob landing with a gold flare, reticle and twinkle ground wave. */
    private static void golden(class_243 at, class_243 dir, int rgb, float k) {
        class_243 to = dir;
        BlastKit.play(at, class_3417.field_14891, 0.8f, 1.4f);
        BlastKit.playVar(at, class_3417.field_14873, 1.0f, 0.8f);
        // The arc height is 1.0 plus 0.15 times the method_1022 value between at and to, capped at
        // 2.6, and is reached over 10 ticks. A value of 4 gives 1.6, and the cap applies from
        // about 10.7 onward.
        lob(at, to, 10, Math.min(2.6, 1.0 + at.method_1022(to) * 0.15), 1.6f, GOLD);
        // The delay of 10 matches the lob's tick count, so the gold landing effects fire as the
        // ball arrives.
        FxDirector.later(10, () -> {
            FxDirector.p("fx_starflare", to, WHITE, 2.2f);
            FxDirector.p("fx_lensflare", to, GOLD, 1.2f);
            FxDirector.p("fx_burst", to, GOLD, 0.7f);
            SpecParticle ret = FxDirector.p("fxrepoke_reticle", to, GOLD, 3f);
            if (ret != null) ret.hold();
            // Expanding twinkle wave sweeps the ground.
            BlastKit.groundWave("twinkle", to, 18, 0.35, GOLD, 0.8f, 0.86f);
            FxDirector.spray("spark", to, 14, 0.35, 0.85f, GOLD, WHITE, 0.9f);
            CameraShake.hit(to, 0.25f, 16);
            BlastKit.play(to, class_3417.field_15152, 0.8f, 1.6f);
            BlastKit.play(to, class_3417.field_14793.comp_349(), 1.0f, 1.4f);
        });
    }

    /** Pull — a wind stream floods toward the mon (the feeding mouth). */
    private static void appetite(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        // The pull centre is half the entity's method_17682 value above it, or 0.8 above at
        // without an entity.
        class_243 c = e != null ? e.method_19538().method_1031(0, e.method_17682() * 0.5, 0)
                : at.method_1031(0, 0.8, 0);
        // Inward from far out.
        FxDirector.inhale("capture_beam", c, 24, 5.0, 10, RED, 1.1f);
        FxDirector.inhale("wind_stream", c, 14, 5.5, 10, CREAM, 1.2f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), RED, 2.5f, 12);
        BlastKit.play(c, class_3417.field_20613, 1.2f, 0.5f);
        BlastKit.play(c, class_3417.field_14550, 0.6f, 1.4f);
    }

    /** Mark — a reticle pulses above the mon for dir.y ticks (20 to 160). */
    private static void mark(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        if (e == null) return;
        // The duration is field_1351 clamped to 20 to 160 ticks. For example, 5 becomes 20 and 500
        // becomes 160.
        int ticks = Math.max(20, Math.min(160, (int) dir.field_1351));
        BlastKit.play(at, class_3417.field_15015.comp_349(), 0.3f, 2.0f);
        follow(e.method_5628(), ticks, (ent, t) -> {
            // A reticle is spawned every 10 ticks with a life of 12, so each one overlaps the next
            // by 2 ticks. A 20-tick run spawns two, at ticks 0 and 10.
            if (t % 10 != 0) return;
            SpecParticle r = FxDirector.p("fxrepoke_reticle",
                    ent.method_19538().method_1031(0, ent.method_17682() + 0.45, 0),
                    RED, 0.6f);
            if (r != null) r.hold().life(12);
        });
    }

    /** Pinball — a ring of stars that grows with the count in dir.y. */
    private static void pinball(class_243 at, class_243 dir, int rgb, float k) {
        // The count is 1 when dir is null, or else field_1351 truncated and floored at 1.
        int n = dir == null ? 1 : Math.max(1, (int) dir.field_1351);
        class_243 c = at.method_1031(0, 0.6, 0);
        FxDirector.p("fx_starflare", c, WHITE, 1.2f);
        // The star count is n + 2, capped at 6, so n = 1 gives 3 stars and n = 4 or more gives 6.
        // Even counts are GOLD and odd counts are RED.
        BlastKit.circle("fxrepoke_star", c, Math.min(6, n + 2),
                1.6, n % 2 == 0 ? GOLD : RED, 0.9f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GOLD, 1.5f, 8);
        // The pitch is 1.2 plus 0.1 for each count up to 6, which tops out at 1.8.
        BlastKit.play(c, class_3417.field_14793.comp_349(), 0.9f, 1.2f + 0.1f * Math.min(6, n));
        BlastKit.play(c, class_3417.field_15095, 0.8f, 1.5f);
    }

    /* ---------- CONSEQUENCE ---------- */

    /** Master ball — a laid gold reticle, a rising star spiral and a gold flash. */
    private static void master(class_243 at, class_243 dir, int rgb, float k) {
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_starflare", c, WHITE, 2.6f);
        FxDirector.p("fx_lensflare", c, GOLD, 1.4f);
        SpecParticle ret = FxDirector.p("fxrepoke_reticle", at.method_1031(0, 0.1, 0), GOLD, 4f);
        // The gold reticle is held and laid just above at, beneath the rising spiral.
        if (ret != null) ret.hold().lay();
        // One star is added per tick for 10 ticks. Each turns 0.9 radians on a radius of 0.9 and
        // climbs 0.25, so the last star sits 2.45 above at.
        for (int i = 0; i < 10; i++) {
            final int k2 = i;
            FxDirector.later(i, () -> {
                double a = k2 * 0.9;
                SpecParticle st = FxDirector.p("fxrepoke_star",
                        at.method_1031(Math.cos(a) * 0.9, 0.2 + k2 * 0.25, Math.sin(a) * 0.9),
                        GOLD, 1.3f);
                if (st != null) st.hold();
            });
        }
        ScreenFlash.flash(at, GOLD, 0.12f, 16, 6);
        BlastKit.play(at, class_3417.field_14709, 1.0f, 1.3f);
        // Chimes at ticks 4 and 8 follow the opening sound, with pitch rising from 1.5 to 2.0.
        FxDirector.later(4, () -> BlastKit.play(at, class_3417.field_14725.comp_349(), 1.0f, 1.5f));
        FxDirector.later(8, () -> BlastKit.play(at, class_3417.field_14725.comp_349(), 1.0f, 2.0f));
    }

    /** Master aura — gold twinkles and stars drift around the mon for a second. */
    private static void masterAura(class_243 at, class_243 dir, int rgb, float k) {
        class_1297 e = entity(dir);
        // Without an entity nothing is spawned, not even the disc.
        if (e == null) return;
        follow(e.method_5628(), 20, (ent, t) -> {
            // Spawns happen on ticks 0, 4, 8, 12 and 16. Ticks 0, 8 and 16 produce stars, and the
            // others produce twinkles.
            if (t % 4 != 0) return;
            class_5819 r = FxDirector.rnd();
            class_243 q = ent.method_19538().method_1031(r.method_43059() * 0.5,
                    0.3 + r.method_43058() * 1.6, r.method_43059() * 0.5);
            SpecParticle tw = FxDirector.p(t % 8 == 0 ? "fxrepoke_star" : "twinkle",
                    q, new class_243(0, 0.02, 0), GOLD, 0.6f);
            if (tw != null) tw.life(10);
        });
        // The disc is placed where the entity stands when the recipe runs, and it does not follow
        // the entity's later movement.
        BlastKit.disc("fx_ring", e.method_19538().method_1031(0, 0.05, 0), GOLD, 1.2f, 20);
    }

    /** Shiny — rainbow star shower with a flare core. */
    private static void shiny(class_243 at, class_243 dir, int rgb, float k) {
        // Five colours are used for ten stars, so index i takes colour i % 5 and each colour
        // appears twice.
        int[] cols = { 0xFF6A6A, 0xFFD040, 0x7CFF8A, 0x6AD8FF, 0xC88CFF };
        FxDirector.p("fx_starflare", at, WHITE, 2.8f);
        FxDirector.p("fx_lensflare", at, WHITE, 1.6f);
        for (int i = 0; i < 10; i++) {
            double a = i * Math.PI * 2 / 10;
            // The stars leave 36 degrees apart with a radial speed of 0.3. Their upward speed
            // cycles through 0.12, 0.17 and 0.22 with i % 3, so the shower spreads in height.
            class_243 v = new class_243(Math.cos(a) * 0.3, 0.12 + (i % 3) * 0.05, Math.sin(a) * 0.3);
            SpecParticle st = FxDirector.p("fxrepoke_star", at, v, cols[i % cols.length], 1.4f);
            if (st != null) st.drag(0.88f);
        }
        FxDirector.scatter("twinkle", at, 16, 1.8, WHITE, 0.9f, 24);
        ScreenFlash.flash(at, WHITE, 0.15f, 16, 5);
        CameraShake.hit(at, 0.2f, 14);
        BlastKit.play(at, class_3417.field_26980, 1.4f, 1.5f);
        BlastKit.play(at, class_3417.field_14725.comp_349(), 1.0f, 1.0f);
        // Chimes at ticks 0, 2 and 4 rise in pitch through 1.0, 1.26 and 1.5.
        FxDirector.later(2, () -> BlastKit.play(at, class_3417.field_14725.comp_349(), 1.0f, 1.26f));
        FxDirector.later(4, () -> BlastKit.play(at, class_3417.field_14725.comp_349(), 1.0f, 1.5f));
    }
}
