/*
 * Builds feather and wind effects out of particles, sounds, camera shake and screen flashes, one
 * static recipe per named effect. register binds fifteen names to methods that share one
 * signature: a position, an optional vector, a colour and a scale s. Each recipe composes calls
 * into FxDirector, BlastKit, CameraShake and ScreenFlash using the palette constants below. Steps
 * wrapped in FxDirector.later run after a delay, so parts of an effect appear in sequence. Some
 * recipes read the vector's field_1351 as a count or a lifetime rather than as a heading. The
 * class keeps no mutable state, and only down reads the wall clock.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_243;
import net.minecraft.class_3417;

/**
 * Plumette fx: feather fields plus wind/gust fx, registered as parametric
 * recipes over the shared building blocks.
 */
final class PlumetteFx {
    private PlumetteFx() {}

    /**
     * Palette packed as 0xRRGGBB, shared by every recipe; a recipe picks its colours from here.
     */
    static final int WHITE = 0xF4FBFF, BREEZE = 0xD6FAFF, SKY = 0xA8DCFF,
            TEAL = 0x7FD8E0, FEATHER = 0xFFE9C8, DUST = 0xA0937E, FUNNEL = 0xDCE6EE;

    /**
     * Each name is bound through a method reference, so every recipe must keep the (at, dir, rgb,
     * s) shape that FxDirector.recipe accepts.
     */
    static void register() {
        FxDirector.recipe("plumette_grapple", PlumetteFx::grapple);
        FxDirector.recipe("plumette_trail", PlumetteFx::trail);
        FxDirector.recipe("plumette_dash_end", PlumetteFx::dashEnd);
        FxDirector.recipe("plumette_tornado_open", PlumetteFx::tornadoOpen);
        FxDirector.recipe("plumette_tornado_pulse", PlumetteFx::tornadoPulse);
        FxDirector.recipe("plumette_tornado_burst", PlumetteFx::tornadoBurst);
        FxDirector.recipe("plumette_quill", PlumetteFx::quill);
        FxDirector.recipe("plumette_plumes", PlumetteFx::plumes);
        FxDirector.recipe("plumette_tear", PlumetteFx::tear);
        FxDirector.recipe("plumette_down", PlumetteFx::down);
        FxDirector.recipe("plumette_down_pop", PlumetteFx::downPop);
        FxDirector.recipe("plumette_dive", PlumetteFx::dive);
        FxDirector.recipe("plumette_wingbeat", PlumetteFx::wingbeat);
        FxDirector.recipe("plumette_eye", PlumetteFx::eye);
        FxDirector.recipe("plumette_roc", PlumetteFx::roc);
    }

    // ---- Grapple: a gale ahead along the pull direction, a gust and a wind
    // stream trailing back; scales with `s`. ----
    private static void grapple(class_243 at, class_243 dir, int rgb, float s) {
        // A missing dir falls back to (0, 0, 1), so the recipe still has an axis to place the gale
        // and the stream.
        class_243 d = dir != null ? dir.method_1029() : new class_243(0, 0, 1);
        // The gale sits 0.6 along d ahead of the point, while the wind stream below points along d
        // scaled by -1, so it trails back from the pull.
        BlastKit.hold(FxDirector.p("fxa_gale", at.method_1019(d.method_1021(0.6)), BREEZE, 1.0f * s));
        BlastKit.hold(FxDirector.p("gust_burst", at, WHITE, 1.2f * s));
        FxDirector.cone("wind_stream", at, d.method_1021(-1), 10, 0.5, 0.6, 0.86f, SKY, 1.2f);
        FxDirector.spray("fxplumette_feather", at, 5, 0.18, 0.9f, FEATHER, WHITE, 1.0f);
        CameraShake.hit(at, 0.06f, 10);
        BlastKit.play(at, class_3417.field_14550, 0.7f, 1.8f);
        BlastKit.playVar(at, class_3417.field_14606, 0.8f, 1.3f);
    }

    // ---- Trail: a faint wind wake with the occasional falling feather ----
    private static void trail(class_243 at, class_243 dir, int rgb, float s) {
        // Same fallback axis as grapple; the cone is again aimed along d scaled by -1 so the wake
        // trails behind.
        class_243 d = dir != null ? dir.method_1029() : new class_243(0, 0, 1);
        FxDirector.cone("wind_stream", at, d.method_1021(-1), 3, 0.35, 0.3, 0.85f, BREEZE, 1.1f);
        // The feather appears only on calls where the random draw is 0, so a continuous trail
        // sheds feathers sparsely rather than every call.
        if (FxDirector.rnd().method_43048(3) == 0) {
            SpecParticle f = FxDirector.p("fxplumette_feather", at, new class_243(0, -0.02, 0), FEATHER, 1.0f);
            // p can return null, as every guarded call in this class shows, so lifetime and other
            // modifiers are applied only to a particle that was created.
            if (f != null) f.life(30);
        }
    }

    // ---- Dash end: a forward wind burst, a ground shockwave and kicked
    // feathers; scales with `s`. ----
    private static void dashEnd(class_243 at, class_243 dir, int rgb, float s) {
        // Unlike grapple and trail, this recipe derives its axis through BlastKit.flat instead of
        // method_1029.
        class_243 d = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        // c is the burst centre 0.8 above the point, and ground is just 0.05 above it; every ring
        // and wave is placed relative to ground.
        class_243 c = at.method_1031(0, 0.8, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.hold(FxDirector.p("fxa_gale", c, WHITE, 1.4f * s));
        BlastKit.hold(FxDirector.p("fxa_gale", c.method_1019(d.method_1021(0.8)).method_1031(0, 0.3, 0), SKY, 1.0f * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, BREEZE, 0.7f * s));
        FxDirector.p("fx_starflare", c, WHITE, 1.2f * s);
        BlastKit.hold(FxDirector.p("gust_burst", c, WHITE, 1.8f * s));
        BlastKit.disc("fx_ring", ground, SKY, 1.2f * s, 0);
        BlastKit.groundWave("gust_burst", ground.method_1031(0, 0.2, 0), 10, 0.35 * s, BREEZE, 0.8f, 0.86f);
        FxDirector.cone("wind_stream", c, d, 12, 0.6, 0.7, 0.85f, BREEZE, 1.3f);
        FxDirector.spray("fxplumette_feather", c, 10, 0.3, 0.9f, FEATHER, WHITE, 1.1f);
        // Shake strength scales with s, so s = 2 doubles it to 0.36 while the second argument
        // stays 16.
        CameraShake.hit(at, 0.18f * s, 16);
        BlastKit.play(at, class_3417.field_15152, 0.6f, 1.7f);
        BlastKit.play(at, class_3417.field_14706, 1.2f, 0.8f);
        BlastKit.playVar(at, class_3417.field_14550, 0.9f, 1.4f);
    }

    // ---- Tornado open: the funnel (life from dir.y, default 200 ticks), a
    // ground shockwave and a staggered stack of gales. ----
    private static void tornadoOpen(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        // A positive field_1351 is rounded to the lifetime, so 150.4 gives 150; a null dir or a
        // value of zero or below gives 200.
        int life = dir != null && dir.field_1351 > 0.0 ? (int) Math.round(dir.field_1351) : 200;
        // The funnel is raised by 3.4 * s - 0.16 * s, which is 3.24 * s; at s = 1 it stands 3.24
        // above the point.
        SpecParticle funnel = BlastKit.hold(FxDirector.p("fxplumette_funnel",
                at.method_1031(0, 3.4 * s - 0.16 * s, 0), FUNNEL, s));
        if (funnel != null) funnel.life(life);
        BlastKit.disc("fx_ring", ground, SKY, 2.0f * s, 0);
        BlastKit.crack("impact_crack", ground, DUST, 1.4f * s, 40);
        BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.1, 0), 16, 0.3 * s, DUST, 1.6f, 0.86f);
        BlastKit.hold(FxDirector.p("gust_burst", at.method_1031(0, 0.5, 0), WHITE, 2.4f * s));
        for (int i = 0; i < 4; i++) {
            // i is copied into k because the lambda can only capture an effectively final
            // variable.
            final int k = i;
            // Four gales start after delays of 0, 3, 6 and 9. They sit at heights 0.8, 2.1, 3.4
            // and 4.7, alternate BREEZE and SKY, and grow from 1.2 through 1.55, 1.9 and 2.25,
            // each times s.
            FxDirector.later(i * 3, () -> {
                SpecParticle g = FxDirector.p("fxa_gale", at.method_1031(0, 0.8 + k * 1.3, 0),
                        (k % 2 == 0) ? BREEZE : SKY, (1.2f + k * 0.35f) * s);
                if (g != null) g.hold();
            });
        }
        CameraShake.hit(at, 0.2f * s, 20);
        BlastKit.play(at, class_3417.field_14550, 1.3f, 0.6f);
        BlastKit.play(at, class_3417.field_15238, 1.0f, 0.5f);
    }

    // ---- Tornado pulse: two gales at random heights along the column ----
    private static void tornadoPulse(class_243 at, class_243 dir, int rgb, float s) {
        // higher gales are drawn wider
        for (int i = 0; i < 2; i++) {
            // h is 0.6 plus the random draw times 5.0. For example, a draw of 0.5 gives h = 3.1.
            double h = 0.6 + FxDirector.rnd().method_43058() * 5.0;
            // With h = 3.1 the width is (1.0 + 0.93) * s = 1.93 * s.
            float w = (float) (1.0 + h * 0.3) * s;
            SpecParticle g = FxDirector.p("fxa_gale", at.method_1031(0, h, 0),
                    (i == 0) ? BREEZE : WHITE, w);
            if (g != null) g.hold();
        }
    }

    // ---- Tornado burst: flares, stacked gales, rings, feathers and debris (s = size) ----
    private static void tornadoBurst(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 3.0, 0);
        FxDirector.p("fx_starflare", c, WHITE, 2.4f * s);
        FxDirector.p("fx_lensflare", c, SKY, 1.0f * s);
        BlastKit.hold(FxDirector.p("fx_burst", c, BREEZE, 1.4f * s));
        // Three held gales at heights 1, 3 and 5 with sizes 2.2, 2.7 and 3.2 times s; only the
        // middle one is WHITE.
        for (int i = 0; i < 3; i++)
            BlastKit.hold(FxDirector.p("fxa_gale", at.method_1031(0, 1.0 + i * 2.0, 0),
                    (i == 1) ? WHITE : BREEZE, (2.2f + i * 0.5f) * s));
        BlastKit.disc("fx_ring", ground, SKY, 2.6f * s, 0);
        BlastKit.groundWave("gust_burst", ground.method_1031(0, 0.3, 0), 16, 0.5 * s, WHITE, 1.0f, 0.88f);
        FxDirector.spray("gust_burst", c, 10, 0.5 * s, 0.85f, WHITE, BREEZE, 1.2f);
        FxDirector.spray("fxplumette_feather", c, 16, 0.6 * s, 0.9f, FEATHER, WHITE, 1.2f);
        BlastKit.debris("rock_debris", at.method_1031(0, 1.0, 0), 10, 0.6 * s, 1.1f, DUST, 0x8C7A64);
        CameraShake.hit(at, 0.5f * s, 28);
        ScreenFlash.flash(at, 0xE8F8FF, 0.14f * s, 20, 5);
        BlastKit.play(at, class_3417.field_15152, 1.3f, 0.9f);
        BlastKit.play(at, class_3417.field_15238, 1.2f, 0.7f);
        // The dust smoke ring is delayed 4 so it rises after the initial flash and shockwave.
        FxDirector.later(4, () -> BlastKit.smokeRing(ground.method_1031(0, 0.4, 0), 8, 0.7 * s, 1.2f * s, DUST));
    }

    // ---- Quill: feathers stream out along `dir`, one after another, with a
    // line marking the flight path. A gust and sound at the cast point when
    // s > 0.05. ----
    private static void quill(class_243 at, class_243 dir, int rgb, float s) {
        // Without dir there is no path to draw, so nothing at all is spawned.
        if (dir == null) return;
        class_243 end = at.method_1019(dir);
        // The 0.5 floor keeps the division on the next line finite for a zero-length dir. For very
        // short dirs it also means d is shorter than one unit.
        double len = Math.max(0.5, dir.method_1033());
        class_243 d = dir.method_1021(1.0 / len);
        // The feather count grows with length and is capped. For example, len 5 gives 2 + 2 = 4
        // feathers, and len 12 or more gives 6.
        int n = Math.min(6, 2 + (int) (len / 2.0));
        for (int i = 0; i < n; i++) {
            final int fi = i;
            // k spreads the feathers evenly and excludes both ends. With n = 4, k is 0.2, 0.4, 0.6
            // and 0.8, and feathers before the midpoint are WHITE.
            double k = (fi + 1.0) / (n + 1.0);
            // The delay equals the feather's index, so feathers appear one after another from the
            // cast point outward.
            FxDirector.later(fi, () -> {
                SpecParticle f = FxDirector.p("fxplumette_feather", at.method_1019(d.method_1021(len * k)),
                        d.method_1021(0.25), (k < 0.5) ? WHITE : FEATHER, 0.9f);
                if (f != null) { f.life(10); f.drag(0.8f); }
            });
        }
        BlastKit.line("fxplumette_feather", at, end, 1.2, BREEZE, 0.45f, 8);
        // the quill lands at the line's end
        FxDirector.later(3, () -> {
            SpecParticle hit = FxDirector.p("fxplumette_feather", end, FEATHER, 1.2f);
            if (hit != null) hit.life(16).hold();
            FxDirector.spray("fxplumette_feather", end, 3, 0.12, 0.85f, WHITE, FEATHER, 0.8f);
        });
        // Here s acts only as a switch for the cast-point gust and sounds; the gust's own size is
        // fixed at 0.5.
        if (s > 0.05f) { // a gust at the cast point
            BlastKit.hold(FxDirector.p("fxplumette_gust", at, BREEZE, 0.5f));
            BlastKit.playVar(at, class_3417.field_14600, 0.45f, 1.9f);
            BlastKit.playVar(at, class_3417.field_14550, 0.25f, 2.0f);
        }
    }

    // ---- Plumes: N plumes (N = dir.y, 1..5) fanned out above the point;
    // they linger (life + hold). ----
    private static void plumes(class_243 at, class_243 dir, int rgb, float s) {
        // The count comes from rounding field_1351 and clamping it to 1..5, so 7.2 gives 5 and 0.3
        // gives 1; a null dir gives 1.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) Math.round(dir.field_1351)));
        int col = (n >= 4) ? WHITE : FEATHER;
        for (int i = 0; i < n; i++) {
            // Angles are centred on zero. With n = 3 they are -0.45, 0 and 0.45 radians.
            double a = (i - (n - 1) * 0.5) * 0.45; // fan angle (radians)
            // At a = 0 the offset is (0, 0.3, 0). Plumes further out lean sideways by sin(a) *
            // 0.35 and sit slightly lower.
            class_243 o = new class_243(Math.sin(a) * 0.35, 0.15 + Math.cos(a) * 0.15, 0);
            // Size grows with the count, so one plume is 1.0 and five are 1.4 each.
            SpecParticle f = FxDirector.p("fxplumette_plume", at.method_1019(o), col, 0.9f + 0.1f * n);
            if (f != null) f.life(21).hold();
        }
    }

    // ---- Tear: gusts, a ring below and a ring of flung feathers (s = size) ----
    private static void tear(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fxplumette_gust", at, WHITE, 1.3f * s));
        FxDirector.later(2, () -> BlastKit.hold(FxDirector.p("fxplumette_gust", at.method_1031(0, 0.4, 0), SKY, 1.0f * s)));
        FxDirector.p("fx_starflare", at, BREEZE, 0.8f * s);
        BlastKit.disc("fxplumette_ring", at.method_1031(0, -0.8, 0), BREEZE, 0.8f * s, 0);
        for (int i = 0; i < 10; i++) {
            // Ten feathers are spaced 2π / 10 apart, which is 36 degrees.
            double a = i * Math.PI * 2 / 10;
            // Each velocity has 0.18 horizontal speed and 0.18 upward speed plus a random extra.
            // The whole vector is scaled by s, so s also sets how far the feathers fly.
            class_243 v = new class_243(Math.cos(a) * 0.18, 0.18 + FxDirector.rnd().method_43058() * 0.12, Math.sin(a) * 0.18).method_1021(s);
            SpecParticle f = FxDirector.p("fxplumette_feather", at, v, (i % 2 == 0) ? FEATHER : WHITE, 1.0f);
            if (f != null) { f.drag(0.90f); f.gravity(0.01f); f.spin(0.2f); }
        }
        CameraShake.hit(at, 0.08f * s, 10);
        BlastKit.play(at, class_3417.field_14869, 0.9f, 1.5f);
        BlastKit.playVar(at, class_3417.field_14706, 0.9f, 1.4f);
    }

    // ---- Down: N plumes (N = dir.y, 1..5) orbiting the point, pulled by a
    // vortex; the orbit phase follows the wall clock. ----
    private static void down(class_243 at, class_243 dir, int rgb, float s) {
        // Count rule is the same as in plumes: the rounded field_1351, clamped to 1..5, or 1 for a
        // null dir.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) Math.round(dir.field_1351)));
        // The millisecond clock modulo 6000 is turned into an angle, so the orbit makes one full
        // turn every six seconds. Repeated calls therefore continue the rotation instead of
        // restarting it.
        double t0 = (System.currentTimeMillis() % 6000) / 6000.0 * Math.PI * 2;
        for (int i = 0; i < n; i++) {
            // Plumes are spaced 2π / n apart, so three plumes sit 120 degrees apart.
            double a = t0 + i * Math.PI * 2 / n;
            // The orbit has radius 0.7 around the point. Its height is 0.9 with a ±0.1 bob at
            // twice the orbit frequency.
            class_243 o = new class_243(Math.cos(a) * 0.7, 0.9 + 0.1 * Math.sin(a * 2), Math.sin(a) * 0.7);
            SpecParticle f = FxDirector.p("fxplumette_plume", at.method_1019(o), WHITE, 0.8f);
            // The vortex centre is at the orbit's mean height, so each plume is pulled around that
            // ring.
            if (f != null) f.life(21).hold().vortex(at.method_1031(0, 0.9, 0), 0.08f);
        }
    }
    // ---- Down pop: a gust and a scatter of feathers ----
    private static void downPop(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fxplumette_gust", at, WHITE, 0.8f));
        FxDirector.spray("fxplumette_feather", at, 8, 0.18, 0.85f, WHITE, BREEZE, 0.9f);
        BlastKit.play(at, class_3417.field_14983, 0.9f, 1.4f);
        BlastKit.playVar(at, class_3417.field_14550, 0.4f, 1.9f);
    }

    // ---- Dive: rings below, a gust, ground dust and feathers (s = size) ----
    private static void dive(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.disc("fxplumette_ring", ground, WHITE, 1.4f * s, 0); // rings below
        // The second, smaller SKY ring starts 2 later and 0.05 higher, so it shows as a follow-up
        // ring.
        FxDirector.later(2, () -> BlastKit.disc("fxplumette_ring", ground.method_1031(0, 0.05, 0), SKY, 1.0f * s, 0));
        BlastKit.hold(FxDirector.p("fxplumette_gust", at.method_1031(0, 0.6, 0), BREEZE, 1.4f * s));
        BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.1, 0), 12, 0.3 * s, DUST, 1.2f, 0.86f);
        FxDirector.spray("fxplumette_feather", at.method_1031(0, 0.5, 0), 10, 0.3, 0.88f, FEATHER, WHITE, 1.0f);
        CameraShake.hit(at, 0.3f * s, 16);
        BlastKit.play(at, class_3417.field_15152, 0.5f, 1.6f);
        BlastKit.play(at, class_3417.field_14550, 1.0f, 0.8f);
    }

    // ---- Wingbeat: a gust, a ring and feathers flung outward (s = size) ----
    private static void wingbeat(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fxplumette_gust", at.method_1031(0, 0.8, 0), WHITE, 1.5f * s));
        BlastKit.disc("fxplumette_ring", at.method_1031(0, 0.05, 0), BREEZE, 1.1f * s, 0);
        // Twelve feathers are spaced 30 degrees apart. They leave with 0.35 horizontal speed and a
        // slight 0.05 lift, and drag slows them.
        for (int i = 0; i < 12; i++) { // feathers flung out
            double a = i * Math.PI * 2 / 12;
            SpecParticle f = FxDirector.p("fxplumette_feather", at.method_1031(0, 0.8, 0),
                    new class_243(Math.cos(a) * 0.35, 0.05, Math.sin(a) * 0.35), FEATHER, 1.0f);
            if (f != null) { f.drag(0.85f); f.spin(0.3f); }
        }
        BlastKit.play(at, class_3417.field_14550, 1.0f, 1.3f);
        BlastKit.playVar(at, class_3417.field_15238, 0.6f, 1.6f);
    }

    // ---- Eye: gusts, a swirl of feathers, a ring and a faint screen flash ----
    private static void eye(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // Every size in eye is fixed, so s has no effect on this recipe.
        BlastKit.hold(FxDirector.p("fxplumette_gust", c, WHITE, 2.2f));
        FxDirector.later(3, () -> BlastKit.hold(FxDirector.p("fxplumette_gust", c.method_1031(0, 0.6, 0), SKY, 1.6f)));
        BlastKit.swirl("fxplumette_feather", c, 14, 2.4, 16, FEATHER, 1.0f); // a swirl of feathers
        BlastKit.disc("fxplumette_ring", at.method_1031(0, 0.05, 0), WHITE, 2.0f, 0);
        ScreenFlash.flash(at, 0xE8F8FF, 0.08f, 12, 4);
        BlastKit.play(at, class_3417.field_15238, 1.1f, 0.8f);
        BlastKit.play(at, class_3417.field_14550, 1.2f, 1.0f);
    }

    // ---- Roc: a feather line along `dir` and a gust at its end ----
    private static void roc(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        BlastKit.line("fxplumette_feather", at, at.method_1019(dir), 0.7, WHITE, 0.7f, 10); // feather line
        // The gust appears at the line's end after a delay of 4, once the feather line has had
        // time to draw.
        FxDirector.later(4, () -> BlastKit.hold(FxDirector.p("fxplumette_gust", at.method_1019(dir), BREEZE, 0.6f)));
        BlastKit.playVar(at, class_3417.field_14600, 0.4f, 1.6f);
    }
}
