/*
 * Registers twelve named effect recipes with FxDirector, and each recipe takes an origin, a
 * direction vector whose components often carry parameters, a tick count and a scale. A recipe
 * fires its first particles and sounds at once and queues the rest with FxDirector.later, so a
 * burst unfolds over several ticks. Queued lambdas either capture positions worked out at call
 * time or roll their own random offsets when they run. Drawing goes through FxDirector particle
 * helpers and BlastKit shapes, with CameraShake and ScreenFlash for impact. Entity-bound effects
 * go through follow, which looks the entity up again by id on every scheduled tick.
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
 * Torchon effect recipes: oranges, yellows and smoky darks. Star flares, lens flares and spark
 * trails ({@code fx_sparks}/{@code forge_sparks}) carry the forge strike, the vein and the furnace.
 */
final class TorchonFx {
    /**
     * Shared colour ints passed to the particle calls below. Several recipes pick WHITEHOT or
     * MOLTEN by a heat threshold or an index pattern, so changing one of these shifts many effects
     * at once.
     */
    static final int WHITEHOT = 0xFFF4D0, MOLTEN = 0xFFC24A, LAVA = 0xFF7A2A, CRIMSON = 0xC8321E, SOOT = 0x2A2220;

    private TorchonFx() {}

    /**
     * Binds each recipe name to its method. The strings are the keys callers ask for, so renaming
     * one breaks any caller that still uses the old name.
     */
    static void register() {
        FxDirector.recipe("torchon_vein", TorchonFx::vein);
        FxDirector.recipe("torchon_sparks", TorchonFx::sparks);
        FxDirector.recipe("torchon_heat", TorchonFx::heat);
        FxDirector.recipe("torchon_ingot_cast", TorchonFx::ingotCast);
        FxDirector.recipe("torchon_cinder", TorchonFx::cinder);
        FxDirector.recipe("torchon_anvil", TorchonFx::anvil);
        FxDirector.recipe("torchon_backdraft", TorchonFx::backdraft);
        FxDirector.recipe("torchon_quench", TorchonFx::quench);
        FxDirector.recipe("torchon_puddle", TorchonFx::puddle);
        FxDirector.recipe("torchon_furnace", TorchonFx::furnace);
        FxDirector.recipe("torchon_roar", TorchonFx::roar);
        FxDirector.recipe("torchon_flood", TorchonFx::flood);
    }

    // Molten vein — a glowing scar that travels one segment per tick along dir, then detonates at its tip.
    private static void vein(class_243 at, class_243 dir, int ticks, float s) {
        class_243 f = BlastKit.flat(dir);
        // At least three segments, and s rounds to the count: s=1.4 gives 3 and s=5.6 gives 6.
        int n = Math.max(3, Math.round(s));
        FxDirector.p("fx_starflare", at.method_1031(0, 0.5, 0).method_1019(f), MOLTEN, 1.2f);
        BlastKit.play(at, class_3417.field_14576, 1.4f, 0.6f);
        BlastKit.play(at, class_3417.field_14970, 1.0f, 0.5f);
        // Segment i is queued i ticks ahead at i steps of f from at, so the scar grows one step
        // per tick. k copies i because the lambda runs after the loop has moved on.
        for (int i = 1; i <= n; i++) {
            final int k = i;
            FxDirector.later(i, () -> {
                class_243 q = at.method_1019(f.method_1021(k));
                class_5819 r = FxDirector.rnd();
                BlastKit.crack("magma_veins", q, LAVA, 1.3f, 70);
                // Odd segments add a second crack and even segments play a sound, so the extra
                // crack and the sound alternate instead of stacking on one segment.
                if (k % 2 == 1) BlastKit.crack("impact_crack", q, CRIMSON, 1.0f, 60);
                FxDirector.p("fx_burst", q.method_1031(0, 0.3, 0), LAVA, 0.3f);
                // embers spit up from each new segment
                for (int j = 0; j < 4; j++) {
                    // Four embers per segment, and only the first (j==0) is WHITEHOT. The result
                    // of p is null-checked before chaining in case no particle comes back.
                    SpecParticle g = FxDirector.p("ember", q.method_1031(r.method_43059() * 0.2, 0.1, r.method_43059() * 0.2),
                            new class_243(r.method_43059() * 0.05, 0.35 + r.method_43058() * 0.3, r.method_43059() * 0.05),
                            j == 0 ? WHITEHOT : MOLTEN, 1.2f);
                    if (g != null) g.gravity(0.8f).life(20 + r.method_43048(10));
                }
                SpecParticle sm = FxDirector.p("fx_smoke", q.method_1031(0, 0.5, 0), new class_243(0, 0.04, 0), SOOT, 0.55f);
                if (sm != null) sm.drag(0.94f);
                if (k % 2 == 0) BlastKit.playVar(q, class_3417.field_14576, 1.0f, 0.8f);
            });
        }
        // The tip fires at tick n+1, one tick after the last segment, at the same point f*n. The
        // blast lands on the freshly drawn end.
        FxDirector.later(n + 1, () -> {
            class_243 tip = at.method_1019(f.method_1021(n));
            class_243 c = tip.method_1031(0, 0.5, 0);
            FxDirector.p("fx_starflare", c, WHITEHOT, 1.8f);
            FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.65f);
            BlastKit.pillar(tip, LAVA, 0.5f);
            BlastKit.disc("fx_ring", tip, MOLTEN, 0.9f, 0);
            FxDirector.spray("ember", c, 18, 0.5, 0.88f, MOLTEN, LAVA, 1.2f);
            BlastKit.debris(tip, 8, 0.45, 0.9f, SOOT, 0x5A3020);
            CameraShake.hit(tip, 0.3f, 22);
            BlastKit.play(tip, class_3417.field_15152, 1.3f, 0.9f);
            BlastKit.play(tip, class_3417.field_15013, 1.0f, 0.6f);
            BlastKit.smokeColumn(tip, 3, 3, 0.8f, SOOT, 0x4A3A34);
        });
    }

    // Sparks of the forge — a forge strike: lens flare, hot plume, a radial spark burst and a heat
    // ring, followed by a smoke ring and falling cinders.
    private static void sparks(class_243 at, class_243 dir, int ticks, float s) {
        class_243 c = at.method_1031(0, 0.8, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", c, WHITEHOT, 2.2f * s);
        FxDirector.p("fx_lensflare", c, MOLTEN, 1.0f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.7f * s);
        FxDirector.p("fx_sparks", c, MOLTEN, 1.6f * s);
        FxDirector.p("fxb_shards", c, MOLTEN, 1.1f * s);
        BlastKit.disc("fx_ring", ground, LAVA, 1.3f * s, 0);
        BlastKit.crack("magma_veins", at, LAVA, 1.6f * s, 50);
        class_5819 r = FxDirector.rnd();
        // 48 sparks on random headings. Horizontal speed scales with s but the vertical lift does
        // not, so a larger s widens the burst without raising it. With s=1 the outward speed falls
        // between 0.35 and 0.8. Every fourth spark, 12 of the 48, is WHITEHOT.
        for (int i = 0; i < 48; i++) {
            double a = r.method_43058() * Math.PI * 2;
            double up = 0.15 + r.method_43058() * 0.45;
            double out = (0.35 + r.method_43058() * 0.45) * s;
            SpecParticle sp = FxDirector.p("forge_sparks", c,
                    new class_243(Math.cos(a) * out, up, Math.sin(a) * out), (i % 4 == 0) ? WHITEHOT : MOLTEN, 1.2f);
            if (sp != null) sp.gravity(0.7f).drag(0.94f).life(18 + r.method_43048(14));
        }
        BlastKit.groundWave("ember", ground, 18, 0.45 * s, LAVA, 1.1f, 0.88f);
        CameraShake.hit(at, 0.4f * s, 24);
        ScreenFlash.flash(at, 0xFFC070, 0.14f * s, 14, 4);
        BlastKit.play(at, class_3417.field_14833, 1.2f, 0.8f);
        BlastKit.play(at, class_3417.field_15152, 1.3f, 1.1f);
        BlastKit.play(at, class_3417.field_14970, 1.0f, 0.7f);
        // Three ticks later a wider ring (2.0*s against 1.3*s) is drawn just above the first,
        // along with a smoke ring. Cinders follow at tick eight, scattered from one block above
        // the flare point.
        FxDirector.later(3, () -> {
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), MOLTEN, 2.0f * s, 0);
            BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 8, 1.2 * s, 0.9f * s, SOOT);
            BlastKit.play(at, class_3417.field_14559, 0.8f, 1.4f);
        });
        FxDirector.later(8, () -> FxDirector.scatter("cinder", c.method_1031(0, 1, 0), 14, 3.0 * s, MOLTEN, 1.0f, 30));
    }

    /**
     * Queues one callback for each tick from 0 to ticks-1, and each callback looks the entity up
     * by id at its own tick. The step therefore sees the entity's position at that moment. A
     * failed lookup only skips that tick; later ticks still try again. The step gets the tick
     * index tt.
     */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // mc is fetched once, but field_1687 is read when the callback runs, because it
                // can differ between scheduling and running.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    private static class_1297 entity(class_243 dir) {
        class_310 mc = class_310.method_1551();
        // The entity id is taken from dir's x component cast to int. The result is null when dir
        // or field_1687 is null, so callers must check it.
        return (dir == null || mc.field_1687 == null) ? null : mc.field_1687.method_8469((int) dir.field_1352);
    }

    // Forge heat (follows an entity) — dir.x=entity id, dir.y=heat, dir.z=orbiting ingot count (0-3);
    // ticks=1 marks a blast (full fire regardless of heat). Sparks ride the body for 20 ticks.
    private static void heat(class_243 at, class_243 dir, int ticks, float s) {
        // h comes from dir.y, and n comes from dir.z clamped to 0..3, so 5 gives 3 and -1 gives 0.
        // With no dir both are zero.
        int h = dir == null ? 0 : (int) dir.field_1351;
        int n = dir == null ? 0 : Math.max(0, Math.min(3, (int) dir.field_1350));
        boolean blast = ticks == 1;
        // The one-off burst needs s of at least 0.5. The spark count grows with heat through
        // integer division: h=80 gives 8+10=18. The first sound's pitch falls from 1.4 at h=0 to
        // 1.0 at h=80.
        if (s >= 0.5f) {
            class_243 c = at.method_1031(0, 1.0, 0);
            FxDirector.p("fx_starflare", c, h >= 80 ? WHITEHOT : MOLTEN, 0.6f + h / 120f);
            FxDirector.spray("forge_sparks", c, 8 + h / 8, 0.25, 0.9f, MOLTEN, WHITEHOT, 0.9f);
            BlastKit.play(at, class_3417.field_14970, 0.5f, 1.4f - h / 200f);
            BlastKit.play(at, class_3417.field_15013, 0.4f, 0.8f + h / 200f);
        }
        class_1297 e = entity(dir);
        // Without a live entity only the burst above plays, and nothing follows.
        if (e == null) return;
        follow(e.method_5628(), 20, (ent, t) -> {
            class_243 base = ent.method_19538();
            class_5819 r = FxDirector.rnd();
            // Ember cadence is every tick on a blast, otherwise every 2, 3 or 6 ticks as h clears
            // 80, clears 50, or neither. The h>0 test still applies, so a blast at zero heat gets
            // flames but no embers.
            int every = blast ? 1 : (h >= 80 ? 2 : h >= 50 ? 3 : 6);
            if (h > 0 && t % every == 0) {
                class_243 q = base.method_1031(r.method_43059() * 0.35, 0.2 + r.method_43058() * 1.2, r.method_43059() * 0.35);
                SpecParticle em = FxDirector.p("ember", q, new class_243(0, 0.03 + r.method_43058() * 0.04, 0),
                        h >= 80 ? WHITEHOT : h >= 50 ? MOLTEN : LAVA, 0.7f);
                if (em != null) em.life(14 + r.method_43048(10));
            }
            // Flames need h of at least 80 or a blast. They come every 2 ticks on a blast and
            // every 5 ticks otherwise, placed at a random angle 0.45 from the base.
            if ((h >= 80 || blast) && t % (blast ? 2 : 5) == 0) {
                double a = r.method_43058() * Math.PI * 2;
                SpecParticle fl = FxDirector.p("flame", base.method_1031(Math.cos(a) * 0.45, 0.1, Math.sin(a) * 0.45),
                        new class_243(0, 0.05, 0), blast ? WHITEHOT : LAVA, blast ? 1.1f : 0.8f);
                if (fl != null) fl.life(10);
            }
            // ingots orbit the entity, evenly spaced, one per count
            if (n > 0 && t % 2 == 0) {
                for (int i = 0; i < n; i++) {
                    // Ingot i sits i*2π/n radians ahead of the others, and the whole set turns
                    // 0.11 rad per tick. Three ingots therefore stay 120 degrees apart at radius
                    // 0.85 while bobbing by up to 0.08.
                    double a = t * 0.11 + i * Math.PI * 2 / n;
                    class_243 o = base.method_1031(Math.cos(a) * 0.85, 0.95 + Math.sin(t * 0.2 + i) * 0.08,
                            Math.sin(a) * 0.85);
                    SpecParticle ing = FxDirector.p("fxtorchon_ingot", o, 0xFFFFFF, 0.75f);
                    // Each ingot is redrawn every second tick with life 3, so it outlasts the gap
                    // to the next draw by a tick.
                    if (ing != null) ing.hold().life(3);
                    // t is already even here, so this drips one spark per ingot every sixth tick.
                    if (t % 6 == 0) {
                        SpecParticle sp = FxDirector.p("forge_sparks", o, new class_243(0, -0.02, 0), MOLTEN, 0.5f);
                        if (sp != null) sp.gravity(0.4f).life(8);
                    }
                }
            }
        });
    }

    // Ingot cast — a forge strike sized by dir.y (at least 1), a rising ingot, sparks and a smoke ring.
    private static void ingotCast(class_243 at, class_243 dir, int ticks, float s) {
        // Size comes from dir.y, floored to 1 and defaulting to 1. For example, n=3 makes the
        // strike 1.6 and the first sound's pitch 1.5.
        int n = dir == null ? 1 : Math.max(1, (int) dir.field_1351);
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.hold(FxDirector.p("fxtorchon_strike", c, MOLTEN, 1.0f + 0.2f * n));
        FxDirector.p("fx_starflare", c, WHITEHOT, 1.2f);
        FxDirector.p("fxtorchon_ingot", c, new class_243(0, 0.05, 0), 0xFFFFFF, 1.1f);
        FxDirector.spray("forge_sparks", c, 16, 0.35, 0.9f, MOLTEN, WHITEHOT, 1.0f);
        BlastKit.smokeRing(at.method_1031(0, 0.6, 0), 6, 0.5, 0.5f, SOOT);
        BlastKit.play(at, class_3417.field_14559, 0.8f, 1.2f + 0.1f * n);
        BlastKit.play(at, class_3417.field_15010, 0.8f, 1.2f);
        // The last sound trails four ticks behind the strike.
        FxDirector.later(4, () -> BlastKit.play(at, class_3417.field_19198, 0.5f, 1.6f));
    }

    // Cinder — a traveling coal; on the last tick it bursts into sparks
    private static void cinder(class_243 at, class_243 dir, int ticks, float s) {
        // dir is the travel vector; without it nothing plays.
        if (dir == null) return;
        class_243 step = dir.method_1021(0.2); // five steps reach at + dir on the last tick
        BlastKit.playVar(at, class_3417.field_15013, 0.5f, 1.5f);
        // Six positions over ticks 0 to 5. At k=5 the step reaches exactly at + dir, and the burst
        // fires there.
        for (int t = 0; t <= 5; t++) {
            final int k = t;
            FxDirector.later(t, () -> {
                class_243 q = at.method_1019(step.method_1021(k));
                // Each tick draws a short-lived head and an ember with a longer life, so the trail
                // lingers behind the moving head.
                SpecParticle head = BlastKit.hold(FxDirector.p("fx_starflare", q, MOLTEN, 0.35f * s));
                if (head != null) head.life(3);
                SpecParticle tr = FxDirector.p("ember", q, new class_243(0, 0.02, 0), LAVA, 0.9f * s);
                if (tr != null) tr.life(10);
                if (k == 5) {
                    FxDirector.p("fx_burst", q, LAVA, 0.35f * s);
                    FxDirector.spray("forge_sparks", q, 6, 0.18, 0.88f, MOLTEN, WHITEHOT, 0.7f);
                    BlastKit.playVar(q, class_3417.field_14576, 0.7f, 1.2f);
                }
            });
        }
    }

    // Anvil blow — a single forge strike with a radial spark burst; dir.x sets its heat.
    private static void anvil(class_243 at, class_243 dir, int ticks, float s) {
        // For example, h=80 turns the strike WHITEHOT and sizes it 1.3+0.8=2.1.
        int h = dir == null ? 0 : (int) dir.field_1352; // heat: white-hot and bigger strike as it rises
        BlastKit.hold(FxDirector.p("fxtorchon_strike", at, h >= 80 ? WHITEHOT : MOLTEN, 1.3f + h / 100f));
        FxDirector.p("fx_starflare", at, WHITEHOT, 0.9f);
        class_5819 r = FxDirector.rnd();
        // 18 sparks at a fixed outward speed of 0.35 on random headings; every third one, six in
        // all, is WHITEHOT.
        for (int i = 0; i < 18; i++) {
            double a = r.method_43058() * Math.PI * 2;
            SpecParticle sp = FxDirector.p("forge_sparks", at,
                    new class_243(Math.cos(a) * 0.35, 0.15 + r.method_43058() * 0.3, Math.sin(a) * 0.35),
                    (i % 3 == 0) ? WHITEHOT : MOLTEN, 1.0f);
            if (sp != null) sp.gravity(0.7f).drag(0.93f).life(14 + r.method_43048(8));
        }
        CameraShake.hit(at, 0.15f, 10);
        BlastKit.play(at, class_3417.field_14833, 0.7f, 1.3f);
        BlastKit.play(at, class_3417.field_14559, 0.5f, 0.9f);
    }

    // Backdraft — a cone of flame and embers along dir; the far end erupts two ticks later.
    private static void backdraft(class_243 at, class_243 dir, int ticks, float s) {
        if (dir == null) return;
        // Cone spread grows by 0.06 per unit of dir.method_1033(). A value of 10 gives a spread of
        // 0.85 for flames and 0.9 for embers.
        FxDirector.cone("flame", at, dir, 14, 0.25 + dir.method_1033() * 0.06, 0.35, 0.86f, LAVA, 1.0f);
        FxDirector.cone("ember", at, dir, 10, 0.3 + dir.method_1033() * 0.06, 0.3, 0.88f, MOLTEN, 1.0f);
        // hit is computed before scheduling, so the delayed eruption two ticks later lands where
        // dir pointed at call time.
        class_243 hit = at.method_1019(dir);
        FxDirector.later(2, () -> {
            FxDirector.p("fx_burst", hit, LAVA, 0.5f);
            BlastKit.hold(FxDirector.p("fxtorchon_strike", hit, LAVA, 0.9f));
            BlastKit.play(hit, class_3417.field_14576, 1.0f, 0.8f);
        });
        BlastKit.play(at, class_3417.field_14970, 0.8f, 1.1f);
    }

    // Forge quench (radius = dir.x) — the ingot plunges into a pool and throws up embers and steam
    private static void quench(class_243 at, class_243 dir, int ticks, float s) {
        // Radius comes from dir.x, at least 1 and defaulting to 2. The pool disc is drawn at 0.9
        // of it.
        double r0 = dir == null ? 2 : Math.max(1, dir.field_1352);
        class_243 c = at.method_1031(0, 0.9, 0);
        // the plunge: an ingot dropping into the quenching pool
        BlastKit.hold(FxDirector.p("fxtorchon_strike", c, WHITEHOT, 2.0f));
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.5f);
        // The ingot starts 1.2 above the strike with downward motion.
        FxDirector.p("fxtorchon_ingot", c.method_1031(0, 1.2, 0), new class_243(0, -0.25, 0), 0xFFFFFF, 1.2f);
        BlastKit.disc("fxtorchon_pool", at, 0xFFFFFF, (float) (r0 * 0.9), 40);
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 22; i++) {
            // Outward speed grows with radius: r0=5 gives 0.15 to 0.75, while r0=1 gives only 0.15
            // to 0.27. Every third of the 22 embers, eight in all, is WHITEHOT.
            double a = r.method_43058() * Math.PI * 2, out = 0.15 + r.method_43058() * 0.12 * r0;
            SpecParticle d = FxDirector.p("ember", c, new class_243(Math.cos(a) * out, 0.25 + r.method_43058() * 0.25, Math.sin(a) * out),
                    (i % 3 == 0) ? WHITEHOT : MOLTEN, 1.2f);
            if (d != null) d.gravity(1.0f).life(18 + r.method_43048(8));
        }
        // steam
        for (int i = 0; i < 6; i++) {
            SpecParticle st = FxDirector.p("fx_smoke", c.method_1031(r.method_43059() * 0.3, 0, r.method_43059() * 0.3),
                    new class_243(0, 0.06 + r.method_43058() * 0.04, 0), 0xE8E4E0, 0.6f);
            if (st != null) st.drag(0.95f);
        }
        CameraShake.hit(at, 0.3f, 16);
        BlastKit.play(at, class_3417.field_14833, 1.0f, 0.7f);
        BlastKit.play(at, class_3417.field_19198, 1.0f, 0.8f);
        // The final sound trails the plunge by three ticks.
        FxDirector.later(3, () -> BlastKit.play(at, class_3417.field_15102, 0.7f, 0.6f));
    }

    // Slag puddle — a molten pool that bubbles embers and flames every 8 ticks for 80 ticks
    private static void puddle(class_243 at, class_243 dir, int ticks, float s) {
        BlastKit.disc("fxtorchon_pool", at, 0xFFFFFF, 1.9f * s, 82);
        BlastKit.hold(FxDirector.p("fx_starflare", at.method_1031(0, 0.4, 0), MOLTEN, 1.0f));
        FxDirector.spray("ember", at.method_1031(0, 0.3, 0), 12, 0.25, 0.88f, MOLTEN, LAVA, 1.0f);
        BlastKit.play(at, class_3417.field_15010, 1.0f, 0.8f);
        // Bubbles run at ticks 8, 16 and so on up to 72, nine in all. Each burst rolls a new
        // position around at.
        for (int t = 8; t < 80; t += 8) {
            final int k = t;
            FxDirector.later(t, () -> {
                class_5819 r = FxDirector.rnd();
                class_243 q = at.method_1031(r.method_43059() * 0.4, 0.1, r.method_43059() * 0.4);
                SpecParticle b = FxDirector.p("ember", q, new class_243(0, 0.15 + r.method_43058() * 0.1, 0), MOLTEN, 0.9f);
                if (b != null) b.gravity(0.8f).life(14);
                SpecParticle fl = FxDirector.p("flame", q, new class_243(0, 0.04, 0), LAVA, 0.7f);
                if (fl != null) fl.life(10);
                // Only ticks that are multiples of 16 (16, 32, 48 and 64) play a sound, so every
                // second bubble is heard.
                if (k % 16 == 0) BlastKit.playVar(q, class_3417.field_14576, 0.6f, 1.0f);
            });
        }
    }

    // Furnace ignition — a flame pillar, a ring of rising flames and a spark fountain
    private static void furnace(class_243 at, class_243 dir, int ticks, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.pillar(at, LAVA, 1.0f);
        FxDirector.p("fx_starflare", c, WHITEHOT, 2.4f);
        FxDirector.p("fx_nova", c, MOLTEN, 1.2f);
        BlastKit.disc("fx_ring", at, LAVA, 2.4f, 0);
        BlastKit.crack("magma_veins", at, LAVA, 2.2f, 120);
        class_5819 r = FxDirector.rnd();
        // 24 flames at fixed 15-degree steps on a ring of radius 0.9. Each is pushed outward along
        // its own angle while rising; even indexes are WHITEHOT and odd ones LAVA.
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI * 2 / 24;
            SpecParticle fl = FxDirector.p("flame", at.method_1031(Math.cos(a) * 0.9, 0.1, Math.sin(a) * 0.9),
                    new class_243(Math.cos(a) * 0.05, 0.25 + r.method_43058() * 0.2, Math.sin(a) * 0.05),
                    (i % 2 == 0) ? WHITEHOT : LAVA, 1.4f);
            if (fl != null) fl.drag(0.9f).life(22);
        }
        FxDirector.spray("forge_sparks", c, 30, 0.5, 0.9f, MOLTEN, WHITEHOT, 1.2f);
        CameraShake.hit(at, 0.5f, 20);
        ScreenFlash.flash(at, 0xFF9040, 0.25f, 12, 6);
        BlastKit.play(at, class_3417.field_14970, 1.2f, 0.5f);
        BlastKit.play(at, class_3417.field_15013, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_17605, 1.5f, 0.7f);
        // A closing sound six ticks after ignition.
        FxDirector.later(6, () -> BlastKit.play(at, class_3417.field_14833, 0.8f, 0.5f));
    }

    // Roar (radius = dir.y) — flame and ember ground waves with a heat ring
    private static void roar(class_243 at, class_243 dir, int ticks, float s) {
        // Radius comes from dir.y, at least 1 and defaulting to 4. Wave speeds and the ring scale
        // with it: r0=10 gives 1.1 for flames, 1.3 for embers and a ring of 6.
        double r0 = dir == null ? 4 : Math.max(1, dir.field_1351);
        class_243 g = at.method_1031(0, 0.1, 0);
        BlastKit.groundWave("flame", g, 26, r0 * 0.11, LAVA, 1.1f, 0.88f);
        BlastKit.groundWave("ember", g, 14, r0 * 0.13, MOLTEN, 0.9f, 0.88f);
        BlastKit.disc("fx_ring", at, LAVA, (float) (r0 * 0.6), 0);
        BlastKit.playVar(at, class_3417.field_17605, 1.0f, 0.8f);
        BlastKit.playVar(at, class_3417.field_14734, 0.4f, 0.7f);
    }

    // Flood — a central pool, then 3 + dir.y smaller pools ringed around it, flame and spark
    // ground waves and a smoke column. dir.x=radius, dir.y=extra pools.
    private static void flood(class_243 at, class_243 dir, int ticks, float s) {
        // Radius comes from dir.x, at least 2 and defaulting to 5. The number of extra pools comes
        // from dir.y and is not clamped.
        double r0 = dir == null ? 5.0 : Math.max(2.0, dir.field_1352);
        int n = dir == null ? 0 : (int) dir.field_1351;
        class_243 c = at.method_1031(0, 0.6, 0);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.9f);
        FxDirector.p("fx_starflare", c, WHITEHOT, 2.2f);
        BlastKit.disc("fxtorchon_pool", at, 0xFFFFFF, 2.6f, 50);
        // outer pools: evenly spaced around the centre with some jitter, appearing one per tick
        class_5819 r = FxDirector.rnd();
        // With n=1 and r0=10 there are four pools about 90 degrees apart plus up to 0.5 rad of
        // jitter. Each lies 4.5 to 8 from the centre, and they appear at ticks 3 to 6. If dir.y is
        // -3 or lower, the loop makes no outer pools.
        int pools = 3 + n;
        for (int i = 0; i < pools; i++) {
            double a = i * Math.PI * 2 / pools + r.method_43058() * 0.5;
            double d = r0 * (0.45 + r.method_43058() * 0.35);
            // q is fixed before scheduling, so each delayed pool keeps the position rolled now.
            class_243 q = at.method_1031(Math.cos(a) * d, 0, Math.sin(a) * d);
            FxDirector.later(3 + i, () -> {
                BlastKit.disc("fxtorchon_pool", q, 0xFFFFFF, 1.3f, 44);
                FxDirector.spray("ember", q.method_1031(0, 0.2, 0), 6, 0.2, 0.88f, MOLTEN, LAVA, 0.9f);
            });
        }
        // The ground waves scale with r0, while the central pool, smoke column and outer pool
        // sizes do not.
        BlastKit.groundWave("flame", at.method_1031(0, 0.1, 0), 40, r0 * 0.12, LAVA, 1.3f, 0.88f);
        BlastKit.groundWave("forge_sparks", at.method_1031(0, 0.2, 0), 30, r0 * 0.14, MOLTEN, 1.0f, 0.9f);
        BlastKit.smokeColumn(at, 3, 10, 1.0f, SOOT, 0x4A3A34);
        CameraShake.hit(at, 0.5f, 22);
        ScreenFlash.flash(at, 0xFFA050, 0.2f, 14, 5);
        BlastKit.play(at, class_3417.field_15152, 1.0f, 0.7f);
        BlastKit.play(at, class_3417.field_15010, 1.4f, 0.6f);
        // The last sound comes ten ticks in, after the outer pools have appeared.
        FxDirector.later(10, () -> BlastKit.play(at, class_3417.field_19198, 1.0f, 0.6f));
    }
}
