/*
 * Builds eighteen frost effects from particles, camera shake, screen flashes and sounds, and
 * registers each under a givre_ name through FxDirector.recipe. Each recipe takes a position, an
 * optional direction vector, an rgb tint and a scale. Several recipes use the direction vector
 * only to carry parameters. Most recipes spawn their core particles at once and stage later parts
 * with FxDirector.later, whose first argument is a tick delay. Entity-tracking recipes read an
 * entity id from dir's x component and hand a per-tick callback to follow, which finds the entity
 * again on each tick. orbit draws the turning shard ring that bite and rime run inside those
 * callbacks.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_243;

/**
 * Frost-themed effect recipes, all registered under the {@code givre_} namespace.
 */
final class GivreFx {
    /**
     * Packed 0xRRGGBB tints shared by the recipes. shatter, fragment, winterStart and winter pass
     * the caller's rgb through tint, which falls back to ICE or LILAC when rgb is 0.
     */
    static final int WHITE = 0xF2FCFF;
    static final int ICE = 0xBFF3FF;
    static final int FROST = 0x8CD2F0;
    static final int DEEP = 0x4FA8D8;
    static final int GLACIER = 0x2E6FA8;
    static final int LILAC = 0xC8D8FF;

    private GivreFx() {}

    /**
     * Each call binds a givre_ name to one private recipe method with the shared (at, dir, rgb, s)
     * signature. Because those methods are private, these references are the only way code outside
     * the class reaches them.
     */
    static void register() {
        FxDirector.recipe("givre_windup", GivreFx::windup);
        FxDirector.recipe("givre_breath_hit", GivreFx::breathHit);
        FxDirector.recipe("givre_wall", GivreFx::wall);
        FxDirector.recipe("givre_freeze", GivreFx::freeze);
        FxDirector.recipe("givre_frost_stack", GivreFx::frostStack);
        FxDirector.recipe("givre_zero", GivreFx::zero);
        FxDirector.recipe("givre_bite", GivreFx::bite);
        FxDirector.recipe("givre_encase", GivreFx::encase);
        FxDirector.recipe("givre_frozen", GivreFx::frozen);
        FxDirector.recipe("givre_shatter", GivreFx::shatter);
        FxDirector.recipe("givre_hail", GivreFx::hail);
        FxDirector.recipe("givre_rime", GivreFx::rime);
        FxDirector.recipe("givre_rime_break", GivreFx::rimeBreak);
        FxDirector.recipe("givre_heart", GivreFx::heart);
        FxDirector.recipe("givre_fragment", GivreFx::fragment);
        FxDirector.recipe("givre_winter_start", GivreFx::winterStart);
        FxDirector.recipe("givre_winter", GivreFx::winter);
        FxDirector.recipe("givre_avalanche", GivreFx::avalanche);
    }

    /**
     * Draws snowflakes and frost shards inward toward at while a held halo lasts 12 ticks, the
     * same 12 that both inhale calls receive. s scales the sizes and the 1.8 and 1.4 inhale
     * arguments; dir and rgb are unused.
     */
    private static void windup(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle h = FxDirector.p("fx_halo", at, FROST, 0.7f * s);
        if (h != null) h.hold().life(12);
        FxDirector.p("fx_starflare", at, WHITE, 0.6f * s);
        FxDirector.inhale("snowflake", at, 14, 1.8 * s, 12, ICE, 1.0f);
        FxDirector.inhale("frost_shard", at, 6, 1.4 * s, 12, FROST, 1.0f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_26980, 0.8f, 1.8f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_27852, 1.0f, 0.7f);
    }

    /**
     * The frost glyph is held for 10 ticks, and the smoke gets a small upward velocity and a
     * 20-tick life. Only those two sizes follow s; the five-flake spray is fixed.
     */
    private static void breathHit(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle f = FxDirector.p("fxa_frost", at, ICE, 0.6f * s);
        if (f != null) f.hold().life(10);
        SpecParticle m = FxDirector.p("fx_smoke", at, new class_243(0, 0.02, 0), WHITE, 0.6f * s);
        if (m != null) m.life(20);
        FxDirector.spray("snowflake", at, 5, 0.18, 0.88f, WHITE, ICE, 1.0f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_27848, 0.6f, 1.2f);
    }

    /**
     * Raises frost pillars outward from at in both directions along dir, one pair per tick, over a
     * ground snow line spanning the full width. With dir null, half is (2, 0, 0), n is 2 and step
     * is (1, 0, 0). Ticks 0, 1 and 2 then place pillars at offsets 0, ±1 and ±2, five in all.
     */
    private static void wall(class_243 at, class_243 dir, int rgb, float s) {
        class_243 half = dir != null ? dir : new class_243(2, 0, 0);
        // A length under 2.5 still yields 2 steps. A zero-length dir gives step zero, so every
        // pillar lands on at. A length of 5.4 rounds to n = 5, making each step a fifth of dir.
        int n = Math.max(2, (int) Math.round(half.method_1033()));
        class_243 step = half.method_1021(1.0 / n);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), FROST, 1.4f * s, 0);
        BlastKit.line("snow_ground", at.method_1020(half), at.method_1019(half), 0.9, WHITE, 0.8f, 100);
        for (int i = 0; i <= n; i++) {
            // The lambda needs a final copy of the loop index, which serves as both the delay and
            // the step multiple.
            final int k = i;
            FxDirector.later(k, () -> {
                for (int sgn = -1; sgn <= 1; sgn += 2) {
                    // At k = 0 both signs land on at itself, so the positive pass is skipped and
                    // the centre pillar spawns only once.
                    if (k == 0 && sgn > 0) continue;
                    class_243 g = at.method_1019(step.method_1021(k * sgn));
                    BlastKit.hold(FxDirector.p("fxa_frost", g.method_1031(0, 1.3, 0),
                            (k % 2 == 0) ? ICE : WHITE, 1.1f * s));
                    BlastKit.crack("impact_crack", g.method_1031(0, 0.05, 0), DEEP, 0.7f, 60);
                    FxDirector.spray("ice_wall_shards", g.method_1031(0, 0.4, 0), 4, 0.25, 0.88f, ICE, WHITE, 1.0f);
                }
                // The sound sits only on the positive side, at at + step * k, although pillars
                // appear on both sides.
                if (k % 2 == 0) BlastKit.playVar(at.method_1019(step.method_1021(k)), net.minecraft.class_3417.field_14843, 1.0f, 0.6f);  // every other step
            });
        }
        // The shake and the two sounds fire at once, before any scheduled pillar.
        CameraShake.hit(at, 0.15f * s, 16);
        BlastKit.play(at, net.minecraft.class_3417.field_26979, 1.2f, 0.6f);
        BlastKit.play(at, net.minecraft.class_3417.field_15152, 0.4f, 1.6f);
    }

    private static void freeze(class_243 at, class_243 dir, int rgb, float s) {
        // The centre height follows s: 0.9 above at when s = 1, lower for smaller scales. The cage
        // is held for 40 ticks, while the freeze ring stays at ground level.
        class_243 c = at.method_1031(0, 0.9 * s, 0);
        BlastKit.hold(FxDirector.p("fxa_frost", c, ICE, 0.9f * s));
        SpecParticle cage = FxDirector.p("frozen_encase", c, WHITE, 1.0f * s);
        if (cage != null) cage.hold().life(40);
        BlastKit.hold(FxDirector.p("freeze_ring", at.method_1031(0, 0.1, 0), FROST, 0.6f * s));
        FxDirector.spray("frost_shard", c, 8, 0.25, 0.86f, ICE, WHITE, 1.0f);
        CameraShake.hit(at, 0.04f, 10);
        BlastKit.playVar(at, net.minecraft.class_3417.field_27851, 1.0f, 0.8f);
    }

    /**
     * Ignores s, unlike most recipes: the glint is a fixed 0.35 that lives 6 ticks, followed by a
     * four-flake spray.
     */
    private static void frostStack(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle g = FxDirector.p("fx_starflare", at, ICE, 0.35f);
        if (g != null) g.life(6);
        FxDirector.spray("snowflake", at, 4, 0.12, 0.88f, WHITE, ICE, 0.9f);
    }

    /**
     * Flashes, rings, cracks, shard spray and debris all spawn at once. A snow ground wave and a
     * smoke ring follow 3 ticks later, and a ring of six frost bursts 6 ticks later. c sits a
     * fixed 0.9 above at, unlike in freeze where that height scales with s.
     */
    private static void zero(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0), ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", c, WHITE, 3.0f * s);
        FxDirector.p("fx_lensflare", c, ICE, 1.3f * s);
        BlastKit.hold(FxDirector.p("fxa_frost", c.method_1031(0, 0.6, 0), ICE, 2.6f * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, FROST, 1.3f * s));
        BlastKit.hold(FxDirector.p("freeze_ring", ground.method_1031(0, 0.1, 0), ICE, 2.2f * s));
        BlastKit.disc("fx_ring", ground, WHITE, 2.8f * s, 0);
        BlastKit.crack("impact_crack", ground, DEEP, 2.4f * s, 80);
        BlastKit.crack("snow_ground", ground.method_1031(0, 0.01, 0), WHITE, 3.0f * s, 120);
        FxDirector.spray("frost_shard", c, 26, 0.6 * s, 0.86f, ICE, WHITE, 1.4f);
        BlastKit.debris("ice_wall_shards", at, 12, 0.5 * s, 1.2f, ICE, LILAC);
        CameraShake.hit(at, 0.5f * s, 28);
        ScreenFlash.flash(at, 0xDFF6FF, 0.18f * s, 20, 6);
        BlastKit.play(at, net.minecraft.class_3417.field_15152, 1.1f, 1.1f);
        BlastKit.play(at, net.minecraft.class_3417.field_15081, 1.4f, 0.5f);
        BlastKit.play(at, net.minecraft.class_3417.field_26979, 1.2f, 0.5f);
        FxDirector.later(3, () -> {
            BlastKit.groundWave("snowflake", ground.method_1031(0, 0.15, 0), 18, 0.45 * s, WHITE, 1.2f, 0.87f);
            BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 9, 0.7 * s, 1.1f * s, WHITE);
        });
        FxDirector.later(6, () -> { // ring of six frost bursts around the impact
            for (int i = 0; i < 6; i++) {
                // The six bursts start 60 degrees apart, and each angle gets a random addition
                // scaled by 0.4. They sit at radius 2.6 * s, so 2.6 from the centre when s = 1.
                double a = i * Math.PI / 3.0 + FxDirector.rnd().method_43058() * 0.4;
                class_243 g = ground.method_1031(Math.cos(a) * 2.6 * s, 0, Math.sin(a) * 2.6 * s);
                BlastKit.hold(FxDirector.p("fxa_frost", g.method_1031(0, 0.8, 0), (i % 2 == 0) ? WHITE : ICE, 0.8f * s));
            }
            BlastKit.playVar(at, net.minecraft.class_3417.field_14843, 1.2f, 0.7f);
        });
    }

    /**
     * Any scale above 0.05 counts as a full call. bite and rime use this so that callers passing
     * 0.05 or less get only the entity orbit, without the extra particles and sounds.
     */
    private static boolean loud(float s) { return s > 0.05f; }

    /** Uses {@code rgb} unless it is 0, in which case {@code fallback}. */
    private static int tint(int rgb, int fallback) { return rgb == 0 ? fallback : rgb; }

    /** Runs {@code step} once per tick for {@code ticks} ticks on the entity with the given id,
     *  skipping ticks where there is no world or the entity is missing or dead. */
    private static void follow(int id, int ticks, java.util.function.BiConsumer<net.minecraft.class_1297, Integer> step) {
        // The client handle is fetched once, but its world field is read again inside every
        // scheduled tick, so a world that goes away mid-effect is caught.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // All ticks are scheduled up front with delays 0 to ticks - 1. Nothing here cancels them,
        // so each tick has to check the entity itself.
        for (int t = 0; t < ticks; t++) {
            // tt is the tick index passed to step. Callbacks use it to thin their output, for
            // example t % 2 to act on every other tick.
            final int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                net.minecraft.class_1297 e = mc.field_1687.method_8469(id);
                // The entity is looked up by id again on each tick. A tick that finds it missing
                // or not alive skips only its own step, and later ticks still look again.
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    /** Places n shards on a circle of `rad` around the entity at `height`,
     *  rotating with world time * speed. */
    private static void orbit(net.minecraft.class_1297 e, int n, double rad, double height, double speed, int rgb, float scale) {
        // The phase comes from world time times speed, so every call on the same tick shares it,
        // and the ring turns between refreshes. At speed 0.18 the ring advances 0.18 radians per
        // unit of world time.
        double base = e.method_37908().method_8510() * speed;
        class_243 c = e.method_19538().method_1031(0, height, 0);
        for (int i = 0; i < n; i++) {
            // Shards are spaced 2π / n apart, for example 72 degrees for five shards. Each one
            // bobs vertically by up to 0.08, using i as its own phase offset.
            double a = base + i * Math.PI * 2 / n;
            SpecParticle sp = BlastKit.hold(FxDirector.p("fxgivre_shard",
                    c.method_1031(Math.cos(a) * rad, Math.sin(base * 0.7 + i) * 0.08, Math.sin(a) * rad),
                    rgb, scale));
            if (sp != null) sp.life(3);   // outlives the gap to the next step
        }
    }

    // dir = (entity id, stacks, _); up to 5 shards orbit the entity.
    private static void bite(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // x carries the entity id and y the stack count, clamped to 1..5. A count of 0 or less
        // still shows one shard, and anything above 5 shows five.
        int id = (int) dir.field_1352, n = Math.max(1, Math.min(5, (int) dir.field_1351));
        int col = n >= 4 ? WHITE : n >= 2 ? ICE : FROST;   // brighter with more stacks
        // Twenty ticks of following with output only on even ticks gives ten refreshes. Each shard
        // lives 3 ticks, which covers the 2-tick gap between refreshes.
        follow(id, 20, (e, t) -> {
            if (t % 2 != 0) return;
            // The radius is half the entity's method_17681 value plus 0.45, and the ring height is
            // 0.55 times method_17682.
            orbit(e, n, e.method_17681() * 0.5 + 0.45, e.method_17682() * 0.55, 0.18, col, 0.9f);
        });
        if (!loud(s)) return;   // quiet: orbit only
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.spray("snowflake", c, 3 + n, 0.15, 0.86f, WHITE, ICE, 0.8f);
        SpecParticle g = FxDirector.p("fx_starflare", c, ICE, 0.25f + 0.07f * n);
        if (g != null) g.life(5);
        // With 3 stacks the pitch is 0.9 + 0.36 = 1.26; with 5 stacks it reaches 1.5.
        BlastKit.playVar(at, net.minecraft.class_3417.field_27850, 0.6f, 0.9f + 0.12f * n);   // pitch rises with stacks
        // The second sound has pitch 1.6 at four stacks and 1.7 at five.
        if (n >= 4) BlastKit.playVar(at, net.minecraft.class_3417.field_26982, 0.6f, 1.2f + 0.1f * n);
    }

    // dir.y = duration in ticks (at least 20; 50 without dir).
    private static void encase(class_243 at, class_243 dir, int rgb, float s) {
        // A dir y of 10 is raised to 20, and a null dir gives 50. The crystal and the ground seal
        // are both held for exactly this many ticks.
        int ticks = dir != null ? Math.max(20, (int) dir.field_1351) : 50;
        // h equals k, so s = 0.3 builds a cage at scale 0.7 and s = 2 builds one at scale 2. The
        // crystal is centred 1.07 * h above at.
        float k = Math.max(0.7f, s), h = 1f * k;   // never smaller than 0.7
        SpecParticle cr = FxDirector.p("fxgivre_crystal", at.method_1031(0, 1.07 * h, 0), ICE, h);
        if (cr != null) cr.hold().life(ticks);
        SpecParticle seal = FxDirector.p("fxgivre_flake", at.method_1031(0, 0.06, 0), FROST, 1.4f * h);   // ground seal
        if (seal != null) seal.hold().life(ticks);
        BlastKit.hold(FxDirector.p("fxgivre_burst", at.method_1031(0, 0.9 * h, 0), WHITE, 0.6f * h));   // snap-close flash
        for (int i = 0; i < 3; i++) {   // slow rising mist at the base
            SpecParticle m = FxDirector.p("fxgivre_mist", at.method_1031(FxDirector.rnd().method_43059() * 0.4, 0.3, FxDirector.rnd().method_43059() * 0.4),
                    new class_243(0, 0.01, 0), WHITE, 0.8f * h);
            if (m != null) m.life(30);
        }
        FxDirector.spray("fxgivre_shard", at.method_1031(0, 0.8 * h, 0), 8, 0.22, 0.86f, ICE, WHITE, 0.9f);
        CameraShake.hit(at, 0.05f, 10);
        BlastKit.play(at, net.minecraft.class_3417.field_14843, 1.0f, 0.7f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_27851, 1.0f, 0.6f);
        BlastKit.play(at, net.minecraft.class_3417.field_43154, 0.8f, 1.5f);
    }

    // Cold mist around entity dir.x for 20 ticks.
    private static void frozen(class_243 at, class_243 dir, int rgb, float s) {
        // Without dir there is no entity id, so nothing is drawn.
        if (dir == null) return;
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 5 != 0) return;   // one puff every 5 ticks
            // Puffs spread horizontally by random amounts scaled by w. Vertically they sit at 0.2
            // plus 0.6 times a random value, times method_17682. Over 20 ticks this gives puffs on
            // ticks 0, 5, 10 and 15.
            double w = e.method_17681() * 0.5;
            class_243 q = e.method_19538().method_1031(FxDirector.rnd().method_43059() * w,
                    e.method_17682() * (0.2 + FxDirector.rnd().method_43058() * 0.6),
                    FxDirector.rnd().method_43059() * w);
            SpecParticle m = FxDirector.p("fxgivre_mist", q, new class_243(0, -0.01, 0), WHITE, 0.5f);   // sinking mist
            if (m != null) m.life(20);
            // Glints fall only on ticks 0 and 10, and only when the entity is found on those
            // ticks.
            if (t % 10 == 0) {   // occasional glint
                SpecParticle g = FxDirector.p("fx_starflare", q.method_1031(0, 0.2, 0), WHITE, 0.3f);
                if (g != null) g.life(4);
            }
        });
    }

    private static void shatter(class_243 at, class_243 dir, int rgb, float s) {
        // rgb 0 means untinted: the burst and ring use ICE, and the final chime is skipped.
        int col = tint(rgb, ICE);
        BlastKit.hold(FxDirector.p("fxgivre_burst", at, col, 1.2f * s));
        FxDirector.p("fx_starflare", at, WHITE, 1.4f * s);
        class_243 ground = at.method_1023(0, 0.8, 0);                                     // ground level below the burst
        BlastKit.disc("fx_ring", ground.method_1031(0, 0.05, 0), col, 1.6f * s, 0);
        SpecParticle seal = FxDirector.p("fxgivre_flake", ground.method_1031(0, 0.07, 0), FROST, 2.2f * s);   // brief ground seal
        if (seal != null) seal.hold().life(16);
        // The shard count is (int)(14 * s): 7 at s = 0.5, 14 at s = 1, and zero below s = 1/14.
        FxDirector.spray("fxgivre_shard", at, (int) (14 * s), 0.45 * s, 0.86f, WHITE, col, 1.1f);
        BlastKit.debris("ice_wall_shards", at, 6, 0.35 * s, 1.0f, ICE, LILAC);
        // The snow ground wave starts two ticks after the burst, centred on the lowered ground
        // point.
        FxDirector.later(2, () -> BlastKit.groundWave("snowflake", ground.method_1031(0, 0.15, 0), 10, 0.3 * s, WHITE, 1.0f, 0.86f));
        CameraShake.hit(at, 0.12f * s, 14);
        BlastKit.play(at, net.minecraft.class_3417.field_15081, 1.2f, 0.8f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_26979, 1.0f, 0.7f);
        if (rgb != 0) BlastKit.play(at, net.minecraft.class_3417.field_43154, 1.0f, 0.6f);   // extra chime when tinted
    }

    // A shard flies from `at` to `at + dir`, dropping snow along the way, then bursts on arrival.
    private static void hail(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // Flight takes 2 ticks plus one per 1.6 of distance, clamped to 2..8. A dir of length 5
        // gives 2 + 3 = 5 ticks, and any length of 9.6 or more gives 8.
        int ticks = Math.max(2, Math.min(8, 2 + (int) (dir.method_1033() / 1.6)));
        // v is the per-tick step, so ticks steps of v add up to exactly dir.
        class_243 v = dir.method_1021(1.0 / ticks);
        SpecParticle sh = FxDirector.p("fxgivre_shard", at, v, WHITE, 1.4f * s);
        if (sh != null) sh.life(ticks);    // lives for the whole flight
        for (int t = 0; t < ticks; t++) {
            // q is computed outside the lambda for each t, so the flake dropped at tick t sits
            // where the shard should be on that tick.
            class_243 q = at.method_1019(v.method_1021(t));
            FxDirector.later(t, () -> {
                SpecParticle f = FxDirector.p("snowflake", q, new class_243(0, -0.02, 0), ICE, 0.7f);
                if (f != null) f.life(10);
            });
        }
        class_243 to = at.method_1019(dir);
        // The impact runs at delay ticks, right after the last trail flake and as the shard's life
        // ends.
        FxDirector.later(ticks, () -> {   // impact burst
            BlastKit.hold(FxDirector.p("fxgivre_burst", to, ICE, 0.45f * s));
            FxDirector.spray("snowflake", to, 5, 0.18, 0.86f, WHITE, ICE, 0.8f);
            BlastKit.playVar(to, net.minecraft.class_3417.field_26982, 0.7f, 1.4f);
        });
        BlastKit.playVar(at, net.minecraft.class_3417.field_14745, 0.6f, 1.3f);
    }

    // dir = (entity id, stacks, _); quiet calls show only the orbit.
    private static void rime(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // Stacks clamp to 1..3, so the orbit holds at most three shards and the later play pitch
        // ranges from 1.4 to 1.8.
        int n = Math.max(1, Math.min(3, (int) dir.field_1351));
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 != 0) return;
            // The radius is a fixed 0.85 rather than size-based. Speed 0.09 turns the ring half as
            // fast as bite's 0.18, and the shards are larger, at scale 1.5.
            orbit(e, n, 0.85, e.method_17682() * 0.6, 0.09, ICE, 1.5f);   // slow orbit
        });
        if (!loud(s)) return;
        SpecParticle seal = FxDirector.p("fxgivre_flake", at.method_1031(0, 0.04, 0), FROST, 1.6f);
        if (seal != null) seal.hold().life(20);
        FxDirector.inhale("snowflake", at.method_1031(0, 1.0, 0), 8, 1.2, 10, WHITE, 0.8f);
        BlastKit.play(at, net.minecraft.class_3417.field_26980, 1.0f, 1.2f + 0.2f * n);   // pitch rises with stacks
        BlastKit.playVar(at, net.minecraft.class_3417.field_27851, 0.6f, 1.3f);
    }

    /**
     * Only the burst size follows s; the sprays, shake and sounds are fixed.
     */
    private static void rimeBreak(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fxgivre_burst", at, ICE, 0.7f * s));
        FxDirector.spray("fxgivre_shard", at, 8, 0.3, 0.85f, WHITE, ICE, 0.9f);            // facets bursting outward
        FxDirector.spray("snowflake", at, 6, 0.2, 0.86f, WHITE, FROST, 0.8f);
        CameraShake.hit(at, 0.06f, 8);
        BlastKit.play(at, net.minecraft.class_3417.field_15081, 0.9f, 1.4f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_26982, 0.8f, 0.9f);
    }

    /**
     * Ignores dir, rgb and s: the crystal and the lilac seal are held for 40 ticks, and the burst,
     * flare, mist wave and shards spawn at once.
     */
    private static void heart(class_243 at, class_243 dir, int rgb, float s) {
        // 1.3910000000000002 equals 1.07 * 1.3, the height encase's rule gives a crystal of this
        // 1.3 scale.
        SpecParticle cr = FxDirector.p("fxgivre_crystal", at.method_1031(0, 1.3910000000000002, 0), ICE, 1.3f);
        if (cr != null) cr.hold().life(40);
        SpecParticle seal = FxDirector.p("fxgivre_flake", at.method_1031(0, 0.06, 0), LILAC, 3.2f);   // base seal
        if (seal != null) seal.hold().life(40);
        BlastKit.hold(FxDirector.p("fxgivre_burst", at.method_1031(0, 1.0, 0), WHITE, 1.4f));
        FxDirector.p("fx_starflare", at.method_1031(0, 1.2, 0), WHITE, 2.0f);
        BlastKit.groundWave("fxgivre_mist", at.method_1031(0, 0.3, 0), 10, 0.35, WHITE, 0.9f, 0.86f);
        FxDirector.spray("fxgivre_shard", at.method_1031(0, 1.0, 0), 16, 0.4, 0.86f, WHITE, ICE, 1.1f);
        CameraShake.hit(at, 0.25f, 14);
        ScreenFlash.flash(at, 0xDFF6FF, 0.2f, 10, 6);
        BlastKit.play(at, net.minecraft.class_3417.field_43154, 1.4f, 0.5f);
        BlastKit.play(at, net.minecraft.class_3417.field_14843, 1.2f, 0.5f);
        BlastKit.playVar(at, net.minecraft.class_3417.field_27853, 1.0f, 0.7f);
    }

    // dir = (entity id, shards, shards needed); the shards circle upward around the entity
    // and the chime's pitch rises with shards / needed.
    private static void fragment(class_243 at, class_243 dir, int rgb, float s) {
        // x is the entity id, y the shards collected so far, and z the shards needed.
        if (dir == null) return;
        int n = Math.max(1, (int) dir.field_1351);
        // need is never below n, which keeps n / need at most 1. For example y = 2 and z = 5 give
        // pitch 0.7 + 1.1 * 2 / 5 = 1.14. A z below y is raised to y, giving pitch 1.8.
        int need = Math.max(n, (int) dir.field_1350);
        int col = tint(rgb, LILAC);
        follow((int) dir.field_1352, 12, (e, t) -> {
            // Acts on ticks 0, 3, 6 and 9, lifting the ring to heights 0.3, 0.66, 1.02 and 1.38
            // above the entity.
            if (t % 3 != 0) return;
            class_243 c = e.method_19538().method_1031(0, 0.3 + t * 0.12, 0);   // climbs each step
            for (int i = 0; i < n; i++) {
                // Slots are spaced 2π / need apart, but only n of them are filled, so the ring
                // shows a gap for the missing shards. The t * 0.25 term turns the ring as it
                // climbs.
                double a = i * Math.PI * 2 / need + t * 0.25;
                SpecParticle g = FxDirector.p("fxgivre_shard",
                        c.method_1031(Math.cos(a) * 0.7, 0, Math.sin(a) * 0.7), col, 0.9f);
                if (g != null) g.hold().life(4);
            }
        });
        // 1.1f * n is a float, so dividing by need is not integer division.
        BlastKit.play(at, net.minecraft.class_3417.field_26980, 0.9f, 0.7f + 1.1f * n / need);
    }

    /**
     * Ignores s: every size is fixed, and rgb, defaulting to LILAC, tints only the seal, the lens
     * flare and the odd-indexed crystals.
     */
    private static void winterStart(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        int col = tint(rgb, LILAC);
        // large ground seal held for 60 ticks
        SpecParticle seal = FxDirector.p("fxgivre_flake", ground.method_1031(0, 0.02, 0), col, 7.0f);
        if (seal != null) seal.hold().life(60);
        BlastKit.crack("snow_ground", ground.method_1031(0, 0.01, 0), WHITE, 5.0f, 160);
        BlastKit.hold(FxDirector.p("fxgivre_burst", at.method_1031(0, 1.2, 0), WHITE, 2.4f));
        FxDirector.p("fx_starflare", at.method_1031(0, 1.2, 0), WHITE, 3.0f);
        FxDirector.p("fx_lensflare", at.method_1031(0, 1.2, 0), col, 1.4f);
        for (int i = 0; i < 6; i++) {   // six crystals around the seal, one tick apart
            double a = i * Math.PI / 3.0;
            class_243 g = ground.method_1031(Math.cos(a) * 3.0, 0, Math.sin(a) * 3.0);
            final int fi = i;
            // Delays 2 through 7 place one crystal per tick, each at radius 3 on a 60-degree step.
            FxDirector.later(2 + i, () -> {
                // 0.9630000000000001 equals 1.07 * 0.9, the same height rule as encase, applied to
                // these 0.9-scale crystals.
                SpecParticle c = FxDirector.p("fxgivre_crystal", g.method_1031(0, 0.9630000000000001, 0), fi % 2 == 0 ? ICE : col, 0.9f);
                if (c != null) c.hold().life(40);
            });
        }
        BlastKit.groundWave("fxgivre_mist", ground.method_1031(0, 0.4, 0), 16, 0.55, WHITE, 1.2f, 0.88f);
        // The snow wave starts 3 ticks after the mist wave.
        FxDirector.later(3, () -> BlastKit.groundWave("snowflake", ground.method_1031(0, 0.2, 0), 24, 0.6, WHITE, 1.2f, 0.87f));
        CameraShake.hit(at, 0.45f, 28);
        ScreenFlash.flash(at, 0xDFF6FF, 0.25f, 24, 8);
        BlastKit.play(at, net.minecraft.class_3417.field_15081, 1.4f, 0.5f);
        BlastKit.play(at, net.minecraft.class_3417.field_43154, 1.6f, 0.5f);
        BlastKit.play(at, net.minecraft.class_3417.field_14572, 0.5f, 0.6f);
    }

    // Snow and mist swirling around entity dir.x for 20 ticks.
    private static void winter(class_243 at, class_243 dir, int rgb, float s) {
        // Without a dir there is no entity to follow, so neither the swirl nor the sound plays.
        if (dir == null) return;
        int col = tint(rgb, LILAC);
        follow((int) dir.field_1352, 20, (e, t) -> {
            class_243 c = e.method_19538();
            // The seal spawns only when t = 0, so if the entity is missing on that first tick the
            // swirl runs without a seal.
            if (t == 0) {   // ground seal on the first tick
                SpecParticle seal = FxDirector.p("fxgivre_flake", c.method_1031(0, 0.05, 0), col, 4.5f);
                if (seal != null) seal.hold().life(22);
            }
            for (int i = 0; i < 3; i++) {   // three snowflakes per tick, swirling and falling around the entity
                double a = FxDirector.rnd().method_43058() * Math.PI * 2;
                // The radius is 1.5 plus 5.5 times a random value, and the height is 0.5 plus 2.5
                // times another.
                double r = 1.5 + FxDirector.rnd().method_43058() * 5.5;
                class_243 q = c.method_1031(Math.cos(a) * r, 0.5 + FxDirector.rnd().method_43058() * 2.5, Math.sin(a) * r);
                // The velocity (-sin a, cos a) * 0.25 is perpendicular to the radial direction
                // (cos a, sin a), so flakes slide around the entity while sinking 0.05.
                SpecParticle f = FxDirector.p("snowflake", q,
                        new class_243(-Math.sin(a) * 0.25, -0.05, Math.cos(a) * 0.25), WHITE, 0.9f);
                if (f != null) f.life(20);
            }
            if (t % 5 == 0) {   // a swirling mist wisp every 5 ticks
                double a = FxDirector.rnd().method_43058() * Math.PI * 2;
                double r = 2.0 + FxDirector.rnd().method_43058() * 4.0;
                // Mist uses the same perpendicular direction at 0.08, so it circles the entity
                // without rising.
                SpecParticle m = FxDirector.p("fxgivre_mist", c.method_1031(Math.cos(a) * r, 0.4, Math.sin(a) * r),
                        new class_243(-Math.sin(a) * 0.08, 0, Math.cos(a) * 0.08), WHITE, 1.2f);
                if (m != null) m.life(30);
            }
        });
        // Plays once when the call is made, not once per followed tick.
        BlastKit.playVar(at, net.minecraft.class_3417.field_27852, 0.25f, 0.6f);
    }

    // Bursts sweep outward both ways along dir, one step per tick.
    private static void avalanche(class_243 at, class_243 dir, int rgb, float s) {
        // Uses the same stepping as wall: a null dir becomes (2, 0, 0), giving n = 2 and burst
        // points at offsets 0, ±1 and ±2.
        class_243 half = dir != null ? dir : new class_243(2, 0, 0);
        int n = Math.max(2, (int) Math.round(half.method_1033()));
        class_243 step = half.method_1021(1.0 / n);
        for (int i = 0; i <= n; i++) {
            final int k = i;
            FxDirector.later(k, () -> {
                for (int sgn = -1; sgn <= 1; sgn += 2) {
                    // The centre is spawned once by skipping the duplicate positive pass at k = 0.
                    if (k == 0 && sgn > 0) continue;
                    class_243 g = at.method_1019(step.method_1021(k * sgn));
                    BlastKit.hold(FxDirector.p("fxgivre_burst", g.method_1031(0, 1.2, 0), (k % 2 == 0) ? WHITE : ICE, 1.1f));
                    FxDirector.spray("fxgivre_shard", g.method_1031(0, 1.0, 0), 5, 0.4, 0.86f, WHITE, ICE, 1.0f);
                    SpecParticle m = FxDirector.p("fxgivre_mist", g.method_1031(0, 0.5, 0), new class_243(0, 0.02, 0), WHITE, 1.1f);
                    if (m != null) m.life(24);
                }
                // Sounds mark even steps on the positive side only.
                if (k % 2 == 0) BlastKit.playVar(at.method_1019(step.method_1021(k)), net.minecraft.class_3417.field_15081, 1.0f, 0.6f);
            });
        }
        // Debris, shake and the two sounds fire immediately at the centre, before the sweep
        // reaches its ends.
        BlastKit.debris("ice_wall_shards", at.method_1031(0, 1.0, 0), 14, 0.5, 1.2f, ICE, LILAC);
        CameraShake.hit(at, 0.3f, 20);
        BlastKit.play(at, net.minecraft.class_3417.field_15152, 0.9f, 1.2f);
        BlastKit.play(at, net.minecraft.class_3417.field_26979, 1.3f, 0.5f);
    }
}
