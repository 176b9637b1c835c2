/*
 * Defines the kitsune's client-side particle, camera and sound effects as static methods that
 * share one (at, dir, rgb, s) shape and are bound to string names through FxDirector.recipe in
 * register. Each effect is built from FxDirector and BlastKit primitives, with CameraShake and
 * ScreenFlash added to the larger ones, and FxDirector.later delays in ticks stage the later
 * beats. Several effects use dir as packed arguments rather than a direction, reading an entity id
 * from its x and a count from its y. Those entity effects go through follow, which looks the
 * entity up again on every scheduled tick. An rgb of 0 keeps the default palette, while other
 * values go through main, deep and core.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * Kitsune particle and sound effects, registered as {@link FxDirector} recipes.
 * Most effects scale with the {@code s} argument.
 */
final class KitsuneFx {
    private KitsuneFx() {
    }

    // --- palette ----------------------------------------------------------
    static final int IVORY = 0xFFF6EA;
    /**
     * Many effects pass these palette constants directly, so those parts keep their colour
     * whatever rgb is given. FLAME, CRIMSON and IVORY also serve as the rgb == 0 defaults in main,
     * deep and core.
     */
    static final int GOLD = 0xFFD27A;
    static final int FLAME = 0xFFA850;
    static final int EMBER = 0xFF6A2A;
    static final int CRIMSON = 0xE0304A;
    static final int SPIRIT = 0x9A7CFF;

    static void register() {
        // Binds twenty names, one method each, grouped as dash and summon, ruse and combat, tails,
        // and mirage and ritual effects.
        FxDirector.recipe("kitsune_dash_cast", KitsuneFx::dashCast);
        FxDirector.recipe("kitsune_trail", KitsuneFx::trail);
        FxDirector.recipe("kitsune_dash_end", KitsuneFx::dashEnd);
        FxDirector.recipe("kitsune_summon", KitsuneFx::summon);
        FxDirector.recipe("kitsune_fox_spawn", KitsuneFx::foxSpawn);

        FxDirector.recipe("kitsune_ruse", KitsuneFx::ruse);
        FxDirector.recipe("kitsune_bolt", KitsuneFx::bolt);
        FxDirector.recipe("kitsune_flame", KitsuneFx::flame);
        FxDirector.recipe("kitsune_ignite", KitsuneFx::ignite);
        FxDirector.recipe("kitsune_possess", KitsuneFx::possess);

        FxDirector.recipe("kitsune_tails", KitsuneFx::tails);
        FxDirector.recipe("kitsune_tail_gain", KitsuneFx::tailGain);
        FxDirector.recipe("kitsune_hoshi", KitsuneFx::hoshi);
        FxDirector.recipe("kitsune_tenko", KitsuneFx::tenko);

        FxDirector.recipe("kitsune_mirage", KitsuneFx::mirage);
        FxDirector.recipe("kitsune_mirage_burst", KitsuneFx::mirageBurst);
        FxDirector.recipe("kitsune_dance", KitsuneFx::dance);
        FxDirector.recipe("kitsune_inari", KitsuneFx::inari);
        FxDirector.recipe("kitsune_yomeiri", KitsuneFx::yomeiri);
        FxDirector.recipe("kitsune_raindrop", KitsuneFx::raindrop);
    }

    /** Dash launch. at = launch point, dir = forward direction (defaults to +Z). */
    private static void dashCast(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir makes the dash face +Z; otherwise the result of BlastKit.flat(dir) is used,
        // and the cone below reverses it with method_1021(-1).
        class_243 d = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        BlastKit.hold(FxDirector.p("fx_burst", at, FLAME, 0.5f * s));
        FxDirector.p("fx_starflare", at, GOLD, 0.9f * s);
        BlastKit.disc("fx_ring", at.method_1023(0, 0.5, 0), EMBER, 0.8f * s, 0);
        // foxfire streaming behind the launch
        FxDirector.cone("fxk_foxfire", at, d.method_1021(-1), 12, 0.35, 0.60, 0.86f, FLAME, 1.2f);
        // The shake is fixed at 0.06, unlike the sizes above, which scale with s.
        CameraShake.hit(at, 0.06f, 10);
        BlastKit.play(at, class_3417.field_15013, 0.8f, 1.4f);
        BlastKit.playVar(at, class_3417.field_18265, 0.6f, 1.2f);
    }

    /** Per-tick foxfire trail while dashing. */
    private static void trail(class_243 at, class_243 dir, int rgb, float s) {
        // Three jittered puffs are added per tick, and only the first (i == 0) is CRIMSON. With a
        // life of 18 ticks, a steady dash keeps about 3 * 18 = 54 puffs alive at once when every p
        // call succeeds.
        for (int i = 0; i < 3; i++) {
            class_243 o = at.method_1031((FxDirector.rnd().method_43059()) * 0.25,
                    (FxDirector.rnd().method_43059()) * 0.2,
                    (FxDirector.rnd().method_43059()) * 0.25);
            SpecParticle f = FxDirector.p("fxk_foxfire", o, new class_243(0, 0.02, 0),
                    i == 0 ? CRIMSON : FLAME, 1.2f);
            // p can return null, so life is set only on a particle that was actually created; the
            // same guard recurs throughout.
            if (f != null) f.life(18);
        }
        // occasional guttering flame in the trail
        if (FxDirector.rnd().method_43048(3) == 0) {
            // Added only on ticks where rnd().method_43048(3) is 0, at 0.2 below at, held, with a
            // life of 10 ticks.
            SpecParticle t = FxDirector.p("fxa_soulflame", at.method_1031(0, -0.2, 0), FLAME, 0.4f);
            if (t != null) t.hold().life(10);
        }
    }

    /** Dash end burst, scaled by s. */
    private static void dashEnd(class_243 at, class_243 dir, int rgb, float s) {
        // Uses the same facing rule as dashCast: a null dir falls back to +Z.
        class_243 d = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        class_243 c = at.method_1031(0, 0.8, 0);
        BlastKit.hold(FxDirector.p("fxa_gale", c, FLAME, 1.3f * s));
        // The second gale is pushed 0.5 along the flattened facing and 0.25 above c, so it leans
        // toward the dash direction in CRIMSON at a smaller size.
        BlastKit.hold(FxDirector.p("fxa_gale", c.method_1019(d.method_1021(0.5)).method_1031(0, 0.25, 0), CRIMSON, 0.95f * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, EMBER, 0.8f * s));
        FxDirector.p("fx_starflare", c, GOLD, 1.4f * s);
        // The soulflame's height scales with s along with its size, so a larger dash end rises
        // proportionally higher.
        BlastKit.hold(FxDirector.p("fxa_soulflame", at.method_1031(0, 1.1330000000000002 * s, 0), FLAME, 1.1f * s));
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), EMBER, 1.2f * s, 0);
        // Unlike dashCast, this cone points along d itself, throwing foxfire forward past the
        // stopping point.
        FxDirector.cone("fxk_foxfire", c, d, 14, 0.5, 0.70, 0.86f, FLAME, 1.3f);
        FxDirector.spray("fxk_ember", c, 10, 0.35, 0.86f, GOLD, IVORY, 1);
        // Shake strength is 0.18 per unit of s, so s = 1.5 gives 0.27; the 16 stays fixed.
        CameraShake.hit(at, 0.18f * s, 16);
        BlastKit.play(at, class_3417.field_15152, 0.6f, 1.5f);
        BlastKit.play(at, class_3417.field_14706, 1.1f, 0.9f);
        BlastKit.playVar(at, class_3417.field_15013, 1.0f, 0.9f);
    }

    /** Summon mark at the caster — sigil, spirit ring and foxfire circle. */
    private static void summon(class_243 at, class_243 dir, int rgb, float s) {
        // The sigil sits a further 0.02 above ground, so the two flat pieces are not at the same
        // height.
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.crack("fxk_sigil", ground.method_1031(0, 0.02, 0), FLAME, 2.6f * s, 60);
        BlastKit.disc("fxk_foxring", ground, SPIRIT, 2.0f * s, 0);
        FxDirector.p("fx_starflare", at.method_1031(0, 1, 0), GOLD, 1.4f * s);
        // The radii follow s: the foxfire circle is 1.8 * s and the spirit swirl 1.6 * s, so s = 2
        // gives 3.6 and 3.2, while the counts stay at 16 and 10.
        BlastKit.circle("fxk_foxfire", ground.method_1031(0, 0.4, 0), 16, 1.8 * s, FLAME, 1.3f);
        BlastKit.swirl("fxk_spirit", at.method_1031(0, 0.8, 0), 10, 1.6 * s, 24, CRIMSON, 1);
        BlastKit.play(at, class_3417.field_14970, 0.8f, 0.7f);
        BlastKit.playVar(at, class_3417.field_18056, 1.0f, 0.8f);
    }

    /** Fox arrives — flame rises, foxfire sprays. */
    private static void foxSpawn(class_243 at, class_243 dir, int rgb, float s) {
        // The soulflame's height and size both scale with s; at s = 1 it sits 0.927 above at.
        BlastKit.hold(FxDirector.p("fxa_soulflame", at.method_1031(0, 0.927 * s, 0), FLAME, 0.9f * s));
        BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 0.5, 0), EMBER, 0.45f * s));
        FxDirector.spray("fxk_foxfire", at.method_1031(0, 0.5, 0), 8, 0.2, 0.86f, FLAME, CRIMSON, 1.1f);
        BlastKit.playVar(at, class_3417.field_15013, 0.5f, 1.8f);
    }

    /**
     * Returns FLAME when rgb is 0 and otherwise the caller's colour unchanged, so this is the only
     * helper that passes a custom rgb through.
     */
    private static int main(int rgb) {
        return rgb == 0 ? FLAME : rgb;
    }

    /**
     * Any non-zero rgb gives the fixed 0x3A5CFF rather than a tone derived from the given colour,
     * so two different custom colours share the same deep tone.
     */
    private static int deep(int rgb) {
        return rgb == 0 ? CRIMSON : 0x3A5CFF;
    }

    /**
     * Follows the same pattern: IVORY when rgb == 0, and otherwise the fixed 0xE4F4FF whatever rgb
     * holds.
     */
    private static int core(int rgb) {
        return rgb == 0 ? IVORY : 0xE4F4FF;
    }

    /** Re-polls the tracked entity each tick for animated follow effects. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // The client instance is fetched once, but its world field is read inside each callback,
        // when the callback runs rather than when it was scheduled.
        class_310 mc = class_310.method_1551();
        // Schedules one callback per tick at delays 0 to ticks - 1, so ticks = 20 gives twenty
        // callbacks in which step sees tt from 0 to 19.
        for (int t = 0; t < ticks; t++) {
            // t is copied into tt because a lambda can capture only effectively final locals.
            int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                // The entity is fetched by id each time rather than captured, so a step uses that
                // tick's position. A null result or a false method_5805 skips only that tick, and
                // later ticks try again.
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    /** Ruse — small sigil and foxfire swirl. */
    private static void ruse(class_243 at, class_243 dir, int rgb, float s) {
        // Ruse ignores s, so every size here is fixed; main and core let a custom rgb recolour it.
        BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), main(rgb), 1.4f, 30);
        BlastKit.swirl("fxk_foxfire", at.method_1031(0, 0.9, 0), 8, 0.7, 18, main(rgb), 0.9f);
        FxDirector.p("fx_starflare", at.method_1031(0, 1.2, 0), core(rgb), 0.7f);
        BlastKit.playVar(at, class_3417.field_18063, 0.8f, 1.4f);
    }

    /** Bolt — a bent foxfire streak to the struck point. */
    private static void bolt(class_243 at, class_243 dir, int rgb, float s) {
        // dir = offset to the struck point; particles follow an arc bent to a random side
        class_243 to = at.method_1019(dir);
        // The count grows by 2.2 per unit of dir.method_1033(), with a floor of 4. A value of 5
        // gives 11 steps and 12 points, since the loop includes both ends.
        int steps = Math.max(4, (int) (dir.method_1033() * 2.2));
        // side is built from the flattened dir and the up vector through method_1036, then scaled
        // by +0.9 or -0.9 on a random boolean, so each bolt bows to one of two sides.
        class_243 side = BlastKit.flat(dir).method_1036(new class_243(0, 1, 0))
                .method_1021(FxDirector.rnd().method_43056() ? 0.9 : -0.9);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // bend = sin(t * PI) is 0 at both ends and 1 at t = 0.5, so the arc starts at at and
            // ends at to while bowing 0.9 sideways and 0.8 upward at its middle.
            double bend = Math.sin(t * Math.PI);
            class_243 q = at.method_1019(dir.method_1021(t))
                    .method_1019(side.method_1021(bend)).method_1031(0, bend * 0.8, 0);
            int fi = i;
            // Integer division releases two points per tick: with 11 steps the delays run 0,0,1,1
            // up to 5,5. Every third point takes the deep colour, and every even point adds a core
            // ember with a life of 5.
            FxDirector.later(i / 2, () -> {
                SpecParticle h = FxDirector.p("fxk_foxfire", q, new class_243(0, 0.015, 0),
                        fi % 3 == 0 ? deep(rgb) : main(rgb), 1.2f);
                if (h != null) h.life(10);
                if (fi % 2 == 0) {
                    SpecParticle c = FxDirector.p("fxk_ember", q, core(rgb), 0.5f);
                    if (c != null) c.life(5);
                }
            });
        }
        // With 11 steps the impact fires at 11 / 2 + 1 = 6, one tick after the last arc points at
        // delay 5.
        FxDirector.later(steps / 2 + 1, () -> {
            BlastKit.hold(FxDirector.p("fx_burst", to, main(rgb), 0.35f));
            FxDirector.spray("fxk_foxfire", to, 8, 0.2, 0.85f, main(rgb), deep(rgb), 1);
            FxDirector.spray("fxk_ember", to, 5, 0.25, 0.85f, GOLD, core(rgb), 0.8f);
            BlastKit.playVar(to, class_3417.field_15013, 0.35f, 1.9f);
        });
        // This sound plays at the origin right away, while the impact sound plays at to with the
        // delayed burst.
        BlastKit.playVar(at, class_3417.field_14970, 0.3f, 1.8f);
    }

    /** Flame — wisps circling above the entity; dir.x = entity id, dir.y = stack count. */
    private static void flame(class_243 at, class_243 dir, int rgb, float s) {
        // Here dir is not a direction: x carries the entity id and y the stack count, both
        // truncated by the int casts.
        int id = (int) dir.field_1352; // tracked entity id
        // Clamping to at least 1 also keeps the 2π / n spacing below from dividing by zero.
        final int n = Math.max(1, (int) dir.field_1351); // stacks
        // With s at or below 0.5 only the orbit is added. The spray count is 4 + n, so 7 at three
        // stacks; from four stacks the sound plays at pitch 1.6 + 0.05n, which is 1.8 at n = 4.
        if (s > 0.5f) {
            FxDirector.spray("fxk_foxfire", at, 4 + n, 0.12, 0.85f, main(rgb), deep(rgb), 0.9f);
            if (n >= 4) BlastKit.playVar(at, class_3417.field_15013, 0.25f, 1.6f + n * 0.05f);
        }
        follow(id, 20, (e, t) -> {
            // Only even ticks emit, so 10 of the 20 follow ticks draw wisps, each living 3 ticks.
            if (t % 2 != 0) return;
            // base turns a full circle every 40 counts of method_8510, so the ring's phase follows
            // that world counter rather than t.
            double base = (e.method_37908().method_8510() % 40) / 40.0 * Math.PI * 2;
            class_243 c = e.method_19538().method_1031(0, e.method_17682() + 0.25, 0);
            // The radius is 0.6 of method_17681, never below 0.35.
            double r = Math.max(0.35, e.method_17681() * 0.6);
            for (int i = 0; i < n; i++) {
                // The wisps are evenly spaced, 120 degrees apart when n = 3; the y term sin(2a +
                // base) * 0.08 adds a small bob.
                double a = base + i * Math.PI * 2 / n;
                // From four stacks the wisps switch to the deep colour; size grows 0.08 per stack,
                // giving 0.99 at n = 3.
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxk_wisp",
                        c.method_1031(Math.cos(a) * r, Math.sin(a * 2 + base) * 0.08, Math.sin(a) * r),
                        n >= 4 ? deep(rgb) : main(rgb), 0.75f + 0.08f * n));
                if (sp != null) sp.life(3);
            }
        });
    }

    /** Ignite — fire burst, soulflame, ring, embers. */
    private static void ignite(class_243 at, class_243 dir, int rgb, float s) {
        // Every size here scales with s, while the spray counts of 22 and 10 and the straight-up
        // cone stay fixed.
        BlastKit.hold(FxDirector.p("fx_burst", at, main(rgb), 0.8f * s));
        BlastKit.hold(FxDirector.p("fxa_soulflame", at.method_1031(0, 0.6, 0), main(rgb), 1.0f * s));
        FxDirector.p("fx_starflare", at, core(rgb), 1.3f * s);
        BlastKit.disc("fx_ring", at.method_1023(0, 0.8, 0), deep(rgb), 1.4f * s, 0);
        FxDirector.spray("fxk_foxfire", at, 22, 0.45, 0.85f, main(rgb), deep(rgb), 1.3f);
        FxDirector.spray("fxk_ember", at, 10, 0.35, 0.9f, GOLD, main(rgb), 0.9f);
        FxDirector.cone("fxk_foxfire", at, new class_243(0, 1, 0), 10, 0.35, 0.25, 0.88f, core(rgb), 1);
        CameraShake.hit(at, 0.12f * s, 12);
        BlastKit.play(at, class_3417.field_14970, 0.8f, 0.8f);
        BlastKit.playVar(at, class_3417.field_15152, 0.35f, 1.7f);
    }

    /** Possess — mark appears when dir.y > 0, then spirits orbit the entity (dir.x = id). */
    private static void possess(class_243 at, class_243 dir, int rgb, float s) {
        // As in flame, dir.x carries the tracked entity id.
        int id = (int) dir.field_1352;
        // The mark, inhale and sound run only when dir.y is positive, so a call with dir.y of 0 or
        // less just renews the orbiting spirits.
        if (dir.field_1351 > 0) {
            BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), SPIRIT, 1.6f, 100);
            BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 1, 0), SPIRIT, 0.5f));
            FxDirector.inhale("fxk_spirit", at.method_1031(0, 1.2, 0), 14, 1.6, 10, SPIRIT, 1);
            BlastKit.playVar(at, class_3417.field_18265, 0.7f, 0.7f);
        }
        follow(id, 20, (e, t) -> {
            // Every third tick emits, at t = 0, 3 up to 18, giving 7 emissions over the 20 follow
            // ticks.
            if (t % 3 != 0) return;
            class_243 c = e.method_19538().method_1031(0, e.method_17682() + 0.3, 0);
            // Successive emissions step 1.8 radians around a 0.4 radius circle placed 0.3 above
            // the entity's method_17682 height.
            double a = t * 0.6;
            SpecParticle sp = FxDirector.p("fxk_spirit", c.method_1031(Math.cos(a) * 0.4, 0, Math.sin(a) * 0.4),
                    new class_243(0, 0.02, 0), SPIRIT, 0.8f);
            if (sp != null) sp.life(10);
            SpecParticle f = FxDirector.p("fxk_foxfire", c, new class_243(0, 0.03, 0), deep(rgb), 0.7f);
            if (f != null) f.life(8);
        });
    }

    /** Tails — flame tails fanned behind the body, swaying over time. */
    private static void tails(class_243 at, class_243 dir, int rgb, float s) {
        int id = (int) dir.field_1352;
        // The floor of 1 also protects the division by n - 1 below.
        final int n = Math.max(1, (int) dir.field_1351);
        follow(id, 20, (e, t) -> {
            if (t % 2 != 0) return;
            // The angle comes from field_6283 for class_1309 entities and from method_36454
            // otherwise, and the 0.017453292 factor (π/180) turns degrees into radians.
            float yaw = ((e instanceof class_1309 le) ? le.field_6283 : e.method_36454()) * 0.017453292f;
            // back (sin, 0, -cos) and side (cos, 0, sin) are horizontal unit vectors at right
            // angles to each other, built from that angle.
            class_243 back = new class_243(Math.sin(yaw), 0, -Math.cos(yaw));
            class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
            // The root sits at 0.45 of method_17682 and 0.3 along back.
            class_243 root = e.method_19538().method_1031(0, e.method_17682() * 0.45, 0)
                    .method_1019(back.method_1021(0.3));
            // The sway depends on both the world counter and t and swings up to 0.15 either way.
            double sway = Math.sin((e.method_37908().method_8510() + t) * 0.15) * 0.15;
            for (int i = 0; i < n; i++) {
                // f fans the tails from -0.5 to 0.5, and a single tail takes 0 to avoid dividing
                // by n - 1 = 0. For n = 3, f is -0.5, 0, 0.5, giving side offsets of -0.55, 0,
                // 0.55 plus sway and heights of 0.25, 0.35, 0.25, so the outer tails sit lower.
                double f = n == 1 ? 0 : (double) i / (n - 1) - 0.5;
                class_243 tip = root.method_1019(back.method_1021(0.55))
                        .method_1019(side.method_1021(f * 1.1 + sway)).method_1031(0, 0.35 - Math.abs(f) * 0.2, 0);
                // From nine tails the tips take the core colour.
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxk_wisp", tip,
                        n >= 9 ? core(rgb) : main(rgb), 0.55f));
                if (sp != null) sp.life(3);
                // The middle wisp sits at root plus half of tip.method_1020(root), in the deep
                // colour.
                SpecParticle mid = BlastKit.hold(FxDirector.p("fxk_wisp",
                        root.method_1019(tip.method_1020(root).method_1021(0.5)), deep(rgb), 0.4f));
                if (mid != null) mid.life(3);
            }
        });
    }

    /** Tail gain — rising foxfire spiral; pitch rises with dir.y. */
    private static void tailGain(class_243 at, class_243 dir, int rgb, float s) {
        // Ten points lie on a spiral at 0.9 rad per step and radius 0.6, rising 0.15 per point to
        // 1.35, released two per tick over delays 0 to 4.
        for (int i = 0; i < 10; i++) {
            double a = i * 0.9;
            class_243 q = at.method_1031(Math.cos(a) * 0.6, 0.15 * i, Math.sin(a) * 0.6);
            int fi = i;
            FxDirector.later(i / 2, () -> {
                SpecParticle sp = FxDirector.p("fxk_foxfire", q, new class_243(0, 0.03, 0),
                        fi % 2 == 0 ? main(rgb) : GOLD, 0.9f * s);
                if (sp != null) sp.life(12);
            });
        }
        // The starflare waits 5 ticks, one after the last spiral points.
        FxDirector.later(5, () -> FxDirector.p("fx_starflare", at.method_1031(0, 1.6, 0), core(rgb), 0.8f * s));
        // Pitch is 1.2 + 0.05 * dir.y, so dir.y = 5 gives 1.45; the second sound plays only when s
        // exceeds 1.2.
        BlastKit.playVar(at, class_3417.field_26980, 0.7f, 1.2f + 0.05f * (float) dir.field_1351);
        if (s > 1.2f) BlastKit.playVar(at, class_3417.field_18265, 0.5f, 1.4f);
    }

    /** Hoshi-no-tama — pearl drawn upward, then the shockwave pillar drops. */
    private static void hoshi(class_243 at, class_243 dir, int rgb, float s) {
        class_243 pearl = at.method_1031(0, 3.2, 0);
        BlastKit.hold(FxDirector.p("fx_halo", pearl, core(rgb), 0.6f * s));
        FxDirector.inhale("fxk_foxfire", pearl, 18, 1.8, 8, main(rgb), 1);
        BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), main(rgb), 2.4f * s, 40);
        BlastKit.play(at, class_3417.field_14703, 0.6f, 1.8f);
        // The impact fires 8 ticks after the pearl and sigil, and every size in it scales with s,
        // for example a shake of 0.30 * s and a ring of 2.2 * s.
        FxDirector.later(8, () -> {
            BlastKit.pillar(at, main(rgb), 0.9f * s);
            BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 0.8, 0), main(rgb), 0.9f * s));
            FxDirector.p("fx_starflare", at.method_1031(0, 1, 0), core(rgb), 1.8f * s);
            BlastKit.disc("fx_ring", at, deep(rgb), 2.2f * s, 0);
            BlastKit.groundWave("fxk_foxfire", at, 26, 0.45 * s, main(rgb), 1.2f, 0.86f);
            FxDirector.spray("fxk_ember", at.method_1031(0, 1, 0), 16, 0.5, 0.9f, GOLD, main(rgb), 1);
            CameraShake.hit(at, 0.30f * s, 20);
            BlastKit.play(at, class_3417.field_15152, 0.8f, 1.2f);
            BlastKit.playVar(at, class_3417.field_14970, 1.0f, 0.6f);
        });
    }

    /** Tenko — nine bolts fan out in sequence, then the final blast. */
    private static void tenko(class_243 at, class_243 dir, int rgb, float s) {
        // All nine bolts start from this point 4.5 above at.
        class_243 sky = at.method_1031(0, 4.5, 0);
        for (int i = 0; i < 9; i++) {
            // a runs from 0.1π at i = 0 to 0.9π at i = 8 in steps of 0.1π, a 144 degree fan. The
            // end points lie on an ellipse 3 wide and 1.6 tall, so i = 4 lands 1.6 straight above
            // sky.
            double a = Math.PI * (0.1 + 0.8 * i / 8); // bolts fan across the sky
            class_243 q = sky.method_1031(Math.cos(a) * 3, Math.sin(a) * 1.6, 0);
            int fi = i;
            // One bolt fires per tick at delays 0 to 8, alternating main and GOLD.
            FxDirector.later(i, () -> {
                BlastKit.line("fxk_foxfire", sky, q, 0.3, fi % 2 == 0 ? main(rgb) : GOLD, 1, 16);
                FxDirector.p("fx_starflare", q, core(rgb), 0.7f);
            });
        }
        // Tenko ignores s, so all sizes here and in the finale are fixed.
        BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), GOLD, 4, 60);
        BlastKit.swirl("fxk_spirit", at.method_1031(0, 1, 0), 24, 4, 14, main(rgb), 1.2f);
        BlastKit.play(at, class_3417.field_14891, 1, 1.4f);
        BlastKit.playVar(at, class_3417.field_18265, 1, 0.6f);
        // The finale fires at 14, five ticks after the last bolt at delay 8.
        FxDirector.later(14, () -> {
            BlastKit.pillar(at, core(rgb), 1.6f);
            BlastKit.hold(FxDirector.p("fx_explosion", at.method_1031(0, 1, 0), main(rgb), 1.6f));
            BlastKit.hold(FxDirector.p("fx_nova", at.method_1031(0, 0.6, 0), deep(rgb), 1.8f));
            FxDirector.p("fx_lensflare", at.method_1031(0, 1.5, 0), core(rgb), 1.2f);
            BlastKit.disc("fx_ring", at, main(rgb), 4.0f, 0);
            BlastKit.disc("fxk_foxring", at, GOLD, 3.2f, 0);
            BlastKit.groundWave("fxk_foxfire", at, 48, 0.8, main(rgb), 1.4f, 0.9f);
            FxDirector.spray("fxk_ember", at.method_1031(0, 1.5, 0), 30, 0.8, 0.9f, GOLD, main(rgb), 1.2f);
            BlastKit.smokeRing(at, 14, 0.4, 1.3f, 0x3A2A30);
            CameraShake.hit(at, 0.55f, 32);
            ScreenFlash.flash(at, main(rgb), 0.45f, 28, 14);
            BlastKit.play(at, class_3417.field_15152, 1.4f, 0.8f);
            BlastKit.play(at, class_3417.field_14865, 0.5f, 1.6f);
        });
    }

    /** Mirage — a flickering fox-shaped wisp silhouette. */
    private static void mirage(class_243 at, class_243 dir, int rgb, float s) {
        // The veil stays SPIRIT at size 1 whatever rgb and s are.
        BlastKit.hold(FxDirector.p("fxk_veil", at.method_1031(0, 0.9, 0), SPIRIT, 1.0f));
        // silhouette spreads along the horizontal axis given by dir.x (degrees)
        float yaw = (float) Math.toRadians(dir.field_1352);
        class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        // Ten redraws at t = 0, 2 up to 18; each wisp lives 3 ticks, so every redraw replaces the
        // last with a new random spread and the shape flickers.
        for (int t = 0; t < 20; t += 2) {
            FxDirector.later(t, () -> {
                for (int i = 0; i < 6; i++) {
                    // Six rows rise from height 0 to 1.7 in steps of 0.34.
                    double h = i / 5.0 * 1.7;
                    // w is about 0.077 at the base and about 0.25 near h = 0.68. At the top the
                    // sine is slightly past π, so w is about -0.035; a negative w only flips the
                    // random offset, and the top stays narrow.
                    double w = 0.25 * Math.sin(Math.PI * (h / 1.8 + 0.1)); // fox silhouette width profile
                    // Each wisp shifts along side by (r - 0.5) * 2 * w, where r is
                    // rnd().method_43058(); the top two rows (i >= 4) use the core colour.
                    class_243 q = at.method_1019(side.method_1021((FxDirector.rnd().method_43058() - 0.5) * 2 * w))
                            .method_1031(0, h, 0);
                    SpecParticle sp = BlastKit.hold(FxDirector.p("fxk_wisp", q,
                            i >= 4 ? core(rgb) : main(rgb), 0.6f));
                    if (sp != null) sp.life(3);
                }
            });
        }
        BlastKit.playVar(at, class_3417.field_14941, 0.7f, 1.3f);
    }

    /** Mirage burst — the illusion bursts in foxfire. */
    private static void mirageBurst(class_243 at, class_243 dir, int rgb, float s) {
        // Sizes and shake scale with s, while the spray count stays at 18.
        class_243 c = at.method_1031(0, 0.9, 0);
        BlastKit.hold(FxDirector.p("fx_burst", c, main(rgb), 0.7f * s));
        FxDirector.p("fx_starflare", c, core(rgb), 1.2f * s);
        BlastKit.hold(FxDirector.p("fxk_veil", c, SPIRIT, 1.1f * s));
        BlastKit.disc("fx_ring", at, deep(rgb), 1.3f * s, 0);
        FxDirector.spray("fxk_foxfire", c, 18, 0.4, 0.85f, main(rgb), deep(rgb), 1.2f);
        CameraShake.hit(at, 0.10f * s, 10);
        BlastKit.play(at, class_3417.field_15013, 0.8f, 0.9f);
        BlastKit.playVar(at, class_3417.field_18265, 0.4f, 1.6f);
    }

    /** Kitsune dance — foxfire swirl, then a ground wave. */
    private static void dance(class_243 at, class_243 dir, int rgb, float s) {
        // The swirl and sigil appear at once; the rings, ground waves and shake follow 6 ticks
        // later.
        BlastKit.swirl("fxk_foxfire", at.method_1031(0, 0.6, 0), 20, 1.2, 10, main(rgb), 1.2f);
        BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), deep(rgb), 2.2f, 30);
        FxDirector.later(6, () -> {
            BlastKit.disc("fx_ring", at, main(rgb), 2.4f, 0);
            BlastKit.disc("fxk_foxring", at, GOLD, 2.0f, 0);
            BlastKit.groundWave("fxk_foxfire", at, 32, 0.5, main(rgb), 1.2f, 0.86f);
            BlastKit.groundWave("fxk_ember", at, 16, 0.6, GOLD, 0.9f, 0.86f);
            CameraShake.hit(at, 0.15f, 14);
            BlastKit.play(at, class_3417.field_14706, 1, 0.7f);
            BlastKit.playVar(at, class_3417.field_14970, 0.8f, 1.1f);
        });
        // This sound is outside the later block, so it plays at the start with the swirl.
        BlastKit.play(at, class_3417.field_14858, 0.7f, 1.5f);
    }

    /** Inari — a foxfire torii gate rises, with spirits and embers. */
    private static void inari(class_243 at, class_243 dir, int rgb, float s) {
        // Inari ignores rgb and s: every colour is a palette constant and every size is fixed.
        BlastKit.pillar(at, GOLD, 1.2f);
        BlastKit.crack("fxk_sigil", at.method_1031(0, 0.02, 0), GOLD, 3.0f, 60);
        // torii posts at ±1.1 blocks, with top and lower beams
        class_243 l = at.method_1031(-1.1, 0, 0), r = at.method_1031(1.1, 0, 0);
        // Each post rises 2.6 from the ground. The top beam at 2.6 reaches 0.4 past each post,
        // from x -1.5 to 1.5, and the lower GOLD beam at 2.15 spans only between the posts.
        BlastKit.line("fxk_foxfire", l, l.method_1031(0, 2.6, 0), 0.2, CRIMSON, 1, 30);
        BlastKit.line("fxk_foxfire", r, r.method_1031(0, 2.6, 0), 0.2, CRIMSON, 1, 30);
        BlastKit.line("fxk_foxfire", l.method_1031(-0.4, 2.6, 0), r.method_1031(0.4, 2.6, 0), 0.2, CRIMSON, 1, 30);
        BlastKit.line("fxk_foxfire", l.method_1031(0, 2.15, 0), r.method_1031(0, 2.15, 0), 0.25, GOLD, 0.8f, 30);
        BlastKit.swirl("fxk_spirit", at.method_1031(0, 1, 0), 18, 1.4, 20, IVORY, 1.1f);
        FxDirector.spray("fxk_ember", at.method_1031(0, 1.5, 0), 10, 0.2, 0.9f, IVORY, GOLD, 1);
        ScreenFlash.flash(at, GOLD, 0.5f, 10, 16);
        BlastKit.play(at, class_3417.field_19167, 1, 1.2f);
        BlastKit.playVar(at, class_3417.field_18056, 1, 1.4f);
    }

    /** Yomeiri — foxfire scattered across the sky with sparse spirits. */
    private static void yomeiri(class_243 at, class_243 dir, int rgb, float s) {
        // Only the foxfire follows main(rgb); the spirits stay SPIRIT, and s is unused.
        FxDirector.scatter("fxk_foxfire", at.method_1031(0, 5, 0), 40, 9, main(rgb), 0.9f, 60);
        FxDirector.scatter("fxk_spirit", at.method_1031(0, 6, 0), 8, 6, SPIRIT, 1.4f, 80);
        BlastKit.play(at, class_3417.field_15020, 0.8f, 1.4f);
        BlastKit.playVar(at, class_3417.field_18056, 0.8f, 0.9f);
    }

    /** One raindrop of the yomeiri — a foxfire fleck falls, then splashes on impact. */
    private static void raindrop(class_243 at, class_243 dir, int rgb, float s) {
        // The fleck starts 6 above at with a horizontal jitter from method_43059 draws scaled by
        // 0.3.
        class_243 top = at.method_1031((FxDirector.rnd().method_43059()) * 0.3, 6, (FxDirector.rnd().method_43059()) * 0.3);
        SpecParticle d = FxDirector.p("fxk_foxfire", top, new class_243(0, -1, 0), main(rgb), 1.3f);
        // The fleck's life of 6 matches the 6-tick splash delay below, so the splash appears as
        // the fleck ends; changing one without the other breaks that timing.
        if (d != null) d.life(6);
        // The deep-coloured line from top to 0.5 above at marks the path of the fall.
        BlastKit.line("fxk_foxfire", top, at.method_1031(0, 0.5, 0), 0.6, deep(rgb), 0.6f, 8);
        FxDirector.later(6, () -> {
            BlastKit.disc("fx_ring", at, main(rgb), 0.7f, 0);
            FxDirector.spray("fxk_foxfire", at.method_1031(0, 0.3, 0), 8, 0.2, 0.85f, main(rgb), core(rgb), 0.9f);
            BlastKit.playVar(at, class_3417.field_15013, 0.3f, 1.7f);
        });
    }
}
