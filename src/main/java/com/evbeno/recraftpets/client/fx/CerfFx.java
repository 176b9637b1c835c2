/*
 * Registers named client effect recipes for the Cerf familiar with FxDirector, each a method
 * taking a position, an optional direction vector, a colour and a scale. The recipes build their
 * look from FxDirector particles, cones, sprays and delayed tasks, BlastKit shapes and sounds,
 * CameraShake and ScreenFlash. Several recipes read extra arguments packed into the dir vector,
 * such as an entity id in x and a count in y, rather than a true direction. Those that track an
 * entity use follow, which schedules one lookup per tick and redraws short-lived particles around
 * the entity while it stays loaded and alive.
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
 * Client particle and sound recipes for the Cerf familiar.
 */
final class CerfFx {

    /**
     * Shared palette of packed RGB ints used by every recipe below; the rgb argument each recipe
     * receives is not read, so changing these is what changes the look.
     */
    static final int IVORY   = 0xFFF8E6;
    static final int GOLD    = 0xFFE9A8;
    static final int SUN     = 0xFFD36A;
    static final int SPRING  = 0xC8FFB0;
    static final int LEAF    = 0x6FC24A;
    static final int MOSS    = 0x3E7A2E;
    static final int BARK    = 0x6A4A2E;

    private CerfFx() {}

    /**
     * Binds each recipe name to its method; the names are the keys callers use, so renaming one
     * here breaks any sender still using the old name.
     */
    static void register() {
        FxDirector.recipe("cerf_gore_cast", CerfFx::goreCast);
        FxDirector.recipe("cerf_trail", CerfFx::trail);
        FxDirector.recipe("cerf_gore_impact", CerfFx::goreImpact);
        FxDirector.recipe("cerf_blessing", CerfFx::blessing);

        FxDirector.recipe("cerf_antlers", CerfFx::antlers);
        FxDirector.recipe("cerf_bud", CerfFx::bud);
        FxDirector.recipe("cerf_bloom", CerfFx::bloom);
        FxDirector.recipe("cerf_tines", CerfFx::tines);
        FxDirector.recipe("cerf_tine_gain", CerfFx::tineGain);
        FxDirector.recipe("cerf_bark", CerfFx::bark);
        FxDirector.recipe("cerf_sprout", CerfFx::sprout);
        FxDirector.recipe("cerf_sapling", CerfFx::sapling);
        FxDirector.recipe("cerf_thorn", CerfFx::thorn);
        FxDirector.recipe("cerf_glade", CerfFx::glade);

        FxDirector.recipe("cerf_stampede", CerfFx::stampede);
        FxDirector.recipe("cerf_stampede_burst", CerfFx::stampedeBurst);
        FxDirector.recipe("cerf_bellow", CerfFx::bellow);
        FxDirector.recipe("cerf_herd", CerfFx::herd);

        FxDirector.recipe("cerf_dream", CerfFx::dream);
        FxDirector.recipe("cerf_worldtree", CerfFx::worldTree);
        FxDirector.recipe("cerf_dream_end", CerfFx::dreamEnd);
        FxDirector.recipe("cerf_rebirth", CerfFx::rebirth);
    }

    /**
     * Opening of the gore attack: a flare above, a ground ring, then dust and leaves thrown
     * backwards. d is the flattened dir, falling back to +z when dir is null, and negating it
     * points both cones behind the caster.
     */
    private static void goreCast(class_243 at, class_243 dir, int rgb, float s) {
        class_243 d = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", at.method_1031(0, 1.0, 0), GOLD, 1.0F * s);
        BlastKit.disc("fx_ring", ground, SPRING, 1.0F * s, 0);
        FxDirector.cone("quake_dust", ground.method_1031(0, 0.2, 0), d.method_1021(-1), 10,
            0.30, 0.70, 0.85F, BARK, 1.2F);
        FxDirector.cone("fxcerf_leaf", at.method_1031(0, 0.6, 0), d.method_1021(-1), 8,
            0.30, 0.80, 0.88F, LEAF, 1.1F);
        CameraShake.hit(at, 0.10F, 12);
        BlastKit.play(at, class_3417.field_14733, 0.5F, 1.6F);
        BlastKit.playVar(at, class_3417.field_28601, 1.0F, 0.7F);
    }

    /**
     * Called repeatedly while moving: two dust puffs around a point 0.5 below at, each with a
     * random offset scaled by 0.3, and on about half of calls one drifting leaf.
     */
    private static void trail(class_243 at, class_243 dir, int rgb, float s) {
        class_243 feet = at.method_1031(0, -0.5, 0);
        for (int i = 0; i < 2; i++) {
            class_243 o = feet.method_1031(FxDirector.rnd().method_43059() * 0.3, 0,
                FxDirector.rnd().method_43059() * 0.3);
            SpecParticle dd = FxDirector.p("quake_dust", o, new class_243(0, 0.03, 0),
                BARK, 1.0F);
            // p can return null, so every lifetime or spin tweak in this file is guarded.
            if (dd != null) dd.life(16);
        }
        // method_43048(2) yields 0 or 1, so the leaf appears on roughly half the calls.
        if (FxDirector.rnd().method_43048(2) == 0) {
            SpecParticle l = FxDirector.p("fxcerf_leaf",
                at.method_1031(FxDirector.rnd().method_43059() * 0.3, 0.3,
                    FxDirector.rnd().method_43059() * 0.3),
                new class_243(0, 0.02, 0), FxDirector.rnd().method_43056() ? LEAF : SPRING, 1.0F);
            if (l != null) l.spin(0.15F).life(24);
        }
    }

    /**
     * Gore hit: held antler, gale and burst at chest height, ground ring, cracks, debris and a
     * forward leaf cone along d, unlike the backwards cones in goreCast.
     */
    private static void goreImpact(class_243 at, class_243 dir, int rgb, float s) {
        class_243 d = dir != null ? BlastKit.flat(dir) : new class_243(0, 0, 1);
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 0.9, 0);
        BlastKit.hold(FxDirector.p("fxcerf_antler", c, GOLD, 1.0F * s));
        // The gale sits 0.4 along the attack direction and 0.3 higher than the centre, so it leads
        // the antler.
        BlastKit.hold(FxDirector.p("fxa_gale", c.method_1019(d.method_1021(0.4))
            .method_1031(0, 0.3, 0), SPRING, 0.9F * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, SUN, 0.8F * s));
        FxDirector.p("fx_starflare", c, IVORY, 1.5F * s);
        BlastKit.disc("fx_ring", ground, GOLD, 1.4F * s, 0);
        BlastKit.crack("impact_crack", ground, BARK, 1.3F * s, 60);
        BlastKit.debris("rock_debris", at, 8, 0.40 * s, 1.0F, BARK, MOSS);
        FxDirector.cone("fxcerf_leaf", c, d, 14, 0.45, 0.80, 0.88F, LEAF, 1.2F);
        // The smoke ring is delayed 2 ticks and lifted 0.25 so it rises after the initial flash
        // instead of overlapping it.
        FxDirector.later(2, () -> BlastKit.smokeRing(ground.method_1031(0, 0.25, 0), 7,
            0.50 * s, 0.9F * s, 0x8A7458));
        CameraShake.hit(at, 0.25F * s, 18);
        BlastKit.play(at, class_3417.field_15152, 0.7F, 1.2F);
        BlastKit.play(at, class_3417.field_14562, 0.9F, 0.7F);
        BlastKit.playVar(at, class_3417.field_28601, 1.2F, 0.6F);
    }

    /**
     * Large blessing burst: pillar, sigil and two rings, the second smaller ring 4 ticks later and
     * 0.02 higher so the two do not fight over the same height.
     */
    private static void blessing(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.pillar(at, SUN, 0.6F);
        BlastKit.crack("sigil", ground.method_1031(0, 0.02, 0), SPRING, 2.4F * s, 80);
        BlastKit.disc("fx_ring", ground, GOLD, 2.2F * s, 0);
        FxDirector.later(4, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0),
            SPRING, 1.6F * s, 0));
        FxDirector.p("fx_starflare", c, IVORY, 1.8F * s);
        BlastKit.hold(FxDirector.p("blessing_glow", c, GOLD, 1.4F * s));
        BlastKit.swirl("leaf_swirl", c, 18, 1.6 * s, 30, LEAF, 1.2F);
        FxDirector.scatter("blessing_glow", c, 18, 3.0 * s, SPRING, 1.0F, 40);
        ScreenFlash.flash(at, 0xFFF2C8, 0.08F, 8, 6);
        BlastKit.play(at, class_3417.field_26980, 1.2F, 0.9F);
        BlastKit.play(at, class_3417.field_14891, 0.6F, 1.5F);
        BlastKit.playVar(at, class_3417.field_28565, 1.0F, 0.9F);
    }

    /**
     * Small fixed-size burst for antler growth; s is ignored, so every call looks the same.
     */
    private static void antlers(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle b = FxDirector.p("fx_burst", at, GOLD, 0.35F);
        // The burst is held and cut to 6 ticks so it reads as a brief pop.
        if (b != null) b.hold().life(6);
        FxDirector.spray("fxcerf_leaf", at, 5, 0.20, 0.88F, LEAF, SPRING, 1.0F);
        FxDirector.spray("chunk", at, 4, 0.20, 0.88F, BARK, MOSS, 0.7F);
        CameraShake.hit(at, 0.03F, 8);
        BlastKit.playVar(at, class_3417.field_15215, 0.8F, 1.2F);
    }

    /** Runs step on each of the next ticks while the entity with this id is loaded and alive. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            // tt copies t because the lambda needs an effectively final value; each scheduled task
            // gets its own tick index.
            int tt = t;
            // Task t runs t ticks from now, so step sees indices 0 to ticks-1 in order; ticks of 0
            // schedules nothing.
            FxDirector.later(t, () -> {
                // The entity is looked up again on every tick, so if it unloads or dies partway
                // the remaining steps do nothing rather than drawing at a stale position.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) step.accept(e, tt);
            });
        }
    }

    /**
     * Falls back when dir is null or its method_1027 result is at most 1e-6, so a zero vector
     * never yields a zero-length line.
     */
    private static class_243 dirOr(class_243 dir, class_243 fallback) {
        return dir != null && dir.method_1027() > 1e-6 ? dir : fallback;
    }

    /** Orbits buds above the entity whose id is in dir.x; dir.y is the bud count (1 to 4). */
    private static void bud(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        int id = (int) dir.field_1352;
        // Clamped to 1..4 after truncation: dir.y of 2.9 gives 2, 7 gives 4, 0 or negative gives
        // 1.
        int n = Math.max(1, Math.min(4, (int) dir.field_1351));
        // The leaf spray and chime only play for s above 0.5, so a caller can refresh the orbit
        // quietly with a small s; pitch rises with n, 1.78 at n = 4.
        if (s > 0.5F) {
            FxDirector.spray("fxcerf_leaf", at, 2 + n, 0.12, 0.86F, LEAF, SPRING, 0.8F);
            BlastKit.playVar(at, class_3417.field_28558,
                0.5F, 1.3F + n * 0.12F);
        }
        follow(id, 20, (e, t) -> {
            // Draws only on even ticks, 10 times over the 20 ticks; each bud lives 3 ticks so it
            // survives until the next redraw.
            if (t % 2 != 0) return;
            // The method_8510 value mod 50, mapped onto a full turn, makes the ring complete one
            // rotation every 50 ticks and keeps all clients in step.
            double base = e.method_37908().method_8510() % 50 / 50.0 * Math.PI * 2;
            class_243 c = e.method_19538().method_1031(0, e.method_17682() + 0.25, 0);
            // The orbit radius follows entity width with a floor: width 0.5 gives 0.275, raised to
            // 0.3.
            double r = Math.max(0.3, e.method_17681() * 0.55);
            for (int i = 0; i < n; i++) {
                // Buds are spaced evenly, 2π/n apart; the small vertical term makes each bob out
                // of phase with the others.
                double a = base + i * Math.PI * 2 / n;
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxcerf_bud",
                    c.method_1031(Math.cos(a) * r,
                        Math.sin(a * 2 + base) * 0.06, Math.sin(a) * r),
                    n >= 3 ? GOLD : SPRING, 0.8F + 0.1F * n));
                if (sp != null) sp.life(3);
            }
        });
    }

    private static void bloom(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fxcerf_bloom", at, GOLD, 1.0F * s));
        BlastKit.hold(FxDirector.p("fxcerf_bloom", at.method_1031(0, 0.05, 0), SPRING, 0.6F * s));
        FxDirector.p("fx_starflare", at, IVORY, 1.2F * s);
        BlastKit.disc("fx_ring", at.method_1023(0, 0.8, 0), LEAF, 1.3F * s, 0);
        FxDirector.spray("fxcerf_crystal", at, 8, 0.35, 0.86F, SPRING, GOLD, 0.8F);
        FxDirector.spray("fxcerf_leaf", at, 14, 0.40, 0.86F, LEAF, MOSS, 1.0F);
        CameraShake.hit(at, 0.06F * s, 10);
        BlastKit.play(at, class_3417.field_26942, 0.9F, 1.1F);
        BlastKit.playVar(at, class_3417.field_28565, 1.0F, 0.8F);
    }

    /** Crystal tines above the head of the entity whose id is in dir.x; dir.y is the tine count,
     *  dir.z above 0.5 turns them all gold. */
    private static void tines(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        int id = (int) dir.field_1352;
        // Clamped to 1..9 tines; dream colours every tine gold, otherwise every third tine (i = 0,
        // 3, 6) uses IVORY and the rest SPRING.
        int n = Math.max(1, Math.min(9, (int) dir.field_1351));
        boolean dream = dir.field_1350 > 0.5;
        follow(id, 20, (e, t) -> {
            if (t % 2 != 0) return;
            // Living entities use field_6283 and others method_36454, scaled so cos and sin can
            // build the side and forward axes.
            float yaw = (e instanceof class_1309 le
                ? le.field_6283 : e.method_36454()) * 0.017453292F;
            // side and fwd are perpendicular unit vectors in the horizontal plane; head sits just
            // above the entity's height and pushed forward by 0.3 of its width.
            class_243 side = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
            class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            class_243 head = e.method_19538().method_1031(0, e.method_17682() + 0.15, 0)
                .method_1019(fwd.method_1021(e.method_17681() * 0.3));
            double bob = Math.sin((e.method_37908().method_8510() + t) * 0.12) * 0.04;
            for (int i = 0; i < n; i++) {
                // Tines alternate sides and each pair k climbs outward: i = 0 and 1 sit 0.25 to
                // each side at height 0.18, i = 2 and 3 at 0.39 and 0.34, and with n odd the last
                // tine has no partner.
                int sideSign = (i % 2 == 0) ? 1 : -1;
                int k = i / 2;
                class_243 tip = head
                    .method_1019(side.method_1021(sideSign * (0.25 + 0.14 * k)))
                    .method_1031(0, 0.18 + 0.16 * k + bob, 0);
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxcerf_crystal", tip,
                    dream ? GOLD : (i % 3 == 0 ? IVORY : SPRING), 0.75F));
                if (sp != null) sp.life(3);
            }
        });
    }

    private static void tineGain(class_243 at, class_243 dir, int rgb, float s) {
        class_243 head = at.method_1031(0, 1.6, 0);
        // An s above 1.2 marks a larger gain, switching the flare to GOLD and adding the swirl and
        // a second high note.
        FxDirector.p("fx_starflare", head, s > 1.2F ? GOLD : SPRING, 0.7F * s);
        FxDirector.cone("fxcerf_crystal", head, new class_243(0, 1, 0), 4,
            0.15, 0.40, 0.85F, IVORY, 0.7F);
        // dir.y sets the pitch with a default of 1; for n = 5 the pitch is 0.9 + 0.6 = 1.5.
        int n = dir != null ? (int) dir.field_1351 : 1;
        BlastKit.play(at, class_3417.field_26980,
            0.9F, 0.9F + n * 0.12F);
        if (s > 1.2F) {
            BlastKit.swirl("fxcerf_leaf", head, 10, 0.9, 20, GOLD, 0.9F);
            BlastKit.play(at, class_3417.field_14891,
                0.5F, 1.8F);
        }
    }

    private static void bark(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.swirl("fxcerf_leaf", at.method_1031(0, 1.0, 0), 10, 0.70, 14, MOSS, 0.9F);
        FxDirector.spray("chunk", at.method_1031(0, 1.0, 0), 4, 0.12, 0.80F, BARK, MOSS, 0.6F);
        if (dir != null) {
            int id = (int) dir.field_1352;
            // Only runs when dir carries an id; draws on ticks 0, 3, 6 and 9.
            follow(id, 12, (e, t) -> {
                if (t % 3 != 0) return;
                // The leaf climbs a spiral of radius 0.5: heights 0.2, 0.56, 0.92 and 1.28 above
                // the feet, angle advancing 0.9 per tick; its 8-tick life overlaps the 3-tick
                // spacing so the trail reads as continuous.
                class_243 c = e.method_19538().method_1031(0, 0.2 + t * 0.12, 0);
                double a = t * 0.9;
                SpecParticle sp = BlastKit.hold(FxDirector.p("fxcerf_leaf",
                    c.method_1031(Math.cos(a) * 0.5, 0, Math.sin(a) * 0.5),
                    LEAF, 0.8F));
                if (sp != null) sp.life(8);
            });
        }
        BlastKit.playVar(at, class_3417.field_14718, 0.8F, 0.8F);
    }

    /**
     * Sprout marker: ground ring, upward leaf cone and a held crystal 0.7 above the ground.
     */
    private static void sprout(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.disc("fx_ring", ground, SPRING, 0.8F * s, 0);
        FxDirector.cone("fxcerf_leaf", ground.method_1031(0, 0.2, 0),
            new class_243(0, 1, 0), 8, 0.20, 0.50, 0.86F, LEAF, 0.9F);
        BlastKit.hold(FxDirector.p("fxcerf_crystal", ground.method_1031(0, 0.7, 0),
            SPRING, 1.4F * s));
        BlastKit.playVar(at, class_3417.field_28604, 0.9F, 1.2F);
        BlastKit.play(at, class_3417.field_43154, 0.6F, 1.6F);
    }

    /**
     * Sapling core and glow both last 22 ticks; three leaves spawn at random angles 0.4 out and
     * are pulled around the ground point by vortex, the first one gold.
     */
    private static void sapling(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        SpecParticle core = BlastKit.hold(FxDirector.p("fxcerf_crystal",
            ground.method_1031(0, 0.7, 0), SPRING, 1.3F * s));
        if (core != null) core.life(22);
        SpecParticle glow = BlastKit.hold(FxDirector.p("fxcerf_bud",
            ground.method_1031(0, 1.15, 0), GOLD, 0.9F * s));
        if (glow != null) glow.life(22);
        for (int i = 0; i < 3; i++) {
            double a = FxDirector.rnd().method_43058() * Math.PI * 2;
            SpecParticle l = FxDirector.p("fxcerf_leaf",
                ground.method_1031(Math.cos(a) * 0.4, 0.3
                    + FxDirector.rnd().method_43058() * 0.6, Math.sin(a) * 0.4),
                new class_243(0, 0.02, 0), i == 0 ? GOLD : LEAF, 0.8F);
            if (l != null) l.vortex(ground, 0.12F).life(20);
        }
    }

    /** A thin crystal line from at along dir, splintering at its end a few ticks later. */
    private static void thorn(class_243 at, class_243 dir, int rgb, float s) {
        // to is one dir length from at, so the caller sets the thorn's length by the size of dir;
        // a null or tiny dir gives one block along +z.
        class_243 to = at.method_1019(dirOr(dir, new class_243(0, 0, 1)));
        BlastKit.line("fxcerf_crystal", at, to, 0.45, SPRING, 0.6F, 8);
        BlastKit.line("fx_sparks", at, to, 0.60, GOLD, 0.5F, 6);
        // The splinter and its sound are delayed 4 ticks, playing at the tip after the line has
        // drawn.
        FxDirector.later(4, () -> {
            FxDirector.spray("fxcerf_crystal", to, 4, 0.18, 0.85F, IVORY, SPRING, 0.6F);
            BlastKit.playVar(to, class_3417.field_26982,
                0.7F, 1.4F);
        });
        BlastKit.playVar(at, class_3417.field_15001,
            0.35F, 1.8F);
    }

    /** dir.x above 0.5 draws the lingering glade with one falling leaf; otherwise the full opening burst. */
    private static void glade(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        // The lingering branch scales the disc and the leaf's random spread by s and returns
        // early, skipping the flash, pillar and sounds of the opening.
        if (dir != null && dir.field_1352 > 0.5) {
            BlastKit.disc("fxcerf_glade", ground, SPRING, s, 22);
            SpecParticle m = FxDirector.p("fxcerf_leaf", ground.method_1031(
                FxDirector.rnd().method_43059() * s, 1.6,
                FxDirector.rnd().method_43059() * s),
                new class_243(0, -0.02, 0), LEAF, 0.8F);
            if (m != null) m.spin(0.12F).life(30);
            return;
        }
        BlastKit.disc("fxcerf_glade", ground, SPRING, s, 30);
        // Ring radius is 2.6 * s / 2.5, so a scale of 2.5 gives a ring of 2.6.
        BlastKit.disc("fx_ring", ground, GOLD, 2.6F * s / 2.5F, 0);
        BlastKit.pillar(at, SUN, 0.5F);
        BlastKit.hold(FxDirector.p("fxcerf_bloom", at.method_1031(0, 1.0, 0), GOLD, 1.3F));
        BlastKit.swirl("fxcerf_leaf", at.method_1031(0, 1.0, 0), 22, 2.2, 30, LEAF, 1.0F);
        FxDirector.scatter("fxcerf_bud", at.method_1031(0, 0.8, 0), 14, 3.5, GOLD, 0.8F, 40);
        ScreenFlash.flash(at, 0xF2FFD8, 0.08F, 8, 6);
        BlastKit.play(at, class_3417.field_26980, 1.2F, 0.7F);
        BlastKit.play(at, class_3417.field_14703, 0.5F, 1.6F);
        BlastKit.playVar(at, class_3417.field_28565, 1.0F, 0.9F);
    }

    private static void stampede(class_243 at, class_243 dir, int rgb, float s) {
        // dir.x is the runner's id and dir.y a count; n below zero becomes 0, which disables the
        // crystals but keeps the leaves.
        if (dir == null) return;
        int id = (int) dir.field_1352;
        int n = Math.max(0, (int) dir.field_1351);
        BlastKit.play(at, class_3417.field_33439, 0.8F, 0.8F);
        // Leaves spawn on each of the 14 ticks at 0.7 of the entity's height, alternating colour
        // by tick.
        follow(id, 14, (e, t) -> {
            class_243 c = e.method_19538().method_1031(0, e.method_17682() * 0.7, 0);
            SpecParticle l = FxDirector.p("fxcerf_leaf", c.method_1031(
                FxDirector.rnd().method_43059() * 0.4, 0,
                FxDirector.rnd().method_43059() * 0.4),
                new class_243(0, 0.03, 0), t % 2 == 0 ? LEAF : SPRING, 0.9F);
            if (l != null) l.spin(0.2F).life(18);
            // With n above 0, an even tick also adds a crystal 0.6 higher whose size grows with n,
            // 0.8 at n = 5.
            if (n > 0 && t % 2 == 0) {
                SpecParticle cr = BlastKit.hold(FxDirector.p("fxcerf_crystal",
                    c.method_1031(0, 0.6, 0), GOLD, 0.5F + 0.06F * n));
                if (cr != null) cr.life(6);
            }
        });
    }

    /**
     * Stampede finish: held antler and bloom, a ring, a ground wave of crystals, leaf spray and
     * cracks, with shake scaled by s.
     */
    private static void stampedeBurst(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.hold(FxDirector.p("fxcerf_antler", c, GOLD, 1.3F * s));
        BlastKit.hold(FxDirector.p("fxcerf_bloom", c, SPRING, 1.1F * s));
        FxDirector.p("fx_starflare", c, IVORY, 1.6F * s);
        BlastKit.disc("fx_ring", ground, GOLD, 2.0F * s, 0);
        BlastKit.groundWave("fxcerf_crystal", ground, 14, 0.4 * s, SPRING, 0.8F, 0.86F);
        FxDirector.spray("fxcerf_leaf", c, 16, 0.5, 0.86F, LEAF, GOLD, 1.0F);
        BlastKit.crack("impact_crack", ground, MOSS, 1.4F * s, 50);
        CameraShake.hit(at, 0.22F * s, 16);
        BlastKit.play(at, class_3417.field_26942, 1.2F, 0.6F);
        BlastKit.play(at, class_3417.field_15152, 0.5F, 1.4F);
    }

    /**
     * Bellow shockwave; s sizes only the two rings, the rest is fixed.
     */
    private static void bellow(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        /* two rings, the second wider and a few ticks later */
        BlastKit.disc("fx_ring", ground, GOLD, 2.0F * s, 0);
        FxDirector.later(3, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0),
            SPRING, 2.8F * s, 0));
        BlastKit.groundWave("fxcerf_leaf", ground, 18, 0.45, LEAF, 1.0F, 0.88F);
        FxDirector.p("fx_starflare", at.method_1031(0, 1.4, 0), SUN, 1.0F);
        CameraShake.hit(at, 0.08F, 14);
        BlastKit.play(at, class_3417.field_39028.get(0).comp_349(), 1.2F, 0.8F);
        BlastKit.play(at, class_3417.field_14733, 0.4F, 1.5F);
    }

    /** The herd runs down the aimed line, dust and leaf-tracks at
     *  its heels. */
    private static void herd(class_243 at, class_243 dir, int rgb, float s) {
        // seg is the full run from the centre; with no usable dir the herd runs 6 blocks along +z.
        class_243 seg = dirOr(dir, new class_243(0, 0, 6));
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.playVar(at, class_3417.field_14987, 1.0F, 0.7F);
        // Eight steps spread over ticks 0 to 7; tt / 7.0 puts step 0 at c and step 7 exactly at c
        // + seg.
        for (int t = 0; t < 8; t++) {
            int tt = t;
            FxDirector.later(t, () -> {
                class_243 pos = c.method_1019(seg.method_1021(tt / 7.0));
                SpecParticle a = BlastKit.hold(FxDirector.p("fxcerf_antler",
                    pos, IVORY, 0.9F));
                if (a != null) a.life(4);
                // Dust is dropped 0.9 below pos, which leaves it 0.1 above at, near the ground.
                SpecParticle d = FxDirector.p("quake_dust", pos.method_1031(0, -0.9, 0),
                    new class_243(0, 0.03, 0), BARK, 0.9F);
                if (d != null) d.life(14);
                SpecParticle l = FxDirector.p("fxcerf_leaf", pos,
                    new class_243(0, 0.02, 0), SPRING, 0.8F);
                if (l != null) l.spin(0.2F).life(16);
            });
        }
        // At tick 6, near the run's end, a leaf line is laid over the whole path and the hoof
        // sound plays at at + seg.
        FxDirector.later(6, () -> {
            BlastKit.line("fxcerf_leaf", c, c.method_1019(seg), 0.8, LEAF, 0.8F, 16);
            BlastKit.playVar(at.method_1019(seg), class_3417.field_33439, 0.8F, 1.1F);
        });
    }

    /**
     * Fixed-size dream opening: pillar, held antler over a held bloom, a glade disc, two swirls, a
     * strong flash and shake; s is not read.
     */
    private static void dream(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.2, 0);
        BlastKit.pillar(at, GOLD, 0.8F);
        BlastKit.hold(FxDirector.p("fxcerf_antler", c.method_1031(0, 0.6, 0), GOLD, 1.6F));
        BlastKit.hold(FxDirector.p("fxcerf_bloom", c, IVORY, 1.6F));
        FxDirector.p("fx_starflare", c, IVORY, 2.0F);
        BlastKit.disc("fxcerf_glade", ground, GOLD, 0.8F, 40);
        BlastKit.swirl("fxcerf_bud", c, 18, 1.8, 30, GOLD, 0.9F);
        BlastKit.swirl("fxcerf_leaf", c, 18, 2.2, 30, SPRING, 1.0F);
        ScreenFlash.flash(at, 0xFFF2C8, 0.15F, 10, 8);
        CameraShake.hit(at, 0.15F, 16);
        BlastKit.play(at, class_3417.field_14703, 1.0F, 1.2F);
        BlastKit.play(at, class_3417.field_26980, 1.4F, 0.6F);
        BlastKit.play(at, class_3417.field_39028.get(2).comp_349(), 0.8F, 1.2F);
    }

    /** A tree of light: crystal trunk, a ring of buds at the crown and falling leaves.
     *  A scale below 0.05 redraws only the tree, without the burst. */
    private static void worldTree(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        // Callers pass a scale under 0.05 to refresh the tree without repeating the burst; tree
        // parts live 22 ticks.
        boolean redraw = s < 0.05F;
        /* the trunk: crystals stacked from the ground up */
        for (int i = 0; i < 5; i++) {
            // Five crystals stacked 0.6 apart at 0.4 to 2.8 above ground, alternating SPRING and
            // IVORY.
            SpecParticle tr = BlastKit.hold(FxDirector.p("fxcerf_crystal",
                ground.method_1031(0, 0.4 + i * 0.6, 0), i % 2 == 0 ? SPRING : IVORY, 1.5F));
            if (tr != null) tr.life(22);
        }
        // The crown sits 3.3 above ground, 0.5 above the top trunk crystal.
        class_243 crown = ground.method_1031(0, 3.3, 0);
        /* ring of buds around the crown */
        for (int i = 0; i < 6; i++) {
            // Six buds 60 degrees apart, each nudged by up to 0.3 radians and a small random
            // height so the ring looks irregular, on a radius of 1.1.
            double a = i * Math.PI / 3 + FxDirector.rnd().method_43058() * 0.3;
            SpecParticle b = BlastKit.hold(FxDirector.p("fxcerf_bud",
                crown.method_1031(Math.cos(a) * 1.1,
                    FxDirector.rnd().method_43059() * 0.25, Math.sin(a) * 1.1), GOLD, 1.0F));
            if (b != null) b.life(22);
        }
        BlastKit.disc("fxcerf_glade", ground, GOLD, 2.0F, 22);
        for (int i = 0; i < 4; i++) {
            // Four leaves start at the crown with random spread and fall at 0.03 per tick, lasting
            // 36 ticks.
            SpecParticle l = FxDirector.p("fxcerf_leaf",
                crown.method_1031(FxDirector.rnd().method_43059() * 1.2, 0,
                    FxDirector.rnd().method_43059() * 1.2),
                new class_243(0, -0.03, 0), i % 2 == 0 ? LEAF : GOLD, 0.9F);
            if (l != null) l.spin(0.1F).life(36);
        }
        if (redraw) return;
        /* first draw only: pillar, crown bloom, debris, shake and sounds */
        BlastKit.pillar(at, SPRING, 1.0F);
        BlastKit.hold(FxDirector.p("fxcerf_bloom", crown, GOLD, 2.4F));
        BlastKit.debris("chunk", at, 8, 0.4, 0.9F, BARK, MOSS);
        CameraShake.hit(at, 0.2F, 18);
        BlastKit.play(at, class_3417.field_28601, 1.4F, 0.5F);
        BlastKit.play(at, class_3417.field_26942, 1.2F, 0.5F);
        BlastKit.play(at, class_3417.field_14891, 0.8F, 0.8F);
    }

    /**
     * Dream ending: leaves and buds scattered from 1.4 above at with one sound, no flash or shake.
     */
    private static void dreamEnd(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.4, 0);
        FxDirector.scatter("fxcerf_leaf", c, 16, 1.4, GOLD, 0.9F, 40);
        FxDirector.scatter("fxcerf_bud", c, 8, 1.0, SPRING, 0.7F, 30);
        BlastKit.play(at, class_3417.field_19344, 0.6F, 1.4F);
    }

    /**
     * Rebirth burst: ivory pillar, held bloom, crystal spray, glade disc, leaf swirl and a short,
     * stronger flash; s is not read.
     */
    private static void rebirth(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.pillar(at, IVORY, 0.7F);
        BlastKit.hold(FxDirector.p("fxcerf_bloom", c, GOLD, 1.8F));
        FxDirector.spray("fxcerf_crystal", c, 14, 0.45, 0.86F, IVORY, SPRING, 0.9F);
        BlastKit.disc("fxcerf_glade", ground, SPRING, 1.0F, 40);
        BlastKit.swirl("fxcerf_leaf", c, 20, 1.2, 26, LEAF, 1.0F);
        ScreenFlash.flash(at, 0xF2FFD8, 0.20F, 6, 8);
        BlastKit.play(at, class_3417.field_43154, 1.2F, 0.8F);
    }
}
