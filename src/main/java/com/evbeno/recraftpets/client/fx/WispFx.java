/*
 * Builds the Spirit Wisp's client-side particle, camera and sound effects as named recipes that
 * register binds through FxDirector.recipe, each taking the (o, d, c, s) arguments. The one-shot
 * recipes spawn particles around o, often with a later burst at o plus d scheduled through
 * FxDirector.later. The tick-style recipes (soulOrbit, haunt, passeur) read a count or height from
 * d's field_1351 and an entity id from its field_1352. They hand that id to follow, which looks
 * the entity up again on each scheduled tick so the effect tracks where it is at that moment.
 * Every FxDirector.p result is null-checked before it is configured.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Effect recipes for the Spirit Wisp. */
final class WispFx {
    /**
     * Holds only static recipes, so no instance is ever created.
     */
    private WispFx() {
    }

    // Palette, palest to deepest.
    static final int PALE = 0xEFFFFA, SOUL = 0xCFFFF0, TEAL = 0x5FE3D2, CYAN = 0x3FC8E8, DEEP = 0x1E6E78;

    /**
     * Each id maps to one method below; any string passed here must match the id used when the
     * effect is triggered.
     */
    static void register() {
        FxDirector.recipe("wisp_windup", WispFx::windup);
        FxDirector.recipe("wisp_soul_hit", WispFx::soulHit);
        FxDirector.recipe("wisp_beacon", WispFx::beacon);
        FxDirector.recipe("wisp_beacon_pulse", WispFx::beaconPulse);
        FxDirector.recipe("wisp_revive", WispFx::revive);
        FxDirector.recipe("wisp_harvest", WispFx::harvest);
        FxDirector.recipe("wisp_soul_orbit", WispFx::soulOrbit);
        FxDirector.recipe("wisp_follet", WispFx::follet);
        FxDirector.recipe("wisp_haunt", WispFx::haunt);
        FxDirector.recipe("wisp_lien", WispFx::lien);
        FxDirector.recipe("wisp_veil", WispFx::veil);
        FxDirector.recipe("wisp_pyre", WispFx::pyre);
        FxDirector.recipe("wisp_passeur_start", WispFx::passeurStart);
        FxDirector.recipe("wisp_passeur", WispFx::passeur);
        FxDirector.recipe("wisp_spirit_strike", WispFx::spiritStrike);
    }

    /**
     * Windup: a teal halo held for 12 ticks, a flare and an inhaling swirl of soul wisps, with all
     * sizes scaled by s.
     */
    private static void windup(class_243 o, class_243 d, int c, float s) {
        SpecParticle h = FxDirector.p("fx_halo", o, TEAL, 0.7f * s);
        if (h != null) h.hold().life(12);
        FxDirector.p("fx_starflare", o, SOUL, 0.7f * s);
        FxDirector.inhale("soul_wisp", o, 12, 1.8 * s, 12, SOUL, 1f);
        BlastKit.playVar(o, class_3417.field_21949, 1f, 0.6f);
        BlastKit.playVar(o, class_3417.field_26980, 0.6f, 0.6f);
    }

    /** Soul-flame touch with a few wisps streaking along the hit direction. */
    private static void soulHit(class_243 o, class_243 d, int c, float s) {
        SpecParticle f = FxDirector.p("fxa_soulflame", o.method_1031(0, -0.3, 0), TEAL, 0.45f * s);
        if (f != null) f.hold().life(12);
        SpecParticle b = FxDirector.p("fx_burst", o, SOUL, 0.3f * s);
        if (b != null) b.hold().life(6);
        // Skips the streaks when d is null or its method_1027 is at most 1e-3, so the division by
        // len below never divides by zero or a near-zero value.
        if (d != null && d.method_1027() > 1e-3) {
            double len = d.method_1033();
            // Scaling by 0.35/len gives each streak a speed of 0.35 per tick whatever the length
            // of d.
            class_243 v = d.method_1021(0.35 / len);
            for (int i = 0; i < 3; i++) {
                class_243 p = o.method_1031(FxDirector.rnd().method_43059() * 0.2, FxDirector.rnd().method_43059() * 0.2, FxDirector.rnd().method_43059() * 0.2);
                SpecParticle m = FxDirector.p("soul_wisp", p, v, i == 0 ? PALE : SOUL, 1.1f);
                // Life is len/0.35, floored at 4 ticks, so the streak lasts long enough to travel
                // about len at that speed. For example, len 2.1 gives 6 ticks, and len 0.7 gives
                // 2, raised to 4.
                if (m != null) m.drag(1f).gravity(0).life((int) Math.max(4, len / 0.35));
            }
        }
        CameraShake.hit(o, 0.03f, 8);
        BlastKit.playVar(o, class_3417.field_15013, 0.4f, 1.7f);
    }

    /** Spirit beacon totem: soul-flame pillar, rings, wisp spray and a delayed smoke ring. */
    private static void beacon(class_243 o, class_243 d, int c, float s) {
        class_243 ground = o.method_1031(0, 0.05, 0);
        class_243 c1 = o.method_1031(0, 0.8, 0);
        BlastKit.hold(FxDirector.p("fxa_soulflame", o.method_1031(0, 1.6480000000000001 * s, 0), TEAL, 1.6f * s));
        BlastKit.hold(FxDirector.p("fx_burst", c1, SOUL, 1f * s));
        FxDirector.p("fx_starflare", c1, PALE, 1.8f * s);
        BlastKit.pillar(o, TEAL, 0.6f * s);
        BlastKit.crack("soul_totem_aura", ground.method_1031(0, 0.02, 0), TEAL, 2.4f * s, 200);
        BlastKit.disc("fx_ring", ground, CYAN, 2.0f * s, 0);
        FxDirector.spray("soul_wisp", c1, 16, 0.35 * s, 0.88f, SOUL, TEAL, 1.2f);
        CameraShake.hit(o, 0.30f * s, 20);
        ScreenFlash.flash(o, 0xBFFFF0, 0.12f * s, 14, 5);
        BlastKit.play(o, class_3417.field_15152, 0.8f, 0.8f);
        BlastKit.play(o, class_3417.field_14970, 1.0f, 0.5f);
        BlastKit.playVar(o, class_3417.field_21949, 1.2f, 0.6f);
        // The smoke ring starts 3 ticks after the initial burst, reusing the captured ground
        // point.
        FxDirector.later(3, () -> BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 8, 0.6 * s, 1.0f * s, DEEP));
    }

    /** Cheap recurring ground aura. */
    private static void beaconPulse(class_243 o, class_243 d, int c, float s) {
        class_243 ground = o.method_1031(0, -0.45, 0);
        BlastKit.disc("fx_ring", ground, TEAL, 2.4f * s, 0);
        SpecParticle f = FxDirector.p("fxa_soulflame", ground.method_1031(0, 1.03, 0), CYAN, 1.0f);
        if (f != null) f.hold().life(12);
        BlastKit.circle("soul_wisp", ground.method_1031(0, 0.3, 0), 10, 5.5 * s, SOUL, 1f);
        FxDirector.scatter("soul_wisp", o, 3, 1.0, PALE, 1f, 30);
        BlastKit.playVar(o, class_3417.field_21949, 0.4f, 0.6f);
    }

    /** Revive burst: pillar, flares and a wisp swirl. */
    private static void revive(class_243 o, class_243 d, int c, float s) {
        class_243 c2 = o.method_1031(0, 1.0, 0);
        BlastKit.pillar(o, SOUL, 0.7f);
        BlastKit.hold(FxDirector.p("fxa_soulflame", o.method_1031(0, 1.6, 0), TEAL, 1.5f));
        FxDirector.p("fx_starflare", c2, PALE, 2.4f);
        FxDirector.p("fx_lensflare", c2, SOUL, 1f);
        BlastKit.disc("fx_ring", o.method_1031(0, 0.05, 0), CYAN, 1.8f, 0);
        BlastKit.swirl("soul_wisp", c2, 18, 1.4, 30, SOUL, 1.2f);
        CameraShake.hit(o, 0.2f, 12);
        ScreenFlash.flash(o, SOUL, 0.2f, 10, 8);
        BlastKit.play(o, class_3417.field_14703, 1.0f, 1.4f);
    }

    // ---- context helpers -------------------------------------------------------------------------
    /** Only add the louder layers above this scale threshold. */
    private static boolean loud(float s) { return s > 0.05f; }
    /**
     * A zero colour means none was supplied and falls back. As a result, pure black (0x000000) can
     * never be requested through c.
     */
    private static int tint(int rgb, int fallback) { return rgb == 0 ? fallback : rgb; }

    /** Drive an effect at the pet's CURRENT live position each tick for {@code ticks} ticks. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        // Schedules one callback per tick at delays 0 through ticks-1, and each callback passes
        // its own tick index to step.
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // The world or the entity can be gone by the time a delayed callback runs. Such
                // ticks are skipped: when field_1687 is null, when method_8469 finds no entity for
                // the id, or when method_5805 is false.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) step.accept(e, tt);
            });
        }
    }

    /** One particle-tick of an orbit ring locked to the pet. */
    private static void orbit(class_1297 e, int n, double rad, double height, double speed, int rgb, float scale) {
        // The base angle comes from method_8510 of the entity's level times speed, so successive
        // calls advance the ring without keeping any state of their own.
        double base = e.method_37908().method_8510() * speed;
        class_243 h = e.method_19538().method_1031(0, height, 0);
        for (int i = 0; i < n; i++) {
            // Members are spaced evenly by 2π/n; for example, n = 4 puts them 90° apart. Each one
            // also bobs vertically by up to 0.15 with its own phase offset i*1.7.
            double a = base + i * Math.PI * 2.0 / n;
            SpecParticle sp = BlastKit.hold(FxDirector.p("fxwisp_soul", h.method_1031(Math.cos(a) * rad, Math.sin(base * 1.3 + i * 1.7) * 0.15, Math.sin(a) * rad), rgb, scale));
            // Each ring particle lives 3 ticks, which covers the two-tick gap between orbit calls
            // in soulOrbit and passeur.
            if (sp != null) sp.life(3);
        }
    }

    /** Harvest dip: a soft burst at the source body, then a soul wisp arcs from the source to
     *  the end point and flares there. */
    private static void harvest(class_243 o, class_243 d, int c, float s) {
        // The arcing soul uses c as its colour when c is nonzero; otherwise it uses SOUL.
        final int col = tint(c, SOUL);
        SpecParticle b = FxDirector.p("fxwisp_burst", o, TEAL, 0.5f * s);
        if (b != null) b.hold();
        FxDirector.spray("soul_wisp", o, 5, 0.12, 0.86f, SOUL, TEAL, 0.9f);
        // When d is null, the source burst and spray still play but the arc and the end flare do
        // not.
        if (d == null) return;
        final class_243 rise = o.method_1031(0, 0.6, 0), d2 = d.method_1023(0, 0.6, 0);
        SpecParticle soul = FxDirector.p("fxwisp_soul", o, new class_243(0, 0.15, 0), col, 1.0f * s);
        if (soul != null) soul.drag(0.7f).gravity(0).life(5);
        // The arc runs as 8 steps at delays 4 to 11, at fractions k = 0, 1/8 up to 7/8 along d2
        // from rise. It is lifted by sin(kπ)*0.6, which peaks at 0.6 when k = 0.5.
        for (int t = 0; t < 8; t++) {
            final int tt = t;
            FxDirector.later(4 + t, () -> {
                class_243 p = rise.method_1019(d2.method_1021(tt / 8.0)).method_1031(0, Math.sin(tt / 8.0 * Math.PI) * 0.6, 0);
                SpecParticle sp = FxDirector.p("fxwisp_soul", p, col, 1.0f * s);
                if (sp != null) sp.hold().life(2);
                // A trail mote is added only on even steps, so 4 of the 8 steps leave one.
                if (tt % 2 == 0) {
                    SpecParticle tr = FxDirector.p("soul_wisp", p, new class_243(0, 0.01, 0), TEAL, 0.7f);
                    if (tr != null) tr.life(8);
                }
            });
        }
        final class_243 home = o.method_1019(d);
        // The end flare fires at tick 12, one tick after the last arc step at tick 11.
        FxDirector.later(12, () -> {
            SpecParticle f = FxDirector.p("fx_starflare", home, PALE, 0.5f);
            if (f != null) f.life(5);
            BlastKit.playVar(home, class_3417.field_26980, 0.5f, 1.6f);
        });
        BlastKit.playVar(o, class_3417.field_23060, 0.9f, 1.1f);
    }

    /** Carry tick — a ring of 1..6 soul wisps orbits the pet, brighter as the count rises. */
    private static void soulOrbit(class_243 o, class_243 d, int c, float s) {
        if (d == null) return; // d.y = orbit count, d.z = entity id
        // The orbit count is clamped to 1..6, so a y of 0 gives 1 and a y of 9 gives 6.
        int n = Math.max(1, Math.min(6, (int) d.field_1351));
        // The colour brightens with the count: 1 to 3 gives TEAL, 4 or 5 gives SOUL, and 6 gives
        // PALE.
        int col = n >= 6 ? PALE : n >= 4 ? SOUL : TEAL;
        follow((int) d.field_1352, 20, (e, t) -> {
            // Draws the ring only on even ticks, which makes 10 orbit draws over the 20 followed
            // ticks.
            if (t % 2 != 0) return;
            orbit(e, n, 0.75, e.method_17682() * 0.75, 0.11, col, 0.75f);
        });
        // At very small scales, only the followed ring is kept; the inhale and the sound are
        // skipped.
        if (!loud(s)) return;
        FxDirector.inhale("soul_wisp", o.method_1031(0, 1.2, 0), 6, 1.1, 10, SOUL, 0.8f);
        // Pitch rises with the count, from 0.92 at n = 1 to 1.52 at n = 6.
        BlastKit.play(o, class_3417.field_26980, 0.8f, 0.8f + 0.12f * n);
    }

    /** Follet move — a wisp flies to the target along a weaving arc, then bursts on impact. */
    private static void follet(class_243 o, class_243 d, int c, float s) {
        if (d == null) return;
        // For example, a method_1033 value of 7 gives 3 + 5 = 8 ticks, while 20 gives 17, which is
        // clamped to 10.
        int ticks = Math.max(3, Math.min(10, 3 + (int) (d.method_1033() / 1.4))); // flight time grows with distance
        class_243 side = d.method_1036(new class_243(0, 1, 0));
        // When the side vector's method_1027 is under 1e-6, it falls back to (1, 0, 0) instead of
        // being passed to method_1029.
        side = side.method_1027() < 1e-6 ? new class_243(1, 0, 0) : side.method_1029();
        final class_243 sd = side;
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                double k = tt / (double) ticks;
                // The path sways sideways through one full sine wave of amplitude 0.35 and rises
                // in a single hump of 0.4. At k = 0.25 it is 0.35 to the side; at k = 0.5 it is
                // back on the line and 0.4 up.
                class_243 p = o.method_1019(d.method_1021(k)).method_1019(sd.method_1021(Math.sin(k * Math.PI * 2) * 0.35)).method_1031(0, Math.sin(k * Math.PI) * 0.4, 0);
                SpecParticle f = FxDirector.p("fxwisp_flame", p, TEAL, 0.55f * s);
                if (f != null) f.hold().life(2);
                SpecParticle m = FxDirector.p("soul_wisp", p, new class_243(0, 0.015, 0), SOUL, 0.7f);
                if (m != null) m.life(10);
            });
        }
        final class_243 to = o.method_1019(d);
        // The impact burst is scheduled at the delay equal to ticks, one tick after the last
        // flight step.
        FxDirector.later(ticks, () -> {
            BlastKit.hold(FxDirector.p("fxwisp_burst", to, TEAL, 0.45f * s));
            FxDirector.spray("soul_wisp", to, 5, 0.16, 0.86f, PALE, TEAL, 0.8f);
            BlastKit.playVar(to, class_3417.field_15013, 0.5f, 1.8f);
        });
        BlastKit.playVar(o, class_3417.field_21950, 0.8f, 1.4f);
        BlastKit.playVar(o, class_3417.field_26980, 0.4f, 1.9f);
    }

    /** Haunt (cast) — a mark hovering above the target, with soul flames at its feet. */
    private static void haunt(class_243 o, class_243 d, int c, float s) {
        if (d == null) return;
        // The flare height is floored at 0.6 above o, so a missing or low y still places it above
        // the caster's point.
        double h = Math.max(0.6, d.field_1351);
        follow((int) d.field_1352, 20, (e, t) -> {
            // Over 20 ticks, the mark is refreshed 7 times (every third tick, each living 4
            // ticks), and the foot flames appear 4 times (every sixth tick).
            if (t % 3 != 0) return;
            SpecParticle eye = FxDirector.p("fxwisp_mark", e.method_19538().method_1031(0, e.method_17682() + 0.55, 0), TEAL, 0.55f);
            if (eye != null) eye.hold().life(4);
            if (t % 6 == 0) { // flickering soul flames at the haunted one's feet
                double w = e.method_17681() * 0.5;
                class_243 p = e.method_19538().method_1031(FxDirector.rnd().method_43059() * w, 0.2, FxDirector.rnd().method_43059() * w);
                SpecParticle f = FxDirector.p("fxwisp_flame", p, CYAN, 0.35f);
                if (f != null) f.life(10);
            }
        });
        // The followed mark and flames run whatever the scale; only the one-shot flare, inhale and
        // sounds are gated.
        if (!loud(s)) return;
        class_243 top = o.method_1031(0, h + 0.55, 0);
        SpecParticle g = FxDirector.p("fx_starflare", top, PALE, 0.6f);
        if (g != null) g.life(6);
        FxDirector.inhale("soul_wisp", top, 6, 0.9, 8, TEAL, 0.8f);
        BlastKit.playVar(o, class_3417.field_23060, 0.8f, 1.5f);
        BlastKit.playVar(o, class_3417.field_43154, 0.5f, 1.8f);
    }

    /** Lien — a thread of wisps from the caster to the target, with a halo at the target. */
    private static void lien(class_243 o, class_243 d, int c, float s) {
        if (d == null) return;
        class_243 to = o.method_1019(d);
        BlastKit.line("soul_wisp", o, to, 0.5, SOUL, 0.7f, 10);
        SpecParticle h = FxDirector.p("fx_halo", to, TEAL, 0.5f);
        if (h != null) h.life(6);
        BlastKit.playVar(to, class_3417.field_26980, 0.4f, 1.4f);
    }

    /** Veil — a burst and halo, with a quieter phase variant. */
    private static void veil(class_243 o, class_243 d, int c, float s) {
        BlastKit.hold(FxDirector.p("fxwisp_burst", o, SOUL, 0.7f * s));
        SpecParticle h = FxDirector.p("fx_halo", o, TEAL, 0.9f * s);
        if (h != null) h.life(8);
        FxDirector.spray("soul_wisp", o, 8, 0.2, 0.85f, PALE, TEAL, 0.9f);
        boolean phase = d != null && d.field_1351 < 0; // negative y selects the phase variant
        // The phase variant returns early, so it plays its own swirl and sound with no camera
        // shake.
        if (phase) {
            BlastKit.swirl("fxwisp_soul", o, 4, 0.7, 10, SOUL, 0.6f);
            BlastKit.playVar(o, class_3417.field_14869, 0.7f, 1.6f);
            return;
        }
        CameraShake.hit(o, 0.05f, 8);
        BlastKit.play(o, class_3417.field_23060, 1.0f, 0.9f);
        BlastKit.playVar(o, class_3417.field_26979, 0.6f, 1.3f);
    }

    /**
     * Pyre: n soul motes start on a ring and converge on a point above o. Eight ticks later a
     * flame, burst, pillar and ground wave erupt, sized by k.
     */
    private static void pyre(class_243 o, class_243 d, int c, float s) {
        // The count comes from d's field_1352, clamped to 1..6, and defaults to 3 when d is null.
        // k = 0.8 + 0.08n, so n = 3 gives 1.04 and n = 6 gives 1.28.
        int n = d != null ? Math.max(1, Math.min(6, (int) d.field_1352)) : 3;
        float k = 0.8f + 0.08f * n;
        class_243 ground = o.method_1031(0, 0.05, 0);
        SpecParticle seal = FxDirector.p("fxwisp_seal", ground, TEAL, 5.5f * s);
        if (seal != null) seal.hold();
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            // Motes start at radius 2.5 and height 4.0, spaced 2π/n apart around o.
            class_243 from = o.method_1031(Math.cos(a) * 2.5, 4.0, Math.sin(a) * 2.5);
            // The velocity is one eighth of the gap to the point 1.0 above o, matching the 8-tick
            // life and the eruption scheduled at delay 8.
            class_243 v = o.method_1031(0, 1.0, 0).method_1020(from).method_1021(0.125);
            SpecParticle sp = FxDirector.p("fxwisp_soul", from, v, PALE, 1.2f);
            if (sp != null) sp.drag(1f).gravity(0).life(8);
        }
        FxDirector.later(8, () -> {
            BlastKit.hold(FxDirector.p("fxwisp_flame", o.method_1031(0, 1.6 * k, 0), TEAL, 2.2f * k));
            BlastKit.hold(FxDirector.p("fxwisp_burst", o.method_1031(0, 1.0, 0), SOUL, 2.2f * k));
            FxDirector.p("fx_starflare", o.method_1031(0, 1.2, 0), PALE, 2.0f * k);
            BlastKit.pillar(o, SOUL, 0.5f * k);
            BlastKit.groundWave("soul_wisp", ground, 20, 0.45, TEAL, 1.1f, 0.88f);
            FxDirector.spray("fxwisp_soul", o.method_1031(0, 1.2, 0), n + 3, 0.3, 0.86f, SOUL, PALE, 0.8f);
            CameraShake.hit(o, 0.25f * k, 18);
            ScreenFlash.flash(o, 0xBFFFF0, 0.1f * k, 14, 5);
            BlastKit.play(o, class_3417.field_15152, 0.7f, 1.1f);
            BlastKit.play(o, class_3417.field_23060, 1.6f, 0.6f);
            BlastKit.playVar(o, class_3417.field_14970, 0.9f, 0.6f);
        });
        // The smoke ring follows at tick 11, three ticks after the eruption, and is not scaled by
        // s or k.
        FxDirector.later(11, () -> BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 10, 0.55, 1.0f, DEEP));
        BlastKit.playVar(o, class_3417.field_14703, 0.6f, 1.8f);
    }

    /**
     * Passeur start: a seal, a swirl and an inhale build up, then a pillar, burst, ring, shake and
     * flash land 14 ticks later.
     */
    private static void passeurStart(class_243 o, class_243 d, int c, float s) {
        class_243 c2 = o.method_1031(0, 1.0, 0);
        SpecParticle seal = FxDirector.p("fxwisp_seal", o.method_1031(0, 0.05, 0), SOUL, 4.0f);
        if (seal != null) seal.hold();
        BlastKit.swirl("fxwisp_soul", c2, 6, 1.6, 14, PALE, 0.9f);
        FxDirector.inhale("soul_wisp", c2, 16, 2.4, 14, SOUL, 1f);
        FxDirector.later(14, () -> {
            BlastKit.pillar(o, SOUL, 0.7f);
            BlastKit.hold(FxDirector.p("fxwisp_burst", c2, PALE, 2.0f));
            FxDirector.p("fx_lensflare", c2, SOUL, 1f);
            BlastKit.disc("fx_ring", o.method_1031(0, 0.05, 0), TEAL, 2.2f, 0);
            CameraShake.hit(o, 0.25f, 16);
            ScreenFlash.flash(o, SOUL, 0.18f, 12, 8);
            BlastKit.play(o, class_3417.field_19167, 1.0f, 0.7f);
            BlastKit.play(o, class_3417.field_23060, 1.6f, 0.5f);
        });
        BlastKit.play(o, class_3417.field_14891, 1.0f, 0.6f);
    }

    /** Passeur tick — a wide wisp orbit with a flame above the pet and a mark beneath. */
    private static void passeur(class_243 o, class_243 d, int c, float s) {
        if (d == null) return; // y = orbit count, z = entity id
        // Same clamp as soulOrbit. Over 20 ticks this draws 10 orbits, 5 flames (every fourth
        // tick) and 2 ground marks (ticks 0 and 10).
        int n = Math.max(1, Math.min(6, (int) d.field_1351));
        follow((int) d.field_1352, 20, (e, t) -> {
            if (t % 2 != 0) return;
            orbit(e, n, 1.5, e.method_17682() * 0.6, 0.14, PALE, 1f);
            if (t % 4 == 0) {
                SpecParticle l = FxDirector.p("fxwisp_flame", e.method_19538().method_1031(0, e.method_17682() + 0.5, 0), TEAL, 0.6f);
                if (l != null) l.hold().life(5);
            }
            if (t % 10 == 0) {
                SpecParticle m = FxDirector.p("fxwisp_mark", e.method_19538().method_1031(0, 0.05, 0), DEEP, 1.6f);
                if (m != null) m.lay().life(10);
            }
        });
        BlastKit.playVar(o, class_3417.field_21950, 0.3f, 0.6f);
    }

    /** Spirit Strike — a soul bolt flies to the target along a wisp line and bursts on arrival. */
    private static void spiritStrike(class_243 o, class_243 d, int c, float s) {
        if (d == null) return;
        // A quarter of d per tick, with a 4-tick life, matches the arrival burst scheduled at
        // delay 4.
        class_243 v = d.method_1021(0.25);
        SpecParticle sp = FxDirector.p("fxwisp_soul", o, v, PALE, 1.1f * s);
        if (sp != null) sp.drag(1f).gravity(0).life(4);
        BlastKit.line("soul_wisp", o, o.method_1019(d), 0.6, TEAL, 0.6f, 8);
        final class_243 to = o.method_1019(d);
        FxDirector.later(4, () -> {
            BlastKit.hold(FxDirector.p("fxwisp_burst", to, SOUL, 0.5f));
            FxDirector.spray("soul_wisp", to, 4, 0.15, 0.86f, PALE, TEAL, 0.7f);
            BlastKit.playVar(to, class_3417.field_14729, 0.5f, 1.6f);
        });
        BlastKit.playVar(o, class_3417.field_15238, 0.5f, 1.5f);
    }
}
