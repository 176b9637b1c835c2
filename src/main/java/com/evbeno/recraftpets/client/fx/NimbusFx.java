/*
 * Client-side visual and sound recipes for a storm-themed pet, registered under string keys with
 * FxDirector so each can be triggered by name with a position, a direction vector, a colour and a
 * scale. Each recipe spawns particles through FxDirector.p, spray and inhale, and composite shapes
 * through BlastKit, then adds camera shake, screen flash or sounds. Several recipes treat dir as
 * the offset from the source to a target and draw nothing when it is null or shorter than 0.01,
 * while mark and charges read dir's y and z as packed parameters. Delayed stages are queued with
 * FxDirector.later, and the shared zigzag helper draws the jagged streaks used by spark, chainarc,
 * backlash, supercellAura and judgment. judgment ends by calling strike with a raised scale.
 */
package com.evbeno.recraftpets.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_3417;

/** Nimbus — storm threads, charges/sparks/rods, supercell/judgment. (client) */
final class NimbusFx {
    /**
     * Shared 0xRRGGBB palette; colours come from these and inline literals rather than from the
     * rgb argument.
     */
    static final int WHITE = 0xEAF8FF, CYAN = 0x9FE8FF, ELECTRIC = 0x5FC8FF,
            VIOLET = 0xB48CFF, STORM = 0x3C4A66, SCORCH = 0x2A2E38;
    private NimbusFx() {}

    /**
     * Has to run before any of these keys is triggered; each key maps to a method taking (at, dir,
     * rgb, s).
     */
    static void register() {
        FxDirector.recipe("nimbus_strike", NimbusFx::strike);
        FxDirector.recipe("nimbus_tesla_cast", NimbusFx::teslaCast);
        FxDirector.recipe("nimbus_arc", NimbusFx::arc);
        FxDirector.recipe("nimbus_mark", NimbusFx::mark);
        FxDirector.recipe("nimbus_charges", NimbusFx::charges);
        FxDirector.recipe("nimbus_spark", NimbusFx::spark);
        FxDirector.recipe("nimbus_discharge", NimbusFx::discharge);
        FxDirector.recipe("nimbus_chainarc", NimbusFx::chainarc);
        FxDirector.recipe("nimbus_soak", NimbusFx::soak);
        FxDirector.recipe("nimbus_rod", NimbusFx::rod);
        FxDirector.recipe("nimbus_backlash", NimbusFx::backlash);
        FxDirector.recipe("nimbus_supercell", NimbusFx::supercell);
        FxDirector.recipe("nimbus_supercell_aura", NimbusFx::supercellAura);
        FxDirector.recipe("nimbus_thunder", NimbusFx::thunder);
        FxDirector.recipe("nimbus_judgment", NimbusFx::judgment);
    }

    /** "Snap" lightning — vertical stroke, ring, crack, spike + boom. */
    private static void strike(class_243 at, class_243 dir, int rgb, float s) {
        // Ground anchor lifted 0.05 above at; the ring, the crack and the delayed ground wave are
        // all placed from it.
        class_243 ground = at.method_1031(0, 0.05, 0);
        // b sizes the bolt and its height: at s = 1, b is 1.6 and the bolt spawns 2b = 3.2 above
        // at.
        float b = 1.6f * s;
        BlastKit.hold(FxDirector.p("fxa_bolt", at.method_1031(0, 2.0 * b, 0), WHITE, b));
        // A second, violet bolt one later-step afterwards, shifted (0.3, -0.2) sideways and 0.9
        // times the size; its possibly null result is checked before hold.
        FxDirector.later(1, () -> { var f = FxDirector.p("fxa_bolt", at.method_1031(0.3, 2.0 * b, -0.2), VIOLET, b * 0.9f);
            if (f != null) f.hold(); });
        FxDirector.p("fx_starflare", at.method_1031(0, 0.6, 0), WHITE, 2.0f * s);
        FxDirector.p("fx_lensflare", at.method_1031(0, 0.8, 0), CYAN, 1.0f * s);
        BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 0.5, 0), CYAN, 0.9f * s));
        BlastKit.disc("fx_ring", ground, ELECTRIC, 1.5f * s, 0);
        BlastKit.crack("impact_crack", ground, SCORCH, 1.4f * s, 80);
        FxDirector.spray("spark", at.method_1031(0, 0.4, 0), 18, 0.45 * s, 0.86f, WHITE, CYAN, 1.3f);
        BlastKit.debris("chunk", at, 6, 0.4 * s, 0.9f, STORM, SCORCH);
        // After 3 later-steps, smoke and a ground wave of sparks follow the flash.
        FxDirector.later(3, () -> {
            BlastKit.smokeColumn(at, 3, 0, 0.7f * s, STORM, 0x6A7488);
            BlastKit.groundWave("spark", ground.method_1031(0, 0.1, 0), 10, 0.3 * s, CYAN, 1.0f, 0.85f);
        });
        // Scales above 1.05 get a shake that grows with s plus a screen flash; judgment calls
        // strike with 1.4·s, so at s = 1 this branch runs with shake 0.63.
        if (s > 1.05f) {
            CameraShake.hit(at, 0.45f * s, 30);
            ScreenFlash.flash(at, 0xDDF4FF, 0.2f, 30, 4);
        } else CameraShake.hit(at, 0.2f, 22);
        BlastKit.play(at, class_3417.field_15152, 0.9f, 1.3f);
        BlastKit.playVar(at, class_3417.field_14956, 1.2f, 0.9f);
    }

    /** Tesla coil — halo + star + tesla arcs + sparks; rising crackle. */
    private static void teslaCast(class_243 at, class_243 dir, int rgb, float s) {
        var h = FxDirector.p("fx_halo", at, CYAN, 1.1f * s);
        // p may return null, so the halo is checked before being held with life 12.
        if (h != null) h.hold().life(12);
        FxDirector.p("fx_starflare", at, WHITE, 0.9f * s);
        // Six tesla arcs spaced on a circle of radius 0.8·s around at.
        BlastKit.circle("tesla_arc", at, 6, 0.8 * s, CYAN, 1.0f);
        FxDirector.spray("spark", at, 10, 0.25, 0.85f, WHITE, CYAN, 1.0f);
        BlastKit.play(at, class_3417.field_14956, 0.6f, 2.0f);
        BlastKit.playVar(at, class_3417.field_14891, 0.5f, 1.8f);
    }

    /** One jagged thread — dir=target offset. */
    private static void arc(class_243 at, class_243 dir, int rgb, float s) {
        // Squared length below 1e-4 means an offset under 0.01, too short to normalise into a
        // direction, so nothing is drawn.
        if (dir == null || dir.method_1027() < 1e-4) return;
        class_243 to = at.method_1019(dir);
        class_243 n = dir.method_1029();
        // side and up span the plane across the stroke; when the stroke is nearly vertical (|n.y|
        // > 0.9), crossing it with the vertical axis gives a near-zero vector, so the x axis is
        // used as side instead.
        class_243 side = Math.abs(n.field_1351) > 0.9 ? new class_243(1, 0, 0) : n.method_1036(new class_243(0, 1, 0)).method_1029();
        class_243 up = side.method_1036(n).method_1029();
        // Jitter grows with distance but is capped: a 5-block offset gives 0.4, a 10-block one
        // gives 0.8 and is capped to 0.6, then scaled by s.
        double jag = Math.min(0.6, dir.method_1033() * 0.08) * s;
        class_243 prev = at;
        // Four segments; the three inner points get Gaussian jitter along side and up, while the
        // last point stays exactly on the target so the arc ends at to. Segment colours run cyan,
        // white, cyan, white.
        for (int k = 1; k <= 4; k++) {
            double t = k / 4.0;
            class_243 pt = at.method_1019(dir.method_1021(t));
            if (k < 4) pt = pt.method_1019(side.method_1021(FxDirector.rnd().method_43059() * jag))
                    .method_1019(up.method_1021(FxDirector.rnd().method_43059() * jag));
            BlastKit.line("bolt", prev, pt, 0.22, (k % 2 == 0) ? WHITE : CYAN, 1.0f * s, 6);
            prev = pt;
        }
        var z = FxDirector.p("fx_burst", to, CYAN, 0.35f * s); if (z != null) z.hold().life(6);
        FxDirector.p("fx_starflare", to, WHITE, 0.7f * s);
        FxDirector.spray("spark", to, 8, 0.25 * s, 0.85f, WHITE, VIOLET, 1.0f);
        CameraShake.hit(to, 0.04f, 10);
        BlastKit.playVar(to, class_3417.field_14956, 0.5f, 1.7f);
    }

    /** A jagged zigzag lightning streak from at to at+dir, built from line segments. */
    private static void zigzag(class_243 at, class_243 dir, float s, int kinks, int life) {
        // Same frame as in arc; dir must be nonzero, which spark, chainarc and backlash check and
        // supercellAura and judgment ensure with fixed downward offsets.
        class_243 n = dir.method_1029();
        class_243 side = Math.abs(n.field_1351) > 0.9 ? new class_243(1, 0, 0) : n.method_1036(new class_243(0, 1, 0)).method_1029();
        class_243 up = side.method_1036(n).method_1029();
        // The 0.7 cap and 0.1 factor make this streak rougher than arc: judgment's 6-block drop
        // gives min(0.7, 0.6) × 1.6 = 0.96.
        double jag = Math.min(0.7, dir.method_1033() * 0.1) * s;
        class_243 prev = at;
        // kinks sets the segment count, and only the endpoint stays unjittered, so with kinks = 2
        // one bent point sits midway.
        for (int k = 1; k <= kinks; k++) {
            double t = (double) k / kinks;
            class_243 pt = at.method_1019(dir.method_1021(t));
            if (k < kinks)
                pt = pt.method_1019(side.method_1021(FxDirector.rnd().method_43059() * jag))
                       .method_1019(up.method_1021(FxDirector.rnd().method_43059() * jag));
            BlastKit.line("fxnimbus_zap", prev, pt, 0.35, (k % 2 == 0) ? WHITE : CYAN, 0.55f * s, life);
            prev = pt;
        }
    }

    /** Mark — dir.y bit 1: orb + occasional spark; bit 2: falling drops (dir.z = height). */
    private static void mark(class_243 at, class_243 dir, int rgb, float s) {
        // dir.y rounded is a bit field: 1 draws the ion orb, 2 the drops, 3 both; a null dir means
        // ion only with height 1.6.
        int bits = dir == null ? 1 : (int) Math.round(dir.field_1351);
        // dir.z sets how far the drops fall, floored at 0.6.
        double h = dir == null ? 1.6 : Math.max(0.6, dir.field_1350);
        boolean ion = (bits & 1) != 0;
        boolean wet = (bits & 2) != 0;
        if (ion) {
            var o = FxDirector.p("fxnimbus_orb", at.method_1031(0, 0.15, 0), ELECTRIC, 0.55f);
            if (o != null) o.life(21).hold();
            // About 60% of calls add a short spark under the orb, so repeated calls flicker.
            if (FxDirector.rnd().method_43057() < 0.6f) {
                var zz = FxDirector.p("spark", at.method_1031(FxDirector.rnd().method_43059() * 0.3, -0.2, FxDirector.rnd().method_43059() * 0.3), WHITE, 0.7f);
                if (zz != null) zz.life(6);
            }
        }
        if (wet) {
            for (int i = 0; i < 3; i++) {
                // Drops start 0.3 below at and up to 0.6·h further down; with h = 1.6 they spawn
                // between 0.3 and 1.26 below.
                var o = at.method_1031(FxDirector.rnd().method_43059() * 0.3, -0.3 - FxDirector.rnd().method_43058() * h * 0.6,
                        FxDirector.rnd().method_43059() * 0.3);
                var d = FxDirector.p("fxnimbus_rain", o, new class_243(0, -0.05, 0), 0x7FA6D8, 0.18f);
                if (d != null) d.life(12);
            }
        }
    }

    /** Battery — n orbiting orbs; ready at full → crackling cluster. */
    private static void charges(class_243 at, class_243 dir, int rgb, float s) {
        // Orb count is dir.y rounded and clamped to 1..8; full (dir.z rounded, at least 1, default
        // 5) is the count at which the cluster becomes ready.
        int n = dir == null ? 1 : Math.max(1, Math.min(8, (int) Math.round(dir.field_1351)));
        int full = dir == null ? 5 : Math.max(1, (int) Math.round(dir.field_1350));
        boolean ready = n >= full;
        // Wall-clock phase completing one turn every 4000 ms, so successive calls place the orbs
        // further round the circle.
        double t0 = (System.currentTimeMillis() % 4000) / 4000.0 * Math.PI * 2;
        class_243 c = at.method_1031(0, 0.9, 0);
        for (int i = 0; i < n; i++) {
            // Orbs are evenly spaced: with n = 3 they sit 120° apart on a 0.85 radius, bobbing
            // ±0.15 at twice the angular rate.
            double a = t0 + i * Math.PI * 2 / n;
            class_243 o = new class_243(Math.cos(a) * 0.85, 0.15 * Math.sin(a * 2), Math.sin(a) * 0.85);
            var b = FxDirector.p("fxnimbus_orb", c.method_1019(o), ready ? WHITE : ELECTRIC, ready ? 0.4f : 0.3f);
            // Each orb lives 21, is held, and gets vortex(c, 0.12F) about the cluster centre.
            if (b != null) b.life(21).hold().vortex(c, 0.12F);
        }
        if (ready) {
            // Once ready, each call adds one white spark scattered around the centre.
            var z = FxDirector.p("spark", c.method_1031(FxDirector.rnd().method_43059() * 0.6, 0, FxDirector.rnd().method_43059() * 0.6), WHITE, 0.8f);
            if (z != null) z.life(8);
        }
    }

    /** Spark bolt at a target — dir=target offset. */
    private static void spark(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null || dir.method_1027() < 1e-4) return;
        class_243 to = at.method_1019(dir);
        // Fixed scale 1.0, 3 kinks, life 5; s does not size this bolt and only gates the sound
        // below.
        zigzag(at, dir, 1.0f, 3, 5);
        var o = FxDirector.p("fxnimbus_orb", to, CYAN, 0.6f); if (o != null) o.life(6);
        FxDirector.spray("spark", to, 6, 0.2, 0.85f, WHITE, CYAN, 0.9f);
        // Scales at or below 0.05 stay silent.
        if (s > 0.05f) BlastKit.playVar(to, class_3417.field_14956, 0.35f, 2.0f);
    }

    /** Discharge — starflare, ring of zaps below and a spray of sparks. */
    private static void discharge(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, WHITE, 1.1f * s);
        // Eight zaps on a circle 0.3 below at, radius 1.1·s.
        BlastKit.circle("fxnimbus_zap", at.method_1031(0, -0.3, 0), 8, 1.1 * s, CYAN, 0.6f);
        FxDirector.spray("spark", at, 14, 0.35 * s, 0.85f, WHITE, VIOLET, 1.0f);
        BlastKit.play(at, class_3417.field_14956, 0.8f, 1.5f);
        BlastKit.playVar(at, class_3417.field_14891, 0.4f, 2.0f);
    }

    /** Chain-arc — fast zigzag lightning to the target + a straight bolt along it. */
    private static void chainarc(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null || dir.method_1027() < 1e-4) return;
        class_243 to = at.method_1019(dir);
        // A 5-kink zigzag plus a straight violet line makes this heavier than spark; the sound
        // volume follows s.
        zigzag(at, dir, 1.2f, 5, 7);
        BlastKit.line("bolt", at, to, 0.4, VIOLET, 0.6f, 4);
        var o = FxDirector.p("fxnimbus_orb", to, WHITE, 1.0f * s); if (o != null) o.life(8);
        BlastKit.hold(FxDirector.p("fx_burst", to, ELECTRIC, 0.35f * s));
        FxDirector.spray("spark", to, 8, 0.25, 0.85f, WHITE, CYAN, 1.0f);
        CameraShake.hit(to, 0.05f, 10);
        BlastKit.playVar(to, class_3417.field_14956, 0.5f * s, 1.8f);
    }

    /** Soak — storm cloud + rain onto the pet. */
    private static void soak(class_243 at, class_243 dir, int rgb, float s) {
        // Both clouds float about 3.6 above at; the second is offset and lighter in colour and
        // lives 40 against 44.
        class_243 top = at.method_1031(0, 3.6, 0);
        var c = FxDirector.p("fxnimbus_cloud", top, STORM, 1.3f * s);
        if (c != null) c.life(44).hold();
        var c2 = FxDirector.p("fxnimbus_cloud", top.method_1031(0.6, 0.15, 0.3), 0x56637F, 1.0f * s);
        if (c2 != null) c2.life(40).hold();
        // Four waves of four drops, delayed 0, 8, 16 and 24 later-steps, give 16 drops starting
        // 1.6 to 2.4 above at with Gaussian spread 1.1.
        for (int k = 0; k < 4; k++) {
            FxDirector.later(k * 8, () -> {
                for (int i = 0; i < 4; i++) {
                    class_243 o = at.method_1031(FxDirector.rnd().method_43059() * 1.1, 1.6 + FxDirector.rnd().method_43058() * 0.8,
                            FxDirector.rnd().method_43059() * 1.1);
                    var r = FxDirector.p("fxnimbus_rain", o, new class_243(0, -0.12, 0), 0x8FB6E8, 0.6f);
                    if (r != null) r.life(12);
                }
            });
        }
        // Rain-blue ring at ground height, sized 1.2·s.
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), 0x7FA6D8, 1.2f * s, 30);
        BlastKit.play(at, class_3417.field_15020, 0.6f, 1.3f);
    }

    /** Lightning rod — tall bolt above the pet, orb swirl, wide ring of zaps. */
    private static void rod(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.hold(FxDirector.p("fxa_bolt", at.method_1031(0, 3.2, 0), WHITE, 1.6f * s));
        BlastKit.swirl("fxnimbus_orb", at.method_1031(0, 1.0, 0), 5, 1.0, 14, ELECTRIC, 0.4f);
        BlastKit.disc("fx_ring", ground, CYAN, 4.0f * s, 0);
        BlastKit.circle("fxnimbus_zap", ground.method_1031(0, 0.4, 0), 12, 4.0 * s, CYAN, 0.7f);
        FxDirector.spray("spark", at.method_1031(0, 0.5, 0), 16, 0.5 * s, 0.86f, WHITE, CYAN, 1.2f);
        CameraShake.hit(at, 0.2f, 18);
        BlastKit.play(at, class_3417.field_14865, 0.6f, 1.6f);
    }

    /** Backlash — two zigzags to the target + violet orb and sparks there. */
    private static void backlash(class_243 at, class_243 dir, int rgb, float s) {
        // Draws nothing unless dir is a usable target offset; the two zigzags differ in scale,
        // kinks and life so they do not coincide.
        if (dir != null && dir.method_1027() >= 1e-4) {
            class_243 to = at.method_1019(dir);
            zigzag(at, dir, 1.0f, 4, 6);
            zigzag(at, dir, 0.8f, 3, 5);
            var o = FxDirector.p("fxnimbus_orb", to, VIOLET, 0.9f); if (o != null) o.life(7);
            FxDirector.spray("spark", to, 10, 0.3, 0.85f, WHITE, VIOLET, 1.0f);
            BlastKit.playVar(to, class_3417.field_14956, 0.6f, 1.4f);
        }
    }

    /** Supercell — clouds drawn in, then cloud + bolt; ring of rain. */
    private static void supercell(class_243 at, class_243 dir, int rgb, float s) {
        class_243 top = at.method_1031(0, 3.4, 0);
        // Six clouds are drawn in toward the point 3.4 above at, while the rest of this recipe
        // fires at once; the main cloud and bolt arrive 12 later-steps afterwards.
        FxDirector.inhale("fxnimbus_cloud", top, 6, 3.0, 14, STORM, 0.8f);
        FxDirector.later(12, () -> {
            var c = FxDirector.p("fxnimbus_cloud", top, STORM, 1.8f * s); if (c != null) c.life(30);
            BlastKit.hold(FxDirector.p("fxa_bolt", at.method_1031(0, 1.8, 0), CYAN, 1.2f * s));
            FxDirector.p("fx_starflare", top, WHITE, 1.4f * s);
            CameraShake.hit(at, 0.25f, 20);
            BlastKit.play(at, class_3417.field_14865, 0.9f, 1.2f);
        });
        // The ring of 10 rain particles, radius 2.2, spawns immediately rather than with the
        // delayed cloud.
        BlastKit.circle("fxnimbus_rain", at.method_1031(0, 1.8, 0), 10, 2.2, 0x8FB6E8, 0.5f);
        BlastKit.play(at, class_3417.field_15020, 0.8f, 1.0f);
        BlastKit.playVar(at, class_3417.field_14891, 0.6f, 1.4f);
    }

    /** Aura — cloud + rain around the pet; occasional small zigzag from the cloud. */
    private static void supercellAura(class_243 at, class_243 dir, int rgb, float s) {
        class_243 top = at.method_1031(0, 4.2, 0);
        // Each call spawns a held cloud with life 22 and a fresh set of six drops.
        var c = FxDirector.p("fxnimbus_cloud", top, STORM, 1.5f); if (c != null) c.life(22).hold();
        for (int i = 0; i < 6; i++) {
            // Drops land in an annulus 1.4 to 3.2 from at, between 2.0 and 3.2 above it.
            double a = FxDirector.rnd().method_43058() * Math.PI * 2, r = 1.4 + FxDirector.rnd().method_43058() * 1.8;
            class_243 o = at.method_1031(Math.cos(a) * r, 2.0 + FxDirector.rnd().method_43058() * 1.2, Math.sin(a) * r);
            var d = FxDirector.p("fxnimbus_rain", o, new class_243(0, -0.14, 0), 0x8FB6E8, 0.5f);
            if (d != null) d.life(14);
        }
        // About 35% of calls add a two-kink zigzag from just under the cloud, always heading 1.2
        // down with slight sideways drift.
        if (FxDirector.rnd().method_43057() < 0.35f) {
            class_243 a = top.method_1031(FxDirector.rnd().method_43059() * 0.8, -0.3, FxDirector.rnd().method_43059() * 0.8);
            zigzag(a, new class_243(FxDirector.rnd().method_43059() * 0.6, -1.2, FxDirector.rnd().method_43059() * 0.6), 0.7f, 2, 4);
        }
    }

    /** Thunder — burst, starflare, ground ring of zaps, rain spray. */
    private static void thunder(class_243 at, class_243 dir, int rgb, float s) {
        // The ring is drawn 0.8 below at, and the ten zaps sit 0.3 above that ring.
        class_243 ground = at.method_1031(0, -0.8, 0);
        BlastKit.hold(FxDirector.p("fx_burst", at, WHITE, 0.8f * s));
        FxDirector.p("fx_starflare", at, CYAN, 1.6f * s);
        BlastKit.disc("fx_ring", ground, WHITE, 3.0f * s, 0);
        BlastKit.circle("fxnimbus_zap", ground.method_1031(0, 0.3, 0), 10, 2.8 * s, CYAN, 0.6f);
        // Rain particles are sprayed outward from at rather than falling from above.
        FxDirector.spray("fxnimbus_rain", at, 10, 0.3, 0.86f, 0x8FB6E8, WHITE, 0.4f);
        CameraShake.hit(at, 0.3f, 18);
        BlastKit.play(at, class_3417.field_14865, 0.8f, 1.5f);
        BlastKit.playVar(at, class_3417.field_14956, 0.9f, 1.0f);
    }

    /** Judgment — dark cloud overhead, orbs drawn in, then zigzag down + scripted strike. */
    private static void judgment(class_243 at, class_243 dir, int rgb, float s) {
        // Dark cloud 6 above at, held for life 20 during the wind-up.
        class_243 top = at.method_1031(0, 6.0, 0);
        var c = FxDirector.p("fxnimbus_cloud", top, 0x2A2E38, 2.4f * s); if (c != null) c.life(20).hold();
        // Ten orbs are drawn in toward the cloud before the strike.
        FxDirector.inhale("fxnimbus_orb", top, 10, 3.0, 3, ELECTRIC, 0.5f);
        BlastKit.play(at, class_3417.field_14891, 0.8f, 0.8f);
        // After 3 later-steps, a zigzag runs from the cloud down to at, then strike runs at 1.4·s,
        // which clears strike's 1.05 threshold for any s above 0.75 and so also brings the screen
        // flash.
        FxDirector.later(3, () -> {
            zigzag(top, at.method_1020(top), 1.6f, 6, 8);
            strike(at, dir, rgb, 1.4f * s);
            BlastKit.play(at, class_3417.field_14865, 1.2f, 1.0f);
        });
    }
}
