/*
 * Client-side particle, camera-shake and sound recipes for an earth-themed caster. Each recipe is
 * bound to a string key with FxDirector.recipe and takes the same four arguments: a position, an
 * optional dir vector, an int and a scale s. Most recipes fire immediate effects, then schedule
 * later stages with FxDirector.later. Recipes that track an entity read its id out of dir through
 * entity, then pass a per-step callback to follow, which looks the entity up again in every
 * scheduled callback. The int colour constants below are shared across the recipes.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * The Galet's client-side effect recipes, registered with {@link FxDirector}
 * and built from {@link BlastKit} shapes: cracks, dust waves, debris, plates,
 * fissures, camera shake and sounds.
 */
final class GaletFx {
    /**
     * Packed colour values passed to particle calls. Every particle colour in the recipes comes
     * from this set; only the ScreenFlash calls use literal values instead.
     */
    static final int CHALK = 15262420;
    static final int STONE = 13158600;
    static final int SLATE = 9210500;
    static final int SAND = 11839630;
    static final int DUST = 10523518;
    static final int DRIP = 13214330;
    static final int OCHRE = 16760440;

    /**
     * The private constructor blocks instantiation from outside; everything here is static.
     */
    private GaletFx() {}

    /**
     * Seventeen keys are bound here. Each method reference must fit the shared (at, dir, c1, s)
     * parameter shape used by every recipe below.
     */
    static void register() {
        FxDirector.recipe("galet_spikes", GaletFx::spikes);
        FxDirector.recipe("galet_golem_rise", GaletFx::golemRise);
        FxDirector.recipe("galet_golem_slam", GaletFx::golemSlam);
        FxDirector.recipe("galet_avalanche", GaletFx::avalanche);
        FxDirector.recipe("galet_vein", GaletFx::vein);
        FxDirector.recipe("galet_fortify", GaletFx::fortify);
        FxDirector.recipe("galet_strata", GaletFx::strata);
        FxDirector.recipe("galet_crack", GaletFx::crack);

        FxDirector.recipe("galet_fracture", GaletFx::fracture);
        FxDirector.recipe("galet_tremor", GaletFx::tremor);
        FxDirector.recipe("galet_shell", GaletFx::shell);
        FxDirector.recipe("galet_aftershock", GaletFx::aftershock);
        FxDirector.recipe("galet_rockfall", GaletFx::rockfall);
        FxDirector.recipe("galet_bulwark", GaletFx::bulwark);
        FxDirector.recipe("galet_faultline", GaletFx::faultline);
        FxDirector.recipe("galet_colossus", GaletFx::colossus);
        FxDirector.recipe("galet_colossus_aura", GaletFx::colossusAura);
    }

    // ---------------- earth ----------------

    /** A line of cracks walks out along the aim over six ticks and bursts
     *  at the end: cracks, stone, dust and a low wave. */
    private static void spikes(class_243 at, class_243 dir, int c1, float s) {
        // With no dir the walk uses (0, 0, 1); otherwise dir goes through BlastKit.flat. Every
        // stage reuses the resulting look.
        class_243 look = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        // The ground anchor is 0.05 up from at. Every stage offset is measured from this anchor,
        // not from at.
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.crack("impact_crack", ground, GaletFx.DRIP, 1.0F * s, 40);
        BlastKit.disc("fx_ring", ground, GaletFx.SAND, 0.9F * s, 0);
        BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.1, 0), 10, 0.2,
                GaletFx.DUST, 1.2F, 0.85F);
        // The opening shake and sounds play at once. The end burst adds its own second shake at
        // stage six.
        CameraShake.hit(at, 0.2F * s, 20);
        BlastKit.play(at, class_3417.field_28038, 1.2F, 0.6F);
        BlastKit.play(at, class_3417.field_15152, 0.6F, 0.75F);
        // Six stages, each scheduled at delay k, so the line advances one stage per delay step.
        for (int k = 1; k <= 6; k++) {
            // The final copy is needed because the lambda cannot capture the changing loop
            // variable k.
            final int stage = k;
            FxDirector.later(k, () -> {
                // Each stage sits at look scaled by stage * 1.4: stage 1 is 1.4 out and stage 6 is
                // 8.4 out from ground.
                class_243 g = ground.method_1019(look.method_1021(stage * 1.4));
                // Width grows with the stage: stage 1 gives 0.67 * s and stage 6 gives 1.27 * s.
                float w = (0.55F + stage * 0.12F) * s;
                BlastKit.crack("impact_crack", g, GaletFx.DRIP, w, 50);
                BlastKit.hold(FxDirector.p("fxa_shatter", g.method_1031(0, 0.9 * w, 0),
                        GaletFx.STONE, w));
                // The debris count is 4 + stage, rising from 5 at the first stage to 10 at the
                // last.
                BlastKit.debris("rock_debris", g, 4 + stage, 0.35, 1.1F,
                        GaletFx.SLATE, GaletFx.SAND);
                SpecParticle d = FxDirector.p("quake_dust", g.method_1031(0, 0.3, 0),
                                GaletFx.DUST, 2.2F);
                // p may return null, so every tweak on a returned particle is guarded. Here the
                // dust gets life(36).
                if (d != null) d.life(36);
                // Sound plays only on even stages: 2, 4 and 6.
                if (stage % 2 == 0) BlastKit.playVar(g, class_3417.field_28033, 1.0F, 0.7F);
                // Only the last stage adds the burst, the smoke ring, the second shake and the
                // closing sounds.
                if (stage == 6) {
                    BlastKit.hold(FxDirector.p("fx_burst",
                            g.method_1031(0, 0.6, 0), GaletFx.SAND, 0.8F * s));
                    BlastKit.smokeRing(g.method_1031(0, 0.2, 0), 6, 0.5, 0.9F * s,
                            GaletFx.DUST);
                    CameraShake.hit(g, 0.25F * s, 18);
                    BlastKit.play(g, class_3417.field_15152, 0.9F, 0.85F);
                    BlastKit.play(g, class_3417.field_28973, 1.3F, 0.6F);
                }
            });
        }
    }

    // ---------------- the golem ----------------

    /** The golem rises: the ground cracks open and it stands up out of it. */
    private static void golemRise(class_243 at, class_243 dir, int c1, float s) {
        // ground (0.05 up) anchors the cracks and rings. c (1.0 up) anchors the body-height burst
        // and flare.
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        // the wound: two layered cracks
        BlastKit.crack("impact_crack", ground, GaletFx.OCHRE, 2.0F * s, 60);
        // The second crack is wider than the first (2.6 vs 2.0 times s), has a larger last
        // argument (70 vs 60) and sits 0.01 higher.
        BlastKit.crack("impact_crack", ground.method_1031(0, 0.01, 0), GaletFx.SLATE,
                2.6F * s, 70);
        // it stands
        BlastKit.hold(FxDirector.p("golem_summon_burst", ground.method_1031(0, 0.1, 0),
                GaletFx.SAND, 1.0F * s));
        BlastKit.hold(FxDirector.p("fxa_shatter", at.method_1031(0, 1.6 * s, 0),
                GaletFx.STONE, 1.6F * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, GaletFx.SAND, 1.0F * s));
        // This flare is not passed to hold, unlike the bursts around it.
        FxDirector.p("fx_starflare", c, GaletFx.OCHRE, 1.4F * s);
        BlastKit.pillar(at, GaletFx.SAND, 0.6F * s);
        // ring, debris and dust now; a delayed wave and falling rock follow
        BlastKit.disc("fx_ring", ground, GaletFx.DUST, 1.8F * s, 0);
        BlastKit.debris("rock_debris", at.method_1031(0, 0.4, 0), 18, 0.6 * s, 1.4F,
                GaletFx.SLATE, GaletFx.SAND);
        BlastKit.smokeColumn(at, 6, 0, 1.0F * s, GaletFx.DUST, GaletFx.SAND);
        CameraShake.hit(at, 0.55F * s, 26);
        // The flash colour is a literal, not one of the shared constants.
        ScreenFlash.flash(at, 15260864, 0.12F * s, 16, 5);
        BlastKit.play(at, class_3417.field_15152, 1.2F, 0.65F);
        BlastKit.play(at, class_3417.field_14833, 0.7F, 0.5F);
        BlastKit.play(at, class_3417.field_28973, 1.5F, 0.5F);
        // At delay 4 the dust wave and smoke ring follow. Their spread terms (0.35 * s and 0.6 *
        // s) scale with s.
        FxDirector.later(4, () -> {
            BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.1, 0), 16,
                    0.35 * s, GaletFx.DUST, 1.6F, 0.86F);
            BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 8, 0.6 * s, 1.1F * s, GaletFx.DUST);
            BlastKit.playVar(at, class_3417.field_15211, 1.2F, 0.7F);
        });
        // At delay 8, debris scatters from 3.0 up over a 2.0 * s spread.
        FxDirector.later(8, () -> FxDirector.scatter("rock_debris",
                at.method_1031(0, 3.0, 0), 10, 2.0 * s, GaletFx.SLATE, 1.0F, 30));
    }

    /** One slam lands: burst, crack, ring, debris and dust. */
    private static void golemSlam(class_243 at, class_243 dir, int c1, float s) {
        // Nothing is scheduled here, so each call produces its whole effect at once.
        class_243 c = at.method_1031(0, 0.8, 0), ground = at.method_1031(0, 0.05, 0);
        BlastKit.hold(FxDirector.p("fx_burst", c, GaletFx.SAND, 0.7F * s));
        BlastKit.hold(FxDirector.p("fxa_shatter", at.method_1031(0, 0.9 * s, 0),
                GaletFx.STONE, 0.9F * s));
        BlastKit.crack("impact_crack", ground, GaletFx.DRIP, 1.0F * s, 40);
        BlastKit.disc("fx_ring", ground, GaletFx.DUST, 0.9F * s, 0);
        BlastKit.debris("rock_debris", at.method_1031(0, 0.3, 0), 8, 0.45 * s, 1.1F,
                GaletFx.SLATE, GaletFx.SAND);
        SpecParticle d = FxDirector.p("quake_dust", at.method_1031(0, 0.3, 0),
                GaletFx.DUST, 2.4F);
        // The dust particle gets life(30) when p returns one.
        if (d != null) d.life(30);
        CameraShake.hit(at, 0.12F * s, 14);
        BlastKit.play(at, class_3417.field_15152, 0.5F, 1.2F);
        BlastKit.playVar(at, class_3417.field_15026, 1.2F, 0.6F);
    }

    /** Avalanche: loose rocks drop from above, then shatter and dust on landing. */
    private static void avalanche(class_243 at, class_243 dir, int c1, float s) {
        // The rocks start around a point 2.2 up.
        class_243 top = at.method_1031(0, 2.2, 0);
        // Seven rocks, each offset from top: method_43059 scaled by 0.35 on the outer two axes,
        // and method_43058 scaled by 0.6 on the middle axis.
        for (int i = 0; i < 7; i++) {
            class_243 o = top.method_1031(FxDirector.rnd().method_43059() * 0.35,
                    FxDirector.rnd().method_43058() * 0.6,
                    FxDirector.rnd().method_43059() * 0.35);
            SpecParticle r = FxDirector.p("rock_debris", o, GaletFx.STONE,
                    1.2F + FxDirector.rnd().method_43057() * 0.5F);
            if (r != null) r.gravity(0.08F).life(18);
        }
        // The landing is fixed at delay 5 at the base point, whatever the random rocks did. In the
        // landing only the shatter size scales with s; the shake values are literals.
        FxDirector.later(5, () -> {
            BlastKit.hold(FxDirector.p("fxa_shatter", at.method_1031(0, 0.6, 0), GaletFx.SLATE, 0.55F * s));
            SpecParticle d = FxDirector.p("quake_dust", at.method_1031(0, 0.4, 0), GaletFx.DUST, 1.8F);
            if (d != null) d.life(24);
            CameraShake.hit(at, 0.05F, 8);
            BlastKit.playVar(at, class_3417.field_15211, 1.0F, 0.8F);
            BlastKit.playVar(at, class_3417.field_14658, 0.8F, 0.7F);
        });
    }

    /** Vein: a small held flare with a spray of shards. */
    private static void vein(class_243 at, class_243 dir, int c1, float s) {
        // The flare is held only when p returns one. The shard spray and the sound do not depend
        // on it.
        SpecParticle f = FxDirector.p("fx_starflare", at, GaletFx.OCHRE, 0.7F);
        if (f != null) f.hold();
        FxDirector.spray("shard", at, 8, 0.15, 0.85F, GaletFx.OCHRE, GaletFx.CHALK, 0.8F);
        BlastKit.playVar(at, class_3417.field_26980, 0.9F, 1.3F);
    }

    // ---------------- shared soft ----------------

    private static void fortify(class_243 at, class_243 dir, int c1, float s) {
        // A slate ring with a circle of 10 dust particles at 0.8, plus one sound. All sizes are
        // literals.
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GaletFx.SLATE, 0.8F, 0);
        BlastKit.circle("quake_dust", at.method_1031(0, 0.15, 0), 10, 0.8, GaletFx.DUST, 1.0F);
        BlastKit.playVar(at, class_3417.field_14574, 0.8F, 0.6F);
    }

    // ------------------------------------------------------------------
    // Followers: run a step on the tracked entity once per tick while it
    // is loaded and alive. dir.x carries the entity id.
    // ------------------------------------------------------------------

    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // The client handle is fetched once and captured by every scheduled step. Its world field
        // is read again inside each callback.
        class_310 mc = class_310.method_1551();
        // One callback is scheduled for each delay from 0 to ticks - 1, all up front. A ticks of
        // zero schedules nothing.
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                // With no world, this delay is skipped; later delays still run their own checks.
                if (mc.field_1687 == null) return;
                // The entity is looked up by id on every callback. A null result or a false
                // method_5805 skips only that delay.
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                // tt is the delay index. Steps use it with a modulo to act only on some delays.
                step.accept(e, tt);
            });
        }
    }

    /**
     * Resolves the entity whose id is in dir.field_1352, truncated to int. It returns null when
     * dir is null or there is no world; otherwise it returns whatever method_8469 gives, which can
     * also be null.
     */
    private static class_1297 entity(class_243 dir) {
        class_310 mc = class_310.method_1551();
        return dir != null && mc.field_1687 != null
                ? mc.field_1687.method_8469((int) dir.field_1352) : null;
    }

    /** Plates orbiting the shielded entity: dir.x = entity id, dir.y = plate
     *  count (1–10), dir.z > 0 = a full stack. Five plates fit the lower ring,
     *  the rest counter-rotate in an upper one. */
    private static void strata(class_243 at, class_243 dir, int c1, float s) {
        class_1297 e = entity(dir);
        // The plate count comes from field_1351, truncated and clamped to 1..10; a null dir gives
        // 1. For example, 12.0 gives 10 and 0.0 gives 1.
        int n = dir == null ? 1 : Math.max(1, Math.min(10, (int) dir.field_1351));
        // full is true only for a positive field_1350.
        boolean full = dir != null && dir.field_1350 > 0;
        if (s >= 0.5F) { // the cast itself, felt at the caster
            class_243 c = at.method_1031(0, 1.0, 0);
            // Debris and sound both scale with n. For n = 10: 13 debris, and playVar gets 1.2 and
            // 0.6 as its floats.
            BlastKit.debris("rock_debris", c, 3 + n, 0.12, 0.8F, GaletFx.SLATE, GaletFx.SAND);
            BlastKit.playVar(at, class_3417.field_14574, 0.6F + 0.06F * n, 1.3F - 0.07F * n);
            if (full) { BlastKit.hold(FxDirector.p("fx_starflare", c, GaletFx.OCHRE, 0.9F));
                BlastKit.play(at, class_3417.field_28976, 1.0F, 0.6F); }
        }
        // Without a resolved entity only the cast part above runs, because the orbit needs an id
        // to follow.
        if (e == null) return;
        // Twenty delays are scheduled, but the step acts only on t = 0, 4, 8, 12 and 16. Each
        // refresh draws plates with life(5), against the 4-step gap between refreshes.
        follow(e.method_5628(), 20, (ent, t) -> {
            if (t % 4 != 0) return;
            for (int i = 0; i < n; i++) {
                int ring = i < 5 ? 0 : 1; // 6+ plates: a second, upper ring
                // k is the plate count of this plate's ring: min(n, 5) for the lower ring, n - 5
                // for the upper. The upper ring is reached only when i >= 5, so n - 5 is at least
                // 1 there and the division below never gets zero.
                int k = ring == 0 ? Math.min(n, 5) : n - 5;
                int j = ring == 0 ? i : i - 5;
                // The time term flips sign on the upper ring, giving counter-rotation. Spacing is
                // 2π / k, and the upper ring is offset by 0.6. Example, n = 7: the lower ring
                // holds 5 plates 72° apart, and the upper ring holds 2 plates π apart, starting
                // 0.6 round.
                double a = t * 0.06 * (ring == 0 ? 1 : -1) + j * Math.PI * 2 / k + ring * 0.6;
                // The lower ring uses radius 0.75 at height 0.55; the upper uses 0.95 at 1.1.
                double w = 0.75 + ring * 0.2;
                class_243 o = ent.method_19538().method_1031(Math.cos(a) * w, 0.55 + ring * 0.55, Math.sin(a) * w);
                SpecParticle pl = FxDirector.p("fxgalet_plate", o,
                        i == n - 1 ? GaletFx.CHALK : GaletFx.STONE, 0.55F);
                if (pl != null) pl.hold().life(5);
            }
        });
    }

    /** Crack marks on a target: dir.x = entity id, dir.y = wound count (1–3). */
    private static void crack(class_243 at, class_243 dir, int c1, float s) {
        // The wound count comes from field_1351, clamped to 1..3; a null dir gives 1.
        int n = dir == null ? 1 : Math.max(1, Math.min(3, (int) dir.field_1351));
        // at the hit point: bigger, louder and lower with each added wound
        BlastKit.hold(FxDirector.p("fxa_shatter", at, n >= 2 ? GaletFx.OCHRE : GaletFx.STONE, 0.25F + 0.12F * n));
        // Worked for n = 2: the shatter above turns OCHRE at size 0.49, debris is 6, and the sound
        // floats become 0.9 and 1.1.
        BlastKit.debris("rock_debris", at, 2 + n * 2, 0.18, 0.7F, GaletFx.SLATE, GaletFx.SAND);
        BlastKit.playVar(at, class_3417.field_14658, 0.6F + 0.15F * n, 1.4F - 0.15F * n);
        // The hit-point effects above play even when no entity resolves.
        class_1297 e = entity(dir);
        if (e == null) return;
        // Thirty delays are scheduled, but the step acts only on t = 0, 10 and 20. Each glow's
        // life(8) is shorter than the 10-step gap.
        follow(e.method_5628(), 30, (ent, t) -> {
            if (t % 10 != 0) return;
            // The centre is recomputed on each refresh at 0.55 of method_17682 above the entity
            // position, so the marks move with it.
            class_243 c = ent.method_19538().method_1031(0, ent.method_17682() * 0.55, 0);
            // One glow per wound, jittered by method_43059 times 0.25 and 0.3.
            for (int i = 0; i < n; i++) {
                SpecParticle g = FxDirector.p("glow",
                        c.method_1031(FxDirector.rnd().method_43059() * 0.25,
                                FxDirector.rnd().method_43059() * 0.3,
                                FxDirector.rnd().method_43059() * 0.25),
                        GaletFx.OCHRE, 0.5F);
                if (g != null) g.hold().life(8);
            }
        });
    }

    // ---------------- quakes ----------------

    /** A fissure opens under the target with a burst of stone and dust. */
    private static void fracture(class_243 at, class_243 dir, int c1, float s) {
        // Ground effects sit 0.06 up. The burst centre c rises with s (0.8 * s).
        class_243 ground = at.method_1031(0, 0.06, 0);
        class_243 c = at.method_1031(0, 0.8 * s, 0);
        SpecParticle f = FxDirector.p("fxgalet_fissure", ground, GaletFx.OCHRE, 0.9F * s);
        // The fissure is held and laid but gets no life call here.
        if (f != null) f.hold().lay();
        BlastKit.hold(FxDirector.p("fxa_shatter", c, GaletFx.CHALK, 1.0F * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, GaletFx.OCHRE, 0.45F * s));
        BlastKit.debris("rock_debris", c, 10, 0.4, 1.0F, GaletFx.SLATE, GaletFx.SAND);
        SpecParticle d = FxDirector.p("quake_dust", at.method_1031(0, 0.3, 0), GaletFx.DUST, 1.8F);
        if (d != null) d.life(24);
        // Shake and sounds use literals; only particle sizes scale with s.
        CameraShake.hit(at, 0.12F, 12);
        BlastKit.play(at, class_3417.field_28973, 1.2F, 0.7F);
        BlastKit.playVar(at, class_3417.field_14833, 0.4F, 1.6F);
    }

    /** Tremor: dir.x = radius, dir.y = plate count, dir.z > 0 = the big
     *  variant. Fissure, ring and dust wave, with plates thrown outward. */
    private static void tremor(class_243 at, class_243 dir, int c1, float s) {
        // Defaults when dir is null: radius 3.0, five plates, not big. Unlike in strata, n here is
        // not clamped.
        double r = dir == null ? 3.0 : dir.field_1352;
        int n = dir == null ? 5 : (int) dir.field_1351;
        boolean big = dir != null && dir.field_1350 > 0;
        class_243 ground = at.method_1031(0, 0.06, 0);
        // Sizes derive from r: the fissure is r / 1.1, and the crack and ring are r * 0.5. For r =
        // 3 this gives about 2.73, 1.5 and 1.5.
        SpecParticle f = FxDirector.p("fxgalet_fissure", ground, GaletFx.OCHRE, (float) (r / 1.1));
        if (f != null) f.hold().lay();
        BlastKit.crack("impact_crack", ground.method_1031(0, 0.01, 0), GaletFx.SLATE, (float) (r * 0.5), 50);
        BlastKit.disc("fx_ring", ground, GaletFx.SAND, (float) (r * 0.5), 0);
        // The wave count is 14 + 2n and the spread is 0.08 r; n = 5 with r = 3 gives 24 and 0.24.
        BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.15, 0), 14 + 2 * n, 0.08 * r,
                GaletFx.DUST, 1.6F, 0.86F);
        for (int i = 0; i < n; i++) { // plates tumble up where the ground heaves
            // Plates are evenly spaced round a 0.8 circle, 72° apart for n = 5. max(1, n) keeps
            // the divisor non-zero.
            double a = i * Math.PI * 2 / Math.max(1, n);
            class_243 o = at.method_1031(Math.cos(a) * 0.8, 1.0, Math.sin(a) * 0.8);
            // The extra vector points outward along the same angle at 0.35, with 0.25 on the
            // middle axis.
            SpecParticle pl = FxDirector.p("fxgalet_plate", o, new class_243(Math.cos(a) * 0.35, 0.25, Math.sin(a) * 0.35),
                    GaletFx.STONE, 0.6F);
            if (pl != null) pl.gravity(0.06F).drag(0.92F).spin(0.3F).life(18);
        }
        BlastKit.hold(FxDirector.p("fx_burst", at.method_1031(0, 0.5, 0), big ? GaletFx.OCHRE : GaletFx.SAND, 0.9F));
        // Debris grows with the plate count: 10 + n.
        BlastKit.debris("rock_debris", at.method_1031(0, 0.3, 0), 10 + n, 0.5, 1.2F, GaletFx.SLATE, GaletFx.SAND);
        // Shake length is (int)(r * 5), truncated: both r = 3 and r = 3.1 give 15.
        CameraShake.hit(at, big ? 0.45F : 0.3F, (int) (r * 5));
        // Only the big variant flashes. It also turns the burst OCHRE, raises the shake to 0.45
        // and lowers the first sound's second float to 0.55.
        if (big) ScreenFlash.flash(at, 16767144, 0.1F, 12, 4);
        BlastKit.play(at, class_3417.field_15152, 0.9F, big ? 0.55F : 0.7F);
        BlastKit.play(at, class_3417.field_28973, 1.6F, 0.5F);
        // Three delays later a smoke ring follows, with spread 0.12 r.
        FxDirector.later(3, () -> BlastKit.smokeRing(ground.method_1031(0, 0.3, 0), 8, 0.12 * r, 1.0F, GaletFx.DUST));
    }

    /** Shell: stone is drawn in around the body, then cracks out as a shell. */
    private static void shell(class_243 at, class_243 dir, int c1, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // The inhale is passed 8, the same value as the delay the crack-out waits for below.
        FxDirector.inhale("rock_debris", c, 12, 1.6, 8, GaletFx.SAND, 1.0F);
        FxDirector.later(8, () -> {
            BlastKit.hold(FxDirector.p("fxa_shatter", c, GaletFx.CHALK, 0.8F));
            BlastKit.swirl("quake_dust", c, 10, 0.9, 16, GaletFx.STONE, 1.0F);
            BlastKit.play(at, class_3417.field_14862, 1.0F, 0.6F);
            BlastKit.playVar(at, class_3417.field_28976, 1.0F, 0.8F);
        });
    }

    /** Aftershock: a brief stone ripple, simpler and softer than the tremor. */
    private static void aftershock(class_243 at, class_243 dir, int c1, float s) {
        // The default radius is 4.0, and only field_1352 is read from dir. For r = 4: fissure
        // about 3.64, ring 2.0, wave spread 0.32, shake length 20.
        double r = dir == null ? 4.0 : dir.field_1352;
        class_243 ground = at.method_1031(0, 0.06, 0);
        SpecParticle f = FxDirector.p("fxgalet_fissure", ground, GaletFx.DRIP, (float) (r / 1.1));
        // Unlike tremor's fissure, this one gets life(16).
        if (f != null) f.hold().lay().life(16);
        BlastKit.disc("fx_ring", ground, GaletFx.DUST, (float) (r * 0.5), 0);
        BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.15, 0), 16, 0.08 * r,
                GaletFx.DUST, 1.3F, 0.86F);
        CameraShake.hit(at, 0.18F, (int) (r * 5));
        BlastKit.play(at, class_3417.field_28973, 1.0F, 0.4F);
        BlastKit.playVar(at, class_3417.field_15211, 1.2F, 0.6F);
    }

    /** Rockfall: one boulder drops onto the spot. */
    private static void rockfall(class_243 at, class_243 dir, int c1, float s) {
        // The boulder starts 6.0 up with -0.6 on the middle axis of its vector. 6.0 / 0.6 = 10,
        // the same 10 used for the boulder's life, the shadow's life and the impact delay.
        class_243 top = at.method_1031(0, 6.0, 0);
        SpecParticle b = FxDirector.p("fxgalet_boulder", top, new class_243(0, -0.6, 0), GaletFx.STONE, 1.0F);
        if (b != null) b.drag(1.0F).life(10);
        // a shadow ring marks the landing point while the boulder falls
        SpecParticle shadow = FxDirector.p("fx_ring", at.method_1031(0, 0.06, 0), GaletFx.SLATE, 0.35F);
        if (shadow != null) shadow.hold().lay().life(10);
        // The impact is tied to delay 10, not to the boulder particle, so it plays even if p
        // returned null for the boulder.
        FxDirector.later(10, () -> {
            class_243 g = at.method_1031(0, 0.06, 0);
            BlastKit.crack("impact_crack", g, GaletFx.DRIP, 0.6F, 40);
            BlastKit.hold(FxDirector.p("fxa_shatter", at.method_1031(0, 0.5, 0), GaletFx.STONE, 0.7F));
            BlastKit.debris("rock_debris", at.method_1031(0, 0.3, 0), 8, 0.35, 1.1F,
                    GaletFx.SLATE, GaletFx.SAND);
            SpecParticle d = FxDirector.p("quake_dust", at.method_1031(0, 0.3, 0), GaletFx.DUST, 1.6F);
            if (d != null) d.life(22);
            CameraShake.hit(at, 0.08F, 10);
            BlastKit.playVar(at, class_3417.field_15026, 1.2F, 0.6F);
            BlastKit.playVar(at, class_3417.field_15156, 1.0F, 0.7F);
        });
    }

    /** Bulwark: the blow breaks on stone and chips fly back along it. */
    private static void bulwark(class_243 at, class_243 dir, int c1, float s) {
        BlastKit.hold(FxDirector.p("fxa_shatter", at, GaletFx.STONE, 0.45F));
        // The chip cone runs only when dir is given, using dir and an origin from
        // at.method_1020(dir). The shatter and sounds play either way.
        if (dir != null)
            FxDirector.cone("rock_debris", dir, at.method_1020(dir), 6, 0.35, 0.3,
                    0.85F, GaletFx.SAND, 0.9F);
        BlastKit.playVar(at, class_3417.field_14785, 0.4F, 1.8F);
        BlastKit.playVar(at, class_3417.field_14658, 1.0F, 0.8F);
    }

    /** Faultline: fissures walk out along the aim, traced by a glowing line. */
    private static void faultline(class_243 at, class_243 dir, int c1, float s) {
        // Same default as spikes: (0, 0, 1) without dir, otherwise the flattened aim.
        class_243 look = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        class_243 ground = at.method_1031(0, 0.06, 0);
        for (int k = 1; k <= 6; k++) {
            final int kk = k;
            FxDirector.later(k, () -> {
                // The stage offset is kk * 1.5: 1.5 at delay 1, up to 9.0 at delay 6. This matches
                // the glow line's end at look * 9.
                class_243 g = ground.method_1019(look.method_1021(kk * 1.5));
                SpecParticle f = FxDirector.p("fxgalet_fissure", g, GaletFx.OCHRE, 0.55F);
                if (f != null) f.hold().lay().life(18);
                // Sound plays on stages 2, 4 and 6.
                if (kk % 2 == 0) BlastKit.playVar(g, class_3417.field_28975, 0.8F, 0.6F);
            });
        }
        // The glow line runs from ground to look * 9, both ends 0.1 up, and is drawn at once. The
        // fissures appear along it one delay at a time.
        BlastKit.line("glow", ground.method_1031(0, 0.1, 0),
                ground.method_1019(look.method_1021(9)).method_1031(0, 0.1, 0), 0.4, GaletFx.OCHRE, 0.6F, 20);
        BlastKit.play(at, class_3417.field_28973, 1.0F, 0.5F);
    }

    // ---------------- colossus ----------------

    /** The colossus rises: stone and plates are drawn in, then the ground
     *  splits wide under a large burst. */
    private static void colossus(class_243 at, class_243 dir, int c1, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // Both inhales toward c are passed 12, the same value as the delay of the split below.
        FxDirector.inhale("rock_debris", c, 24, 4.0, 12, GaletFx.SAND, 1.3F);
        FxDirector.inhale("fxgalet_plate", c, 10, 3.0, 12, GaletFx.STONE, 0.8F);
        BlastKit.play(at, class_3417.field_38067, 0.8F, 1.4F);
        // The split waits on delay 12 and reuses c from the outer call; ground is rebuilt inside
        // the lambda.
        FxDirector.later(12, () -> {
            class_243 ground = at.method_1031(0, 0.06, 0);
            SpecParticle f = FxDirector.p("fxgalet_fissure", ground, GaletFx.OCHRE, 4.0F);
            if (f != null) f.hold().lay().life(30);
            BlastKit.hold(FxDirector.p("fx_starflare", c, GaletFx.OCHRE, 2.4F));
            BlastKit.hold(FxDirector.p("golem_summon_burst", ground.method_1031(0, 0.1, 0),
                    GaletFx.SAND, 1.4F));
            BlastKit.pillar(at, GaletFx.SAND, 1.3F);
            BlastKit.debris("rock_debris", c, 20, 0.6, 1.4F, GaletFx.SLATE, GaletFx.SAND);
            BlastKit.groundWave("quake_dust", ground.method_1031(0, 0.15, 0), 22,
                    0.45, GaletFx.DUST, 1.8F, 0.86F);
            CameraShake.hit(at, 0.6F, 28);
            ScreenFlash.flash(at, 0xFFE0B0, 0.25F, 18, 8);
            BlastKit.play(at, class_3417.field_14703, 1.2F, 0.7F);
            BlastKit.play(at, class_3417.field_14833, 1.0F, 0.5F);
            BlastKit.play(at, class_3417.field_15152, 1.0F, 0.6F);
        });
    }

    /** Colossus aura: a fissure under the entity and debris lifting around it. */
    private static void colossusAura(class_243 at, class_243 dir, int c1, float s) {
        class_1297 e = entity(dir);
        // Without a resolved entity nothing plays, not even the sound at the end.
        if (e == null) return;
        // The fissure is placed once at the entity position at call time and does not move with
        // it; only the lifting debris follows.
        SpecParticle f = FxDirector.p("fxgalet_fissure", e.method_19538().method_1031(0, 0.06, 0),
                GaletFx.DRIP, 1.4F);
        if (f != null) f.hold().lay().life(20);
        // The step acts on t = 0, 5, 10 and 15 of the 20 delays. Each refresh spawns one debris
        // piece around the entity, 1.0 plus method_43058 * 0.8 up.
        follow(e.method_5628(), 20, (ent, t) -> {
            if (t % 5 != 0) return;
            class_243 o = ent.method_19538().method_1031(
                    FxDirector.rnd().method_43059() * 0.3,
                    1.0 + FxDirector.rnd().method_43058() * 0.8,
                    FxDirector.rnd().method_43059() * 0.3);
            SpecParticle g = FxDirector.p("rock_debris", o, GaletFx.SAND, 0.8F);
            if (g != null) g.gravity(0.04F).life(14);
        });
        // The sound plays at at, not at the entity position.
        BlastKit.playVar(at, class_3417.field_14798, 0.6F, 0.5F);
    }
}
