/*
 * Builds the Astrael kit's client-side particle and sound effects. register binds each of sixteen
 * string keys to a recipe with the shared shape (at, dir, rgb, s): an anchor point, a vector, a
 * colour and a scale. Each recipe spawns particles through FxDirector.p, spray, cone, inhale and
 * scatter, and stages later beats with FxDirector.later, so one call plays out over several
 * delays. Some recipes read dir as data rather than a direction: orbit takes an entity id and a
 * star count from it, and blackHoleOpen takes a duration. starfall ends in impact, and orbitBlock
 * can add a shard; shared helpers build pillars, cracks, debris, smoke rings, swirls and
 * positioned sounds.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

// Client-side particle and sound recipes for the Astrael kit.
final class AstraelFx {

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private AstraelFx() {}

    /**
     * Each key is paired with a method reference of the common (at, dir, rgb, s) shape, so every
     * recipe can be stored under its string key without a wrapper.
     */
    static void register() {
        FxDirector.recipe("astrael_cast", AstraelFx::cast);
        FxDirector.recipe("astrael_impact", AstraelFx::impact);
        FxDirector.recipe("astrael_supernova", AstraelFx::supernova);
        FxDirector.recipe("astrael_bh_open", AstraelFx::blackHoleOpen);
        FxDirector.recipe("astrael_bh_collapse", AstraelFx::blackHoleCollapse);
        FxDirector.recipe("astrael_mark", AstraelFx::mark);
        FxDirector.recipe("astrael_mark_pop", AstraelFx::markPop);
        FxDirector.recipe("astrael_link", AstraelFx::link);
        FxDirector.recipe("astrael_starfall", AstraelFx::starfall);
        FxDirector.recipe("astrael_shard", AstraelFx::shard);
        FxDirector.recipe("astrael_wake", AstraelFx::wake);
        FxDirector.recipe("astrael_orbit", AstraelFx::orbit);
        FxDirector.recipe("astrael_orbit_block", AstraelFx::orbitBlock);
        FxDirector.recipe("astrael_flare", AstraelFx::flare);
        FxDirector.recipe("astrael_shockwave", AstraelFx::shockwave);
        FxDirector.recipe("astrael_launch", AstraelFx::launch);
    }

    // ---- link: a gold line of stars drawn from at to at + dir, with a flare
    // at the far end ----
    private static void link(class_243 at, class_243 dir, int rgb, float s) {
        // The dir.method_1033() value sets the star count; below 0.1 nothing at all is drawn, not
        // even the flares or the sound.
        double len = dir.method_1033();
        if (len < 0.1) return;
        // At least 4 segments, otherwise three per unit: a value of 2.0 gives n = 6 and 7 stars (i
        // = 0..6), while 1.0 gives max(4, 3) = 4 and 5 stars.
        int n = Math.max(4, (int) (len * 3.0));
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            // Integer division releases three stars per delay step, so for n = 6 the delays run
            // 0,0,0,1,1,1,2 and the line grows outward rather than appearing at once.
            FxDirector.later(i / 3, () -> {
                class_243 q = at.method_1019(dir.method_1021(f));
                // The half nearer at takes the paler colour. Life grows from 14 at the start to 20
                // at the far end, so the line fades from its origin first.
                SpecParticle sp = hold(FxDirector.p("star", q, (f < 0.5) ? 0xFFF4D6 : 0xFFC95A, 0.55f));
                if (sp != null) sp.life(14 + (int) (f * 6));
            });
        }
        FxDirector.p("fx_lensflare", at, 0xFFC95A, 0.45f * s);
        // Fires with the last batch of stars: n = 6 gives delay 2, and n = 4 gives max(1, 1) = 1,
        // so the far flare never lands on the first tick.
        FxDirector.later(Math.max(1, n / 3), () ->
                FxDirector.p("fx_starflare", at.method_1019(dir), 0xFFF4D6, 1.2f * s));
        play(at, class_3417.field_26980, 1.2f, 1.6f);
    }

    // ---- starfall: a star falls from the sky onto the target, then impacts ----
    private static void starfall(class_243 at, class_243 dir, int rgb, float s) {
        class_5819 r = FxDirector.rnd();
        // A random angle places the start on a circle of radius 6, 14 above the target, so each
        // falling star comes in from a different side.
        double a = r.method_43058() * Math.PI * 2.0;
        class_243 from = at.method_1031(Math.cos(a) * 6.0, 14.0, Math.sin(a) * 6.0);
        int steps = 7;
        play(at, class_3417.field_14702, 1.4f, 0.7f);
        for (int i = 0; i < steps; i++) {
            // f runs 0, 1/7 … 6/7 and never reaches 1, so the last trail point stops short of at;
            // the impact call at delay 7 closes the gap.
            double f = (double) i / steps;
            FxDirector.later(i, () -> {
                class_243 q = from.method_1019(at.method_1020(from).method_1021(f));
                FxDirector.p("fx_starflare", q, 0xFFF4D6, 1.0f * s);
                SpecParticle t = FxDirector.p("comet_trail", q, 0xFFC95A, 0.9f * s);
                if (t != null) t.hold().life(8);
                FxDirector.spray("star", q, 3, 0.08, 0.9f, 0xFFC95A, 0xFFF4D6, 0.7f);
            });
        }
        // Scheduled one step after the last trail point, at 0.6 of the starfall scale so the
        // landing burst stays smaller than a direct impact.
        FxDirector.later(steps, () -> impact(at, class_243.field_1353, rgb, 0.6f * s));
    }

    // ---- shard: a star-lance along dir from at, with a flare and sparks at
    // the tip ----
    private static void shard(class_243 at, class_243 dir, int rgb, float s) {
        int steps = 6;
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            // The arc is zero at both ends and peaks at mid-lance. For dir.method_1033() = 4, the
            // cap is min(3, 1.4) = 1.4, so the middle star sits 1.4 higher. From about 8.57 upward
            // the peak is held at 3.
            double lift = Math.sin(f * Math.PI) * Math.min(3.0, dir.method_1033() * 0.35); // slight lance arc
            FxDirector.later(i, () -> {
                class_243 q = at.method_1019(dir.method_1021(f)).method_1031(0, lift, 0);
                SpecParticle sp = hold(FxDirector.p("star", q, (f < 0.5) ? 0xFFC95A : 0xFFF4D6, 0.9f));
                // A short life of 6 makes each star vanish soon after the next appears, which
                // reads as a lance moving along dir.
                if (sp != null) sp.life(6);
            });
        }
        // Uses the same delay as the final star (i = steps), so the tip effects land exactly as
        // the lance reaches at + dir.
        FxDirector.later(steps, () -> {
            class_243 e = at.method_1019(dir);
            FxDirector.p("fx_starflare", e, 0xFFF4D6, 1.3f * s);
            FxDirector.p("fx_burst", e, 0xD86BFF, 0.35f * s);
            FxDirector.p("fx_sparks", e, 0xFFC95A, 0.55f * s);
            CameraShake.hit(e, 0.1f, 8);
            play(e, class_3417.field_14917, 1.0f, 1.3f);
        });
    }

    // ---- wake: small ember wake ----
    private static void wake(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xFFC95A, 0.8f * s);
        FxDirector.p("fx_sparks", at, 0xFFC95A, 0.4f * s);
        FxDirector.spray("ember", at, 6, 0.18, 0.85f, 0xFFC95A, 0xD86BFF, 0.8f);
        play(at, class_3417.field_15013, 0.5f, 1.8f);
    }

    // ---- orbit: stars circle the entity whose id is dir.x, dir.y of them,
    // for 20 ticks ----
    private static void orbit(class_243 at, class_243 dir, int rgb, float s) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // dir carries data here, not a direction: x is truncated to an entity id and y to a star
        // count, floored at 1 so the angle step never divides by zero.
        int id = (int) dir.field_1352;
        int n = Math.max(1, (int) dir.field_1351);
        // Twenty callbacks, one per delay step, redraw the stars each time at the entity's current
        // position, so the ring follows a moving target.
        for (int t = 0; t < 20; t++) {
            FxDirector.later(t, () -> {
                // The world can be unloaded or the entity removed between scheduling and running,
                // so each callback re-checks both and simply skips that frame.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null) return;
                // The phase comes from the world's method_8510() value modulo 80, so the ring
                // turns once every 80 of those units. The n stars are spread evenly from that
                // phase: n = 3 puts them 120 degrees apart.
                double base = (mc.field_1687.method_8510() % 80L) / 80.0 * Math.PI * 2.0;
                class_243 c = e.method_19538().method_1031(0, e.method_17682() * 0.6, 0);
                for (int i = 0; i < n; i++) {
                    double a = base + i * Math.PI * 2.0 / n;
                    // The vertical offset uses sin(2a), so each star bobs up and down twice per
                    // revolution on a radius of 1.1.
                    class_243 q = c.method_1031(Math.cos(a) * 1.1, Math.sin(a * 2) * 0.18, Math.sin(a) * 1.1);
                    SpecParticle sp = hold(FxDirector.p("star", q, (i % 2 == 0) ? 0xFFF4D6 : 0xFFC95A, 0.7f));
                    // A life of 2 keeps each frame's stars from piling up, since the next callback
                    // draws a fresh set.
                    if (sp != null) sp.life(2);
                }
            });
        }
    }

    // ---- orbit block: star burst on a block, plus a shard along dir if one
    // is given ----
    private static void orbitBlock(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xFFF4D6, 1.6f);
        FxDirector.p("fx_lensflare", at, 0xFFC95A, 0.6f);
        FxDirector.p("fx_burst", at, 0xFFC95A, 0.4f);
        FxDirector.spray("star", at, 10, 0.35, 0.85f, 0xFFC95A, 0xFFF4D6, 0.9f);
        // The shard is only added when dir.method_1027() is above 0.01. It uses a fixed scale of
        // 0.8, and the other sizes here also ignore s.
        if (dir.method_1027() > 0.01) shard(at, dir, rgb, 0.8f);
        CameraShake.hit(at, 0.15f, 8);
        play(at, class_3417.field_43154, 1.4f, 1.6f);
        play(at, class_3417.field_15150, 0.8f, 1.5f);
    }

    // ---- flare: golden pillar of light with screen flash and rings ----
    private static void flare(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        ScreenFlash.flash(at, 0xFFD27A, 0.6f, 32.0, 12);
        FxDirector.p("fx_starflare", c, 0xFFF4D6, 3.6f);
        FxDirector.p("fx_lensflare", c, 0xFFC95A, 1.8f);
        FxDirector.p("fx_nova", c, 0xFFFFFF, 1.2f);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.8f);
        pillar(at, 0xFFC95A, 0.9f);
        hold(FxDirector.p("fx_ring", at.method_1031(0, 0.06, 0), 0xFFC95A, 1.8f));
        FxDirector.p("fx_sparks", c, 0xFFC95A, 1.6f);
        FxDirector.spray("ember", c, 30, 0.7, 0.88f, 0xFFC95A, 0xFF7A2E, 1.2f);
        CameraShake.hit(at, 0.6f, 30);
        play(at, class_3417.field_14970, 1.6f, 0.6f);
        play(at, class_3417.field_15152, 1.6f, 1.2f);
        // The second, wider ring follows 3 steps after the first, and twinkles scatter at 6, once
        // the flash has faded.
        FxDirector.later(3, () -> hold(FxDirector.p("fx_ring", at.method_1031(0, 0.1, 0), 0xFF7A2E, 2.6f)));
        FxDirector.later(6, () -> FxDirector.scatter("twinkle", c, 20, 3.0, 0xFFC95A, 1.0f, 40));
    }

    // ---- shockwave: ground rings, smoke ring and debris ----
    private static void shockwave(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.1, 0);
        hold(FxDirector.p("fx_ring", ground, 0xFFF4D6, 3.4f * s));
        // A second, wider violet ring, 2 steps later, gives the shockwave a double pulse.
        FxDirector.later(2, () -> hold(FxDirector.p("fx_ring", ground.method_1031(0, 0.04, 0), 0xD86BFF, 4.2f * s)));
        FxDirector.p("fx_lensflare", at.method_1031(0, 0.6, 0), 0xD86BFF, 1.6f * s);
        smokeRing(at.method_1031(0, 0.3, 0), 12, 2.4 * s, 1.5f * s);
        debris(at, 14, 0.6 * s, 1.1f * s);
        CameraShake.hit(at, 0.7f, 30);
        play(at, class_3417.field_38830, 1.8f, 1.2f);
        play(at, class_3417.field_15152, 2.0f, 0.8f);
    }

    // ---- launch: burst and upward star cone ----
    private static void launch(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xD86BFF, 1.2f);
        FxDirector.cone("star", at, new class_243(0, 1, 0), 8, 0.6, 0.2, 0.86f, 0x8A55FF, 0.9f);
        play(at, class_3417.field_14550, 0.9f, 1.4f);
    }

    // ---- cast: star bloom at the source with a cone along dir ----
    private static void cast(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xFFF4D6, 1.1f * s);
        FxDirector.p("fx_lensflare", at, 0x8A55FF, 0.35f * s);
        FxDirector.p("fx_burst", at.method_1019(dir.method_1021(0.3)), 0x8A55FF, 0.3f * s);
        FxDirector.cone("star", at, dir, 10, 0.45, 0.25, 0.84f, 0xFFC95A, 0.9f * s);
        FxDirector.p("fx_sparks", at, 0xFFC95A, 0.45f * s);
    }

    // ---- impact: bright star, pillar, ground crack, ring and debris ----
    private static void impact(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.5, 0);
        class_243 ground = at.method_1031(0, 0.06, 0);
        FxDirector.p("fx_starflare", c, 0xFFF4D6, 2.4f * s);
        FxDirector.p("fx_lensflare", c, 0xFFF4D6, 0.9f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.65f * s);
        FxDirector.p("fx_nova", c.method_1031(0, 0.2, 0), 0xFFFFFF, 0.85f * s);
        pillar(at, 0xFFC95A, 0.55f * s);
        hold(FxDirector.p("fx_ring", ground, 0x8A55FF, 0.9f * s));
        crack("impact_crack", at, 0xD86BFF, 1.3f * s, 40);
        FxDirector.p("fx_sparks", c, 0xFFC95A, 1.0f * s);
        FxDirector.spray("star", c, 18, 0.55 * s, 0.86f, 0xFFC95A, 0xD86BFF, 1.2f);
        debris(at, 8, 0.45 * s, s);
        CameraShake.hit(at, 0.45f * s, 24);
        ScreenFlash.flash(at, 0xFFF4D6, 0.18f * s, 14.0, 5);
        class_5819 r = FxDirector.rnd();
        // Random pitch offsets (1.15 plus up to 0.25 scaled by the draw, and 0.8 plus 0.2 scaled
        // by it) keep repeated impacts from sounding identical.
        play(at, class_3417.field_15152, 1.6f, 1.15f + r.method_43057() * 0.25f);
        play(at, class_3417.field_15188, 1.4f, 0.8f + r.method_43057() * 0.2f);
        // Aftershocks are staggered: a second burst and ring at 2, a trailing sound at 4, then
        // smoke and twinkles at 5.
        FxDirector.later(2, () -> {
            FxDirector.p("fx_burst", c, 0x8A55FF, 0.6f * s);
            hold(FxDirector.p("fx_ring", ground.method_1031(0, 0.04, 0), 0xFFC95A, 0.6f * s));
        });
        FxDirector.later(4, () -> play(at, class_3417.field_14800, 0.9f, 1.3f));
        FxDirector.later(5, () -> {
            smokeRing(at.method_1031(0, 0.3, 0), 5, 0.8 * s, s);
            FxDirector.scatter("twinkle", c, 12, 2.5 * s, 0xFFC95A, 0.9f, 30);
        });
    }

    // ---- supernova: charge up, detonate at tick 7, then a rising smoke column ----
    private static void supernova(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.8, 0);
        class_243 ground = at.method_1031(0, 0.08, 0);

        // charge: implosion, inhale and swirl toward the core
        SpecParticle in = hold(FxDirector.p("fx_implode", ground, 0xD86BFF, 1.3f * s));
        // The implosion's life of 7, and the 7 passed to inhale and swirl, match the detonation
        // delay, so the charge-up particles end exactly as the blast fires.
        if (in != null) in.life(7);
        FxDirector.p("fx_starflare", c, 0xFFF4D6, 2.0f * s);
        FxDirector.p("fx_halo", c, 0xD86BFF, 0.6f * s);
        FxDirector.inhale("star", c, 22, 4.5 * s, 7, 0xFFC95A, 1.0f);
        swirl(c, 14, 3.5 * s, 7, 0x8A55FF, 1.0f);
        play(at, class_3417.field_14703, 1.6f, 1.8f);
        play(at, class_3417.field_23116, 1.4f, 1.6f);

        // detonation
        FxDirector.later(7, () -> {
            ScreenFlash.flash(at, 0xFFF8EC, 0.75f, 48.0, 14);
            FxDirector.p("fx_starflare", c, 0xFFF4D6, 4.5f * s);
            FxDirector.p("fx_lensflare", c, 0xFFF4D6, 2.4f * s);
            FxDirector.p("fx_explosion", c, 0xFFFFFF, 1.3f * s);
            FxDirector.p("fx_nova", c, 0xFFFFFF, 1.8f * s);
            FxDirector.p("fx_nova", c.method_1031(0, 0.9, 0), 0xFFFFFF, 1.3f * s);
            pillar(at, 0xFFF4D6, 1.5f * s);
            pillar(at, 0xD86BFF, 1.1f * s);
            hold(FxDirector.p("fx_ring", ground, 0xFFF4D6, 1.9f * s));
            crack("meteor_impact", at, 0xD86BFF, 0.9f * s, 70);
            crack("impact_crack", at, 0xFFC95A, 2.4f * s, 60);
            FxDirector.p("fx_burst", c, 0x8A55FF, 1.4f * s);
            FxDirector.p("fx_sparks", c, 0xFFC95A, 2.0f * s);
            FxDirector.p("fx_sparks", c, 0xD86BFF, 1.6f * s);
            FxDirector.spray("star", c, 54, 1.05 * s, 0.88f, 0xFFC95A, 0x8A55FF, 1.5f);
            debris(at, 22, 0.75 * s, 1.3f * s);
            CameraShake.hit(at, 1.0f, 48);
            play(at, class_3417.field_15152, 3.0f, 0.7f);
            play(at, class_3417.field_14865, 1.6f, 1.3f);
            play(at, class_3417.field_43154, 2.0f, 0.6f);
        });
        // After the blast: a lower-pitched echo at 9, a wide violet ring at 10, a raised lens
        // flare at 12, and smoke and twinkles at 13.
        FxDirector.later(9, () -> play(at, class_3417.field_15152, 2.4f, 0.5f));
        FxDirector.later(10, () -> hold(FxDirector.p("fx_ring", ground.method_1031(0, 0.04, 0), 0x8A55FF, 2.8f * s)));
        FxDirector.later(12, () -> FxDirector.p("fx_lensflare", c.method_1031(0, 1.2, 0), 0xD86BFF, 1.4f * s));
        FxDirector.later(13, () -> {
            smokeRing(at.method_1031(0, 0.4, 0), 9, 1.6 * s, 1.6f * s);
            FxDirector.scatter("twinkle", c, 30, 5.0 * s, 0xFFC95A, 1.0f, 50);
        });

        // rising smoke column
        for (int i = 0; i < 6; i++) {
            // A copy of i is needed because the lambda may only capture effectively final locals.
            int k = i;
            // Puffs go out every 2 steps from 14 to 24, each 0.7 higher than the last (0.6 up to
            // 4.1) and larger (1.2 up to 1.95 times s), building a column from the ground up. The
            // first four are dark and the top two lighter.
            FxDirector.later(14 + i * 2, () -> {
                SpecParticle sp = FxDirector.p("fx_smoke",
                        at.method_1031(FxDirector.rnd().method_43059() * 0.25, 0.6 + k * 0.7,
                                FxDirector.rnd().method_43059() * 0.25),
                        new class_243(0, 0.06, 0), (k < 4) ? 0x4A2C7A : 0x8A55FF, (1.2f + k * 0.15f) * s);
                if (sp != null) sp.drag(0.95f);
            });
        }
        // The ring height scales with s while the column heights do not. At s = 1 the ring sits at
        // 4.6, just above the top puff at 4.1.
        FxDirector.later(26, () -> smokeRing(at.method_1031(0, 4.6 * s, 0), 7, 1.4 * s, 1.4f * s));
        FxDirector.later(30, () ->
                FxDirector.scatter("twinkle", at.method_1031(0, 4.0 * s, 0), 18, 4.0 * s, 0xFFF4D6, 0.9f, 50));
    }

    // ---- black hole open: implosion, then accretion discs and halos held for
    // dir.x ticks (at least 20) with periodic swirls ----
    private static void blackHoleOpen(class_243 at, class_243 dir, int rgb, float s) {
        // dir.x is read as the total duration, floored at 20, so smaller or zero values still give
        // a full sequence.
        int life = Math.max(20, (int) dir.field_1352);
        SpecParticle in = hold(FxDirector.p("fx_implode", at, 0x8A55FF, 1.2f * s));
        if (in != null) in.life(10);
        FxDirector.p("fx_starflare", at, 0xD86BFF, 2.6f * s);
        FxDirector.p("fx_lensflare", at, 0x8A55FF, 1.4f * s);
        FxDirector.inhale("star", at, 24, 4.0 * s, 10, 0xFFF4D6, 1.0f);
        swirl(at, 16, 4.0 * s, 10, 0xD86BFF, 0.9f);
        CameraShake.hit(at, 0.25f, 20);
        play(at, class_3417.field_14669, 0.8f, 1.6f);

        // layered accretion discs spinning at different speeds, plus two halos
        FxDirector.later(6, () -> {
            // The discs appear at 6 and live for life - 6, so they end at the same time as the
            // channel: for life = 40 they last 34.
            int rest = life - 6;
            SpecParticle disc = hold(FxDirector.p("fx_accretion", at, 0x8A55FF, 0.75f * s));
            // The layers get larger and slower outward (0.75/0.07, 1.05/0.045, 1.5/0.025), and
            // ±0.02 vertical offsets separate the three discs.
            if (disc != null) disc.spin(0.07f).life(rest);
            SpecParticle rim = hold(FxDirector.p("fx_accretion", at.method_1031(0, 0.02, 0), 0xFFC95A, 1.05f * s));
            if (rim != null) rim.spin(0.045f).life(rest);
            SpecParticle outer = hold(FxDirector.p("fx_accretion", at.method_1031(0, -0.02, 0), 0x4A2C7A, 1.5f * s));
            if (outer != null) outer.spin(0.025f).life(rest);
            SpecParticle ring = hold(FxDirector.p("fx_halo", at, 0xD86BFF, 0.55f * s));
            if (ring != null) ring.life(rest);
            SpecParticle core = hold(FxDirector.p("fx_halo", at, 0xFFF4D6, 0.42f * s));
            if (core != null) core.life(rest);
        });
        // swirl infall + lensing pulses across the channel
        for (int t = 10; t < life - 4; t += 3) {
            // Swirls fire every 3 steps from 10 while t < life - 4. With life = 20 that is only t
            // = 10 and 13, because 16 is not below 16.
            int tick = t;
            FxDirector.later(t, () -> {
                swirl(at, 3, 3.8 * s, 14, (tick % 2 == 0) ? 0xFFF4D6 : 0xFFC95A, 0.8f);
                // Since t = 10 + 3j, tick % 12 == 1 holds for t = 13, 25, 37 …, so the extra inner
                // swirl comes every 12 steps. The main swirl alternates colour by tick parity.
                if (tick % 12 == 1) swirl(at, 2, 2.4 * s, 10, 0xD86BFF, 0.6f);
            });
        }
        // One lens pulse every 20 steps while t < life - 10. life = 20 gives none, life = 31 gives
        // one at 20, and life = 60 gives 20 and 40.
        for (int t = 20; t < life - 10; t += 20) {
            FxDirector.later(t, () -> FxDirector.p("fx_lensflare", at, 0x8A55FF, 0.6f * s));
        }
    }

    // ---- black hole collapse: implosion, then a bright burst at tick 8 with
    // rings and a screen flash ----
    private static void blackHoleCollapse(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle in = hold(FxDirector.p("fx_implode", at, 0xD86BFF, 1.5f * s));
        // As with supernova, the implosion, inhale and swirl all last 8, so they finish just as
        // the burst scheduled at 8 fires.
        if (in != null) in.life(8);
        FxDirector.inhale("star", at, 28, 5.0 * s, 8, 0x8A55FF, 1.1f);
        swirl(at, 18, 4.0 * s, 8, 0xFFF4D6, 1.0f);
        play(at, class_3417.field_19344, 1.6f, 0.6f);

        FxDirector.later(8, () -> {
            ScreenFlash.flash(at, 0xC8A0FF, 0.55f, 40.0, 12);
            FxDirector.p("fx_starflare", at, 0xFFF4D6, 3.8f * s);
            FxDirector.p("fx_lensflare", at, 0xD86BFF, 2.2f * s);
            FxDirector.p("fx_nova", at, 0xFFFFFF, 1.5f * s);
            FxDirector.p("fx_burst", at, 0x8A55FF, 1.3f * s);
            // pillar adds 1.5 × scale to the given point, so lowering it by 1.0 at scale 1.2 (s =
            // 1) centres the pillar 0.8 above at instead of 1.8.
            pillar(at.method_1031(0, -1.0, 0), 0x8A55FF, 1.2f * s);
            hold(FxDirector.p("fx_ring", at.method_1031(0, -0.3, 0), 0x8A55FF, 2.0f * s));
            FxDirector.p("fx_sparks", at, 0xD86BFF, 1.7f * s);
            FxDirector.spray("star", at, 40, 0.9 * s, 0.87f, 0x8A55FF, 0xFFF4D6, 1.4f);
            CameraShake.hit(at, 0.8f, 40);
            play(at, class_3417.field_38830, 2.0f, 0.8f);
            play(at, class_3417.field_15152, 2.2f, 0.6f);
        });
        FxDirector.later(11, () ->
                hold(FxDirector.p("fx_ring", at.method_1031(0, -0.25, 0), 0xD86BFF, 2.8f * s)));
        FxDirector.later(14, () ->
                FxDirector.scatter("twinkle", at, 24, 4.0 * s, 0x8A55FF, 1.0f, 40));
    }

    // ---- mark: a small star flare with twinkles ----
    private static void mark(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xFFC95A, 0.9f * s);
        FxDirector.scatter("twinkle", at, 5, 0.9, 0xFFF4D6, 0.7f, 20);
    }

    // ---- mark pop: the mark bursts into a starburst ----
    private static void markPop(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, 0xFFF4D6, 1.6f * s);
        FxDirector.p("fx_lensflare", at, 0xFFC95A, 0.5f * s);
        FxDirector.p("fx_burst", at, 0xFFC95A, 0.45f * s);
        FxDirector.p("fx_sparks", at, 0xFFC95A, 0.8f * s);
        FxDirector.spray("star", at, 12, 0.4, 0.85f, 0xFFC95A, 0xFFF4D6, 1.0f);
        CameraShake.hit(at, 0.12f, 10);
        play(at, class_3417.field_26942, 1.0f, 1.4f);
    }

    // ---- helpers ----
    private static SpecParticle hold(SpecParticle sp) { return sp != null ? sp.hold() : null; }

    private static void pillar(class_243 ground, int rgb, float scale) {
        // The particle is raised by 1.5 × scale, so the offset grows with size: scale 0.55 gives
        // 0.825, scale 1.5 gives 2.25.
        hold(FxDirector.p("fx_pillar", ground.method_1031(0, 1.5 * scale, 0), rgb, scale));
    }

    private static void crack(String name, class_243 at, int rgb, float scale, int life) {
        // Cracks are raised 0.04 above the point. The hold, lay and life chain only runs when a
        // particle was actually created.
        SpecParticle sp = FxDirector.p(name, at.method_1031(0, 0.04, 0), rgb, scale);
        if (sp != null) sp.hold().lay().life(life);
    }

    private static void debris(class_243 at, int n, double speed, float scale) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            double a = r.method_43058() * Math.PI * 2.0;
            // Each chunk gets a random heading. Its horizontal speed is speed times (0.3 plus 0.5
            // times a draw), and its upward speed is speed times (0.6 plus 0.6 times another
            // draw), so the chunks fan out unevenly.
            double out = speed * (0.3 + 0.5 * r.method_43058());
            class_243 v = new class_243(Math.cos(a) * out, speed * (0.6 + 0.6 * r.method_43058()), Math.sin(a) * out);
            // Every third chunk (i = 0, 3, 6 …) takes the darker colour. All of them start 0.2
            // above at.
            SpecParticle sp = FxDirector.p("rock_debris", at.method_1031(0, 0.2, 0), v,
                    (i % 3 == 0) ? 0x4A2C7A : 0x5A4A6E, scale * (0.6f + 0.6f * r.method_43057()));
            if (sp != null) sp.gravity(1.1f).drag(0.98f).life(26 + r.method_43048(12));
        }
    }

    private static void smokeRing(class_243 at, int n, double speed, float scale) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            // Puff i sits in its own 1/n slice of the circle, pushed forward by up to half a slice
            // times the draw. This spreads puffs evenly around the ring without a rigid pattern.
            double a = ((i + r.method_43058() * 0.5) / n) * Math.PI * 2.0;
            // The outward speed is speed × 0.08, so speed 2.4 gives 0.192, with a small upward
            // drift of 0.02 plus up to 0.02 scaled by the draw.
            class_243 v = new class_243(Math.cos(a) * speed * 0.08, 0.02 + r.method_43058() * 0.02, Math.sin(a) * speed * 0.08);
            SpecParticle sp = FxDirector.p("fx_smoke", at, v, 0x4A2C7A, scale * (0.8f + 0.4f * r.method_43057()));
            if (sp != null) sp.drag(0.93f);
        }
    }

    // stars placed on a ring around at that spiral in toward it over their life
    private static void swirl(class_243 at, int n, double rad, int ticks, int rgb, float scale) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < n; i++) {
            double a = r.method_43058() * Math.PI * 2.0;
            // The start radius is rad times (0.7 plus 0.3 times a draw), with a small random
            // vertical offset, so the stars begin on a rough ring rather than a perfect circle.
            double d = rad * (0.7 + 0.3 * r.method_43058());
            class_243 o = new class_243(Math.cos(a) * d, r.method_43059() * 0.35, Math.sin(a) * d);
            SpecParticle sp = FxDirector.p("star", at.method_1019(o), rgb,
                    scale * (0.7f + 0.5f * r.method_43057()));
            // The vortex rate is 1.2π divided by ticks, so rate times life always totals 1.2π. The
            // amount of turning during the infall is the same whatever duration is passed.
            if (sp != null) sp.life(ticks).vortex(at, (float) (Math.PI * 1.2 / ticks));
        }
    }

    private static void play(class_243 at, class_3414 sound, float vol, float pitch) {
        class_310 mc = class_310.method_1551();
        // Sounds are dropped silently when no world is loaded; otherwise they play at the given
        // coordinates in the class_3419.field_15248 category.
        if (mc.field_1687 != null) {
            mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, sound,
                    class_3419.field_15248, vol, pitch, false);
        }
    }
}
