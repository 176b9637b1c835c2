/*
 * Builds the Faucheur pet's client visuals and sounds: register binds nineteen recipe names to
 * private handlers that all take (at, dir, rgb, s), and each handler spawns particles through
 * FxDirector and BlastKit, shakes the camera, flashes the screen and plays sounds around at. The
 * meaning of dir differs per handler: it can be an offset toward a second point (reap, reaped,
 * sickle, ambush, harvest, boneGain), a radius or count packed into its x or y component, or an
 * entity id in dir.x that entity() resolves. Timed parts are queued with FxDirector.later by tick
 * delay, and follow() looks the entity up again on each queued tick so effects track a moving pet.
 * Only cut and bones read rgb, and only as a flag equal to 1; only reap, mark and harvest scale by
 * s. bones also keeps RING_GEN across calls so that a newer ring silences an older one.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Faucheur effects: scythe, slash and bone particles ({@code fxfaucheur_*}) on a bone/soul/grave
 * palette.
 *
 * <p>Some effects also attach to the pet for a number of ticks via {@link #follow}, e.g. the
 * orbiting bone ring of {@link #bones}.
 */
final class FaucheurFx {
    /**
     * Packed 0xRRGGBB colours that the handlers choose from in place of their rgb argument; the
     * fxfaucheur_bone particles use plain white 0xFFFFFF instead.
     */
    static final int BONE = 0xE8E0C8, SOUL = 0x8CF0C0, GRAVE = 0x2E8C64, WITHER = 0x2A2A30,
            ICHOR = 0x4FB070;
    private FaucheurFx() {}

    /**
     * Binds each recipe key to its handler. No handler calls another, so each key's effect is
     * self-contained.
     */
    static void register() {
        FxDirector.recipe("faucheur_reap", FaucheurFx::reap);
        FxDirector.recipe("faucheur_mark", FaucheurFx::mark);
        FxDirector.recipe("faucheur_mark_tick", FaucheurFx::markTick);
        FxDirector.recipe("faucheur_reaped", FaucheurFx::reaped);
        FxDirector.recipe("faucheur_cut", FaucheurFx::cut);
        FxDirector.recipe("faucheur_bleed", FaucheurFx::bleed);
        FxDirector.recipe("faucheur_sickle", FaucheurFx::sickle);
        FxDirector.recipe("faucheur_poised", FaucheurFx::poised);
        FxDirector.recipe("faucheur_bones", FaucheurFx::bones);
        FxDirector.recipe("faucheur_scythe_ring", FaucheurFx::scytheRing);
        FxDirector.recipe("faucheur_ambush", FaucheurFx::ambush);
        FxDirector.recipe("faucheur_harvest", FaucheurFx::harvest);
        FxDirector.recipe("faucheur_bone_gain", FaucheurFx::boneGain);
        FxDirector.recipe("faucheur_bone_storm", FaucheurFx::boneStorm);
        FxDirector.recipe("faucheur_grim", FaucheurFx::grim);
        FxDirector.recipe("faucheur_knell", FaucheurFx::knell);
        FxDirector.recipe("faucheur_molt", FaucheurFx::molt);
        FxDirector.recipe("faucheur_husk_burst", FaucheurFx::huskBurst);
        FxDirector.recipe("faucheur_ripen", FaucheurFx::ripen);
    }

    /**
     * reap reads dir's components without a null check, so callers must pass a non-null dir; its
     * horizontal angle a0 decides where the first of ten slash arcs sits.
     */
    private static void reap(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        double rad = 2.4 * s;
        // a0 is the atan2 angle of two of dir's components, and arc k is then laid at a0 plus k
        // times 36 degrees on a circle of radius 2.4·s.
        float a0 = (float) Math.atan2(dir.field_1350, dir.field_1352);
        // a ring of slash arcs with soul flames, staggered over a few ticks.
        for (int i = 0; i < 10; i++) {
            // k copies the loop index because the lambda below needs an effectively final value.
            int k = i;
            // Integer division i / 2 gives delays 0,0,1,1,2,2,3,3,4,4, so the arcs appear two per
            // tick across five ticks. Even k are SOUL and odd k are BONE, and each slash is held
            // for 8 ticks.
            FxDirector.later(i / 2, () -> {
                double a = a0 + k * Math.PI * 2 / 10;
                class_243 q = c.method_1031(Math.cos(a) * rad, 0, Math.sin(a) * rad);
                SpecParticle b = BlastKit.hold(FxDirector.p("fxb_slash", q, k % 2 == 0 ? SOUL : BONE, 1.1F * s));
                if (b != null) {
                    b.life(8);
                }
                FxDirector.p("soul_flame", q, new class_243(0, 0.05, 0), SOUL, 1.0F);
            });
        }
        // the strike — a starflare and an implosion over a ring and ground crack.
        FxDirector.p("fx_starflare", c, SOUL, 1.6F * s);
        FxDirector.p("fx_implode", c, SOUL, 0.8F * s);
        BlastKit.disc("fx_ring", ground, SOUL, 1.3F * s, 0);
        BlastKit.crack("impact_crack", at, GRAVE, 1.3F * s, 50);
        // bone dust and smoke drawn in toward the strike.
        FxDirector.inhale("bone_dust", c, 22, 3.2 * s, 12, BONE, 1.2F);
        FxDirector.inhale("fx_smoke", c, 6, 3.0 * s, 12, WITHER, 0.7F);
        BlastKit.groundWave("soul_flame", ground, 18, 0.4 * s, SOUL, 1.0F, 0.86F);
        // Shake strength scales with s; for example, s = 2 gives 0.7.
        CameraShake.hit(at, 0.35F * s, 22);
        BlastKit.play(at, class_3417.field_14706, 1.6F, 0.55F);
        BlastKit.play(at, class_3417.field_38064, 1.2F, 0.8F);
        BlastKit.play(at, class_3417.field_15152, 0.9F, 0.8F);
        BlastKit.play(at, class_3417.field_23060, 1.4F, 0.6F);
        // The echo four ticks later lands together with the last arcs, which also have delay 4. It
        // adds a wider BONE ring raised 0.03 above the first one.
        FxDirector.later(4, () -> {
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), BONE, 2.0F * s, 0);
            FxDirector.p("fx_burst", c, GRAVE, 0.5F * s);
            // a scatter of bone dust as the echo rings out.
            FxDirector.spray("bone_dust", c, 14, 0.4, 0.88F, BONE, SOUL, 1.1F);
        });
    }
    /**
     * mark ignores dir and rgb. h clamps s from below, so a small pet still gets a mark of a
     * minimum size.
     */
    private static void mark(class_243 at, class_243 dir, int rgb, float s) {
        class_243 sig = at.method_1031(0, 0.5, 0);
        // For example, s = 0.5 gives h = 0.8, so the pillar is 0.4, the ring 0.56 and the swirl
        // radius 0.72; s = 1.5 passes through unchanged as 1.5.
        float h = Math.max(0.8F, s);
        class_243 feet = at.method_1023(0, 1.6 * h, 0);
        // flares and a held rune at the mark; markTick keeps it alive afterwards.
        FxDirector.p("fx_starflare", sig, SOUL, 1.8F);
        FxDirector.p("fx_lensflare", sig, SOUL, 0.9F);
        // The result of BlastKit.hold is null-checked before life is set. The rune and the halo
        // share the same 40-tick life.
        SpecParticle rune = BlastKit.hold(FxDirector.p("rune", sig, SOUL, 1.6F));
        if (rune != null) {
            rune.life(40);
        }
        // a held halo that lasts as long as the rune.
        SpecParticle halo = BlastKit.hold(FxDirector.p("fx_halo", sig, GRAVE, 1.0F));
        if (halo != null) {
            halo.life(40);
        }
        BlastKit.pillar(feet, SOUL, 0.5F * h);
        BlastKit.disc("fx_ring", feet, SOUL, 0.7F * h, 0);
        BlastKit.swirl("soul_flame", feet.method_1031(0, 0.4, 0), 14, 0.9 * h, 18, SOUL, 1.0F);
        FxDirector.p("brand", sig, SOUL, 1.4F);
        CameraShake.hit(at, 0.12F, 18);
        BlastKit.play(at, class_3417.field_23060, 1.6F, 0.5F);
        BlastKit.play(at, class_3417.field_19167, 1.0F, 0.6F);
        BlastKit.play(at, class_3417.field_14588, 0.4F, 1.6F);
    }
    /**
     * Each call spawns fresh short-lived particles rather than extending mark's rune: a 12-tick
     * rune, one rising flame and one GRAVE dust mote drifting down for 16 ticks.
     */
    private static void markTick(class_243 at, class_243 dir, int rgb, float s) {
        // while the mark holds: a held rune, a rising soul flame and falling grave dust.
        class_243 sig = at.method_1031(0, 0.5, 0);
        SpecParticle rune = BlastKit.hold(FxDirector.p("rune", sig, SOUL, 1.2F));
        if (rune != null) {
            rune.life(12);
        }
        FxDirector.p("soul_flame", sig, new class_243(0, 0.03, 0), SOUL, 0.9F);
        SpecParticle d = FxDirector.p("bone_dust", sig.method_1023(0, 0.3, 0),
                new class_243(0, -0.04, 0), GRAVE, 0.8F);
        if (d != null) {
            d.life(16);
        }
    }

    /**
     * reaped calls dir.method_1027() without a null check, so dir must be non-null even when no
     * streak is wanted; a dir below the threshold just skips the streak.
     */
    private static void reaped(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.8, 0);
        net.minecraft.class_5819 r = FxDirector.rnd();
        FxDirector.p("fx_starflare", c, SOUL, 2.4F);
        FxDirector.p("fx_lensflare", c, SOUL, 1.2F);
        // an implosion, bone shards above, a soul pillar and a column of rising soul flames.
        FxDirector.p("fx_implode", c, GRAVE, 1.0F);
        FxDirector.p("fxb_shards", c.method_1031(0, 1, 0), SOUL, 1.0F);
        BlastKit.pillar(at, SOUL, 0.8F);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), SOUL, 1.5F, 0);
        // Sixteen flames are scattered randomly around at, each rising at 0.25 plus a random extra
        // speed. They are slowed by drag 0.94 and live 24 ticks plus a random extra.
        for (int i = 0; i < 16; i++) {
            SpecParticle f = FxDirector.p("soul_flame", at.method_1031(r.method_43059() * 0.3, 0.2,
                            r.method_43059() * 0.3), new class_243(0, 0.25 + r.method_43058() * 0.25, 0),
                    SOUL, 1.3F);
            if (f != null) {
                f.drag(0.94F).life(24 + r.method_43048(10));
            }
        }
        ScreenFlash.flash(at, SOUL, 0.12F, 18, 4);
        CameraShake.hit(at, 0.25F, 22);
        BlastKit.play(at, class_3417.field_23060, 2.0F, 0.5F);
        BlastKit.play(at, class_3417.field_15152, 0.8F, 1.4F);
        BlastKit.play(at, class_3417.field_19167, 1.2F, 0.8F);
        // a soul streak toward at + dir when dir is non-zero.
        if (dir.method_1027() > 0.0001) {
            // home is computed now and captured, so the streak four ticks later aims at where at +
            // dir was when the call ran.
            class_243 home = at.method_1019(dir);
            FxDirector.later(4, () -> {
                BlastKit.line("soul_flame", c, home.method_1031(0, 1, 0), 0.5, SOUL, 1.0F, 20);
                FxDirector.p("fx_burst", home.method_1031(0, 1, 0), SOUL, 0.4F);
                BlastKit.play(home, class_3417.field_14627, 1.0F, 0.5F);
            });
        }
    }
    /** Generation token per entity id, so a newer bone ring stops an older one still running. */
    private static final Map<Integer, Integer> RING_GEN = new HashMap<>();
    /** Runs {@code step} once per tick for {@code ticks} ticks while the entity exists and is alive. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // Callbacks for all the ticks are queued up front, with delays 0 through ticks-1. Each one
        // looks the entity up again by id, so a pet that moves is followed, and one that is gone
        // or dead stops receiving steps.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            int tt = t;
            FxDirector.later(t, () -> {
                // The client's field_1687 can be null when a queued callback fires; that tick is
                // then skipped, but later ticks still try again.
                if (mc.field_1687 == null) {
                    return;
                }
                class_1297 e = mc.field_1687.method_8469(id);
                // A missing or dead entity skips only this tick. step receives the tick index tt
                // so callers can thin out or advance their pattern.
                if (e != null && e.method_5805()) {
                    step.accept(e, tt);
                }
            });
        }
    }
    /** The entity whose id is carried in {@code dir.x}, or null. */
    private static class_1297 entity(class_243 dir) {
        // dir.x is cast to int to form the id. A null dir or a null field_1687 gives null, and
        // every caller checks for that and either falls back to at or returns early.
        class_310 mc = class_310.method_1551();
        return dir != null && mc.field_1687 != null ? mc.field_1687.method_8469((int) dir.field_1352)
                : null;
    }

    /**
     * cut uses dir twice: dir.y is the stack count, and through entity(), dir.x is the id of the
     * target that carries the rune.
     */
    private static void cut(class_243 at, class_243 dir, int rgb, float s) {
        // n is clamped to 1..5, and a null dir counts as 1. For example, dir.y = 7 gives n = 5: a
        // SOUL cut of size 1.2, 7 venom drips and pitch 1.9. dir.y = 2 gives a BONE cut of size
        // 0.96, 4 drips and pitch 1.72.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) dir.field_1351));
        net.minecraft.class_5819 r = FxDirector.rnd();
        // Gaussian jitter of scale 0.15 around at, so repeated cuts do not all land on one point.
        class_243 q = at.method_1031(r.method_43059() * 0.15, r.method_43059() * 0.15,
                r.method_43059() * 0.15);
        // the cut grows with the count n and turns soul-coloured at 5.
        BlastKit.hold(FxDirector.p("fxfaucheur_cut", q, n >= 5 ? SOUL : BONE, 0.8F + 0.08F * n));
        FxDirector.spray("venom_drip", q, 2 + n, 0.12, 0.9F, ICHOR, GRAVE, 0.7F);
        BlastKit.play(at, class_3417.field_14706, 0.35F, 1.6F + 0.06F * n);
        // rgb == 1 adds a rune above the target.
        if (rgb != 1) {
            return;
        }
        class_1297 e = entity(dir);
        // When an entity is resolved, the rune sits at its position raised by e.method_17682()
        // plus 0.5; otherwise it falls back to 1.2 above at.
        class_243 top = e != null ? e.method_19538().method_1031(0, e.method_17682() + 0.5, 0)
                : at.method_1031(0, 1.2, 0);
        SpecParticle rune = BlastKit.hold(FxDirector.p("rune", top, SOUL, 1.0F));
        if (rune != null) {
            rune.life(20);
        }
        FxDirector.p("fx_starflare", top, SOUL, 0.9F);
        BlastKit.play(at, class_3417.field_19167, 0.7F, 1.4F);
        BlastKit.play(at, class_3417.field_23060, 0.8F, 1.2F);
    }
    /**
     * Unlike cut, bleed reads its depth from dir.x, clamped to 1..5, with a null dir counting as
     * 1.
     */
    private static void bleed(class_243 at, class_243 dir, int rgb, float s) {
        // venom and grave drips, more of them with the bleed's depth.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) dir.field_1352));
        net.minecraft.class_5819 r = FxDirector.rnd();
        // The n + 1 drips alternate ICHOR and GRAVE by index and fall under gravity 0.6 for 14
        // ticks; n = 1 gives 2 drips and n = 5 gives 6.
        for (int i = 0; i < n + 1; i++) {
            SpecParticle d = FxDirector.p("venom_drip", at.method_1031(r.method_43059() * 0.2,
                            r.method_43059() * 0.2, r.method_43059() * 0.2), new class_243(0, -0.03, 0),
                    i % 2 == 0 ? ICHOR : GRAVE, 0.7F);
            if (d != null) {
                d.gravity(0.6F).life(14);
            }
        }
        // From depth 3 a single flame is added, whose size grows by 0.1 per level: 0.8 at n = 3
        // and 1.0 at n = 5.
        if (n >= 3) {
            SpecParticle f = FxDirector.p("soul_flame", at, new class_243(0, 0.04, 0), SOUL, 0.5F + 0.1F * n);
            if (f != null) {
                f.life(10);
            }
        }
    }
    /**
     * A null dir draws nothing at all.
     */
    private static void sickle(class_243 at, class_243 dir, int rgb, float s) {
        // a thrown sickle: a soul streak along the beam, then a scythe at its end.
        if (dir == null) {
            return;
        }
        class_243 end = at.method_1019(dir);
        // The streak covers only 0.7 of dir. The scythe appears two ticks later at the full end,
        // at + dir.
        BlastKit.line("soul_flame", at, at.method_1019(dir.method_1021(0.7)), 0.45, SOUL, 0.5F, 6);
        FxDirector.later(2, () -> {
            SpecParticle b = BlastKit.hold(FxDirector.p("fxfaucheur_scythe", end, BONE, 1.0F));
            if (b != null) {
                b.life(9);
            }
            FxDirector.p("fxb_slash", end, SOUL, 0.8F);
            FxDirector.spray("bone_dust", end, 6, 0.15, 0.88F, BONE, SOUL, 0.7F);
            BlastKit.play(end, class_3417.field_14706, 0.9F, 1.3F);
            BlastKit.play(end, class_3417.field_15069, 0.4F, 1.6F);
        });
    }
    /**
     * The flare and the sounds play even without an entity; the follow loop needs dir.x to resolve
     * to a live entity.
     */
    private static void poised(class_243 at, class_243 dir, int rgb, float s) {
        // a flare up top, then soul flames around the pet's body for 16 ticks.
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_lensflare", c, SOUL, 0.5F);
        BlastKit.play(at, class_3417.field_23060, 0.6F, 1.6F);
        BlastKit.play(at, class_3417.field_15191, 0.6F, 1.4F);
        class_1297 e = entity(dir);
        if (e == null) {
            return;
        }
        follow(e.method_5628(), 16, (ent, t) -> {
            // Only even ticks spawn, so 16 ticks give 8 flames. Each sits at a random angle on a
            // 0.45 circle, at a height of 0.2 plus a random share of 1.4 above the entity's
            // position.
            if (t % 2 != 0) {
                return;
            }
            net.minecraft.class_5819 r = FxDirector.rnd();
            double a = r.method_43058() * Math.PI * 2;
            SpecParticle f = FxDirector.p("soul_flame", ent.method_19538().method_1031(
                            Math.cos(a) * 0.45, 0.2 + r.method_43058() * 1.4, Math.sin(a) * 0.45),
                    new class_243(0, 0.02, 0), SOUL, 0.5F);
            if (f != null) {
                f.life(8);
            }
        });
    }

    /**
     * bones returns before it reads dir.y whenever entity() finds nothing, and that also covers a
     * null dir.
     */
    private static void bones(class_243 at, class_243 dir, int rgb, float s) {
        // bones orbit the pet for 20 ticks, following it as it moves. The bone count comes from
        // dir.y; rgb == 1 adds soul flames and smoke around the pet.
        class_1297 e = entity(dir);
        if (e == null) {
            return;
        }
        // The count is clamped to 0..6. At 0 the orbit loop never runs, so the division by n
        // inside it is never reached. For example, dir.y = 9 gives 6 bones 60 degrees apart.
        int n = Math.max(0, Math.min(6, (int) dir.field_1351));
        boolean grim = rgb == 1;
        // each call takes a new generation for this pet; an older loop sees a stale token and stops.
        int id = e.method_5628();
        // Ids build up in the map, so once it passes 256 entries it is emptied and counting starts
        // again at 1 for every pet.
        if (RING_GEN.size() > 256) {
            RING_GEN.clear();
        }
        // merge stores 1 for a new id and otherwise adds 1, so successive calls for one pet get 1,
        // 2, 3 and so on. Each lambda captures its own gen and bails out once a later call has
        // raised the stored value.
        int gen = RING_GEN.merge(id, 1, Integer::sum);
        follow(id, 20, (ent, t) -> {
            if (RING_GEN.getOrDefault(id, 0) != gen) {
                return;
            }
            class_243 base = ent.method_19538();
            // Bone placement follows the entity's field_6012 rather than t: the ring turns 0.12
            // rad and each bone bobs with sin(0.2·age + i) per unit of it.
            double age = ent.field_6012;
            // Bones are respawned every second tick but live 3 ticks, so each set overlaps the
            // next and the ring stays visible between spawns.
            if (t % 2 == 0) {
                for (int i = 0; i < n; i++) {
                    double a = age * 0.12 + i * Math.PI * 2 / n;
                    class_243 o = base.method_1031(Math.cos(a) * 0.8, 0.9 + Math.sin(age * 0.2 + i) * 0.12,
                            Math.sin(a) * 0.8);
                    SpecParticle b = FxDirector.p("fxfaucheur_bone", o, 0xFFFFFF, 0.7F);
                    if (b != null) {
                        b.hold().life(3);
                    }
                }
            }
            // The grim extras also run only on even ticks. Each adds one flame at 0.6 plus a
            // random share of 0.4 of ent.method_17682(), and one WITHER smoke puff near the base.
            if (grim && t % 2 == 0) {
                net.minecraft.class_5819 r = FxDirector.rnd();
                double a = r.method_43058() * Math.PI * 2;
                SpecParticle f = FxDirector.p("soul_flame", base.method_1031(Math.cos(a) * 0.35,
                                ent.method_17682() * (0.6 + r.method_43058() * 0.4), Math.sin(a) * 0.35),
                        new class_243(0, 0.03, 0), SOUL, 0.8F);
                if (f != null) {
                    f.life(12);
                }
                SpecParticle sm = FxDirector.p("fx_smoke", base.method_1031(r.method_43059() * 0.3, 0.1,
                        r.method_43059() * 0.3), new class_243(0, 0.01, 0), WITHER, 0.4F);
                if (sm != null) {
                    sm.life(16);
                }
            }
        });
    }
    /**
     * r, taken from dir.x with 3 for a null dir, sets both the scythe circle at 0.7·r and the ring
     * size r / 2.4. r = 3 puts the scythes 2.1 out and gives a ring of 1.25.
     */
    private static void scytheRing(class_243 at, class_243 dir, int rgb, float s) {
        double r = dir == null ? 3 : dir.field_1352;
        class_243 c = at.method_1031(0, 0.9, 0);
        // A random starting angle, then three scythes 120 degrees apart on ticks 0, 1 and 2; the
        // middle one (k == 1) is BONE and the others SOUL.
        double a0 = FxDirector.rnd().method_43058() * Math.PI * 2;
        for (int i = 0; i < 3; i++) {   // three scythes spaced around the centre
            int k = i;
            FxDirector.later(i, () -> {
                double a = a0 + k * Math.PI * 2 / 3;
                class_243 q = c.method_1031(Math.cos(a) * r * 0.7, 0, Math.sin(a) * r * 0.7);
                SpecParticle b = BlastKit.hold(FxDirector.p("fxfaucheur_scythe", q, k == 1 ? BONE : SOUL, 1.4F));
                if (b != null) {
                    b.life(9);
                }
                FxDirector.p("soul_flame", q, new class_243(0, 0.05, 0), SOUL, 0.8F);
            });
        }
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), SOUL, (float) (r / 2.4), 0);
        BlastKit.play(at, class_3417.field_14706, 0.9F, 0.8F);
        BlastKit.play(at, class_3417.field_23060, 0.5F, 1.3F);
    }
    /**
     * Only the bone dust cone depends on dir, so a null dir still gives the scythe, cut, flare,
     * slash, shake and sounds.
     */
    private static void ambush(class_243 at, class_243 dir, int rgb, float s) {
        // a held scythe and cut, with a cone of bone dust along dir.
        BlastKit.hold(FxDirector.p("fxfaucheur_scythe", at, SOUL, 1.4F));
        BlastKit.hold(FxDirector.p("fxfaucheur_cut", at, BONE, 1.6F));
        FxDirector.p("fx_starflare", at, SOUL, 1.2F);
        FxDirector.p("fxb_slash", at, BONE, 1.1F);
        if (dir != null) {
            FxDirector.cone("bone_dust", at, dir, 10, 0.3, 0.5, 0.88F, BONE, 0.8F);
        }
        CameraShake.hit(at, 0.15F, 12);
        BlastKit.play(at, class_3417.field_15016, 1.0F, 0.7F);
        BlastKit.play(at, class_3417.field_14706, 1.0F, 0.6F);
    }
    /**
     * Every size and the shake scale with s, while the sprays stay fixed; for example, s = 1.5
     * gives a 2.7 scythe and a 0.3 shake.
     */
    private static void harvest(class_243 at, class_243 dir, int rgb, float s) {
        // a large held scythe with venom and soul flames spraying out.
        BlastKit.hold(FxDirector.p("fxfaucheur_scythe", at, SOUL, 1.8F * s));
        FxDirector.p("fx_starflare", at, SOUL, 1.8F * s);
        FxDirector.p("fx_implode", at, GRAVE, 0.6F * s);
        FxDirector.p("fxb_shards", at, BONE, 0.8F * s);
        FxDirector.spray("venom_drip", at, 10, 0.3, 0.88F, ICHOR, SOUL, 0.9F);
        FxDirector.spray("soul_flame", at, 8, 0.2, 0.9F, SOUL, GRAVE, 0.9F);
        CameraShake.hit(at, 0.2F * s, 16);
        BlastKit.play(at, class_3417.field_14706, 1.3F, 0.5F);
        BlastKit.play(at, class_3417.field_23060, 1.2F, 0.7F);
        BlastKit.play(at, class_3417.field_19167, 0.8F, 1.0F);
        // a soul streak toward at + dir when dir is non-zero.
        if (dir != null && dir.method_1027() > 0.0001) {
            class_243 home = at.method_1019(dir);
            FxDirector.later(3, () -> BlastKit.line("soul_flame", at, home, 0.5, SOUL, 0.7F, 12));
        }
    }
    /**
     * A null dir draws nothing.
     */
    private static void boneGain(class_243 at, class_243 dir, int rgb, float s) {
        // a bone arcing from at to at + dir over five ticks, with faint dust.
        if (dir == null) {
            return;
        }
        class_243 v = dir;
        // Tick t places the bone at fraction p = (t+1)/5 of dir, lifted by sin(p·π)·0.6. So p =
        // 0.2 gives about 0.35, p = 0.6 about 0.57, and p = 1.0 about 0, landing on at + dir. Each
        // bone lives 2 ticks while the next spawns.
        for (int t = 0; t < 5; t++) {
            int tt = t;
            FxDirector.later(t, () -> {
                class_243 q = at.method_1019(v.method_1021((tt + 1) / 5.0)).method_1031(0,
                        Math.sin((tt + 1) / 5.0 * Math.PI) * 0.6, 0);
                SpecParticle b = FxDirector.p("fxfaucheur_bone", q, 0xFFFFFF, 0.6F);
                if (b != null) {
                    b.hold().life(2);
                }
                SpecParticle d = FxDirector.p("bone_dust", q, BONE, 0.5F);
                if (d != null) {
                    d.life(8);
                }
            });
        }
        // The landing sound is queued for tick 5, one tick after the last bone at delay 4.
        FxDirector.later(5, () -> BlastKit.play(at.method_1019(v), class_3417.field_14548, 0.8F, 1.5F));
    }
    private static void boneStorm(class_243 at, class_243 dir, int rgb, float s) {
        // bones flung outward over an area of radius r.
        double r = dir == null ? 3.5 : dir.field_1352;
        class_243 c = at.method_1031(0, 0.9, 0);
        net.minecraft.class_5819 rr = FxDirector.rnd();
        FxDirector.p("fx_starflare", c, BONE, 1.6F);
        for (int i = 0; i < 18; i++) {   // bones launched outward in a circle
            double a = i * Math.PI * 2 / 18;
            // 18 bones 20 degrees apart are launched at 0.12·r sideways, with a small random lift
            // also scaled by r; r = 3.5 gives 0.42. Drag 0.86 slows them.
            class_243 v = new class_243(Math.cos(a), 0.05 + rr.method_43058() * 0.1, Math.sin(a)).method_1021(0.12 * r);
            SpecParticle b = FxDirector.p("fxfaucheur_bone", c, v, 0xFFFFFF, 0.8F);
            if (b != null) {
                b.drag(0.86F).life(12 + rr.method_43048(4));
            }
        }
        BlastKit.swirl("bone_dust", c, 20, r * 0.8, 12, BONE, 1.0F);
        // Ring size r / 2.4, so r = 3.5 gives about 1.46.
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), BONE, (float) (r / 2.4), 0);
        BlastKit.crack("impact_crack", at, GRAVE, 1.0F, 30);
        CameraShake.hit(at, 0.25F, 18);
        BlastKit.play(at, class_3417.field_14877, 0.8F, 1.3F);
        BlastKit.play(at, class_3417.field_21872, 1.4F, 0.8F);
        BlastKit.play(at, class_3417.field_14706, 1.2F, 0.7F);
    }
    /**
     * grim's burst plays regardless of dir; only the spiral needs the entity from dir.x.
     */
    private static void grim(class_243 at, class_243 dir, int rgb, float s) {
        // a soul pillar, a ring of scythes, and soul flames spiralling up the pet.
        class_243 c = at.method_1031(0, 1.0, 0);
        BlastKit.pillar(at, SOUL, 0.9F);
        FxDirector.p("fx_starflare", c, SOUL, 2.6F);
        FxDirector.p("fx_halo", c, GRAVE, 1.6F);
        SpecParticle rune = BlastKit.hold(FxDirector.p("rune", at.method_1031(0, 2.6, 0), SOUL, 1.6F));
        if (rune != null) {
            rune.life(30);
        }
        for (int i = 0; i < 6; i++) {   // a ring of scythes, one per tick
            int k = i;
            FxDirector.later(i, () -> {
                // a = k·π/3 puts six scythes 60 degrees apart at radius 1.6, completing the circle
                // over ticks 0 through 5.
                double a = k * Math.PI / 3;
                SpecParticle b = BlastKit.hold(FxDirector.p("fxfaucheur_scythe",
                        c.method_1031(Math.cos(a) * 1.6, 0, Math.sin(a) * 1.6), SOUL, 1.5F));
                if (b != null) {
                    b.life(9);
                }
            });
        }
        BlastKit.smokeRing(at.method_1031(0, 0.2, 0), 14, 0.3, 1.0F, WITHER);
        ScreenFlash.flash(at, SOUL, 0.18F, 16, 6);
        CameraShake.hit(at, 0.35F, 20);
        BlastKit.play(at, class_3417.field_17265, 1.4F, 0.5F);
        BlastKit.play(at, class_3417.field_23060, 2.0F, 0.4F);
        BlastKit.play(at, class_3417.field_15163, 0.6F, 1.4F);
        // soul flames spiralling up the pet for 20 ticks.
        class_1297 e = entity(dir);
        if (e == null) {
            return;
        }
        follow(e.method_5628(), 20, (ent, t) -> {
            net.minecraft.class_5819 r = FxDirector.rnd();
            // The spiral turns 0.5 rad and climbs 0.12 per tick, so tick 19 is 2.28 above the
            // entity's position after about one and a half turns. Each flame's colour is picked at
            // random between SOUL and GRAVE.
            double a = t * 0.5;
            SpecParticle f = FxDirector.p("soul_flame", ent.method_19538().method_1031(Math.cos(a) * 0.6,
                            t * 0.12, Math.sin(a) * 0.6), new class_243(0, 0.04, 0),
                    r.method_43056() ? SOUL : GRAVE, 1.0F);
            if (f != null) {
                f.life(14);
            }
        });
    }
    /**
     * r comes from dir.x, with 8 for a null dir.
     */
    private static void knell(class_243 at, class_243 dir, int rgb, float s) {
        // three widening rings with ground waves, six ticks apart, and a starflare.
        double r = dir == null ? 8 : dir.field_1352;
        class_243 ground = at.method_1031(0, 0.05, 0);
        for (int i = 0; i < 3; i++) {
            int k = i;
            // Waves fire at ticks 0, 6 and 12. Ring k has size r/2.4·(0.6+0.2k); with r = 8 that
            // is 2.0, about 2.67 and about 3.33. Each ring is raised 0.02·k, the last one is SOUL,
            // and the pitch rises 0.5, 0.55, 0.6.
            FxDirector.later(i * 6, () -> {
                BlastKit.disc("fx_ring", ground.method_1031(0, 0.02 * k, 0), k == 2 ? SOUL : GRAVE,
                        (float) (r / 2.4 * (0.6 + 0.2 * k)), 0);
                BlastKit.groundWave("soul_flame", ground, 16, 0.05 * r, SOUL, 0.9F, 0.88F);
                BlastKit.play(at, class_3417.field_17265, 1.4F, 0.5F + 0.05F * k);
            });
        }
        FxDirector.p("fx_starflare", at.method_1031(0, 1.2, 0), SOUL, 2.0F);
        ScreenFlash.flash(at, GRAVE, 0.15F, 18, 5);
        BlastKit.play(at, class_3417.field_19167, 1.4F, 0.6F);
    }
    /**
     * molt's burst plays regardless of dir; the flame loop needs the entity from dir.x.
     */
    private static void molt(class_243 at, class_243 dir, int rgb, float s) {
        // shards, a flare and a held halo with bone dust, then soul flames on the pet.
        class_243 c = at.method_1031(0, 0.9, 0);
        FxDirector.p("fxb_shards", c, BONE, 1.2F);
        FxDirector.p("fx_starflare", c, BONE, 1.4F);
        SpecParticle h = BlastKit.hold(FxDirector.p("fx_halo", c, GRAVE, 1.2F));
        if (h != null) {
            h.life(10);
        }
        FxDirector.spray("bone_dust", c, 18, 0.25, 0.9F, BONE, GRAVE, 1.0F);
        ScreenFlash.flash(at, SOUL, 0.2F, 10, 5);
        BlastKit.play(at, class_3417.field_15109, 1.4F, 0.6F);
        BlastKit.play(at, class_3417.field_23060, 1.4F, 0.8F);
        BlastKit.play(at, class_3417.field_14941, 1.0F, 1.0F);
        // soul flames around the pet every third tick for 30 ticks.
        class_1297 e = entity(dir);
        if (e == null) {
            return;
        }
        follow(e.method_5628(), 30, (ent, t) -> {
            // Every third tick of 30 means ticks 0, 3, up to 27: ten flames in all, scattered
            // around the entity from 0.3 upward.
            if (t % 3 != 0) {
                return;
            }
            net.minecraft.class_5819 r = FxDirector.rnd();
            SpecParticle f = FxDirector.p("soul_flame", ent.method_19538().method_1031(
                            r.method_43059() * 0.3, 0.3 + r.method_43058() * 1.3,
                            r.method_43059() * 0.3), SOUL, 0.5F);
            if (f != null) {
                f.life(8);
            }
        });
    }

    private static void huskBurst(class_243 at, class_243 dir, int rgb, float s) {
        // a burst with bones and bone dust sprayed outward; the ring radius comes from dir.x.
        double r = dir == null ? 3 : dir.field_1352;
        class_243 c = at.method_1031(0, 0.8, 0);
        FxDirector.p("fx_burst", c, GRAVE, 0.6F);
        FxDirector.p("fxb_shards", c, BONE, 1.4F);
        // Both colour arguments of the bone spray are white, matching the other fxfaucheur_bone
        // spawns.
        FxDirector.spray("fxfaucheur_bone", c, 8, 0.35, 0.86F, 0xFFFFFF, 0xFFFFFF, 0.6F);
        FxDirector.spray("bone_dust", c, 16, 0.4, 0.88F, BONE, ICHOR, 1.0F);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GRAVE, (float) (r / 2.4), 0);
        CameraShake.hit(at, 0.25F, 14);
        BlastKit.play(at, class_3417.field_21872, 1.4F, 1.0F);
        BlastKit.play(at, class_3417.field_15152, 0.6F, 1.6F);
    }

    /**
     * The inhale centres on at, while the rune and brand use top. top is the entity's position
     * raised by method_17682() plus 0.4 when dir.x resolves, and otherwise 1.0 above at.
     */
    private static void ripen(class_243 at, class_243 dir, int rgb, float s) {
        // soul flames drawn in, and a held rune with a brand above the target.
        class_1297 e = entity(dir);
        class_243 top = e != null ? e.method_19538().method_1031(0, e.method_17682() + 0.4, 0)
                : at.method_1031(0, 1.0, 0);
        FxDirector.inhale("soul_flame", at, 12, 1.4, 8, SOUL, 0.8F);
        SpecParticle rune = BlastKit.hold(FxDirector.p("rune", top, SOUL, 1.3F));
        if (rune != null) {
            rune.life(30);
        }
        FxDirector.p("brand", top, SOUL, 1.0F);
        BlastKit.play(at, class_3417.field_19167, 1.0F, 0.9F);
        BlastKit.play(at, class_3417.field_14588, 0.3F, 1.8F);
    }
}
