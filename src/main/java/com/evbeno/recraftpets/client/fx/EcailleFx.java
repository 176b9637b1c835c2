package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Effets visuels et sonores de l'Ecaille. Palette sable / or / dune / ombre / jade.
 */
final class EcailleFx {
    /**
     * Colours are 0xRRGGBB values with no alpha byte.
     */
    static final int SAND = 0xD8C08A;
    static final int GOLD = 0xE8B860;
    static final int DUNE = 0xB08850;
    static final int UMBER = 0x6A5034;
    static final int JADE = 0x3FC8B0;

    private EcailleFx() {}

    /**
     * These keys are the names the recipes are registered under. A renamed key no longer matches a
     * caller that uses the old name.
     */
    static void register() {
        FxDirector.recipe("ecaille_dive", EcailleFx::dive);
        FxDirector.recipe("ecaille_burst", EcailleFx::burst);
        FxDirector.recipe("ecaille_tunnel", EcailleFx::tunnel);
        FxDirector.recipe("ecaille_sandstorm", EcailleFx::sandstorm);
        FxDirector.recipe("ecaille_sand", EcailleFx::sand);
        FxDirector.recipe("ecaille_buried", EcailleFx::buried);
        FxDirector.recipe("ecaille_erupt", EcailleFx::erupt);
        FxDirector.recipe("ecaille_scale_shot", EcailleFx::scaleShot);
        FxDirector.recipe("ecaille_scale_gain", EcailleFx::scaleGain);
        FxDirector.recipe("ecaille_scales", EcailleFx::scales);
        FxDirector.recipe("ecaille_burrow", EcailleFx::burrow);
        FxDirector.recipe("ecaille_sinkhole", EcailleFx::sinkhole);
        FxDirector.recipe("ecaille_quicksand", EcailleFx::quicksand);
        FxDirector.recipe("ecaille_cloud", EcailleFx::cloud);
        FxDirector.recipe("ecaille_tremor", EcailleFx::tremor);
        FxDirector.recipe("ecaille_titan", EcailleFx::titan);
        FxDirector.recipe("ecaille_titan_aura", EcailleFx::titanAura);
        FxDirector.recipe("ecaille_fin", EcailleFx::fin);
        FxDirector.recipe("ecaille_titan_end", EcailleFx::titanEnd);
        FxDirector.recipe("ecaille_fossil", EcailleFx::fossil);
        FxDirector.recipe("ecaille_fossil_burst", EcailleFx::fossilBurst);
    }

    /** Plongeon : tourbillon de poussiere, fumee aspiree, anneau au sol et fissure. */
    private static void dive(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.swirl("quake_dust", at.method_1031(0, 0.4, 0), 22, 1.8 * s, 12, SAND, 1.3f);
        FxDirector.inhale("fx_smoke", at.method_1031(0, 0.3, 0), 8, 2.2 * s, 10, DUNE, 0.8f * s);
        BlastKit.disc("fx_ring", ground, GOLD, 0.8f * s, 0);
        BlastKit.crack("impact_crack", at, UMBER, 1.1f * s, 50);
        BlastKit.play(at, class_3417.field_15074, 1.4f, 0.5f);
        BlastKit.play(at, class_3417.field_28601, 1.2f, 0.6f);
    }

    /** Geyser : colonne de grains qui JAILLIT (particules qui montent) + onde au sol + debris. */
    private static void burst(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        class_243 c = at.method_1031(0, 0.6, 0);

        FxDirector.p("fx_starflare", c, GOLD, 1.4f * s);
        FxDirector.p("fxb_splash", c.method_1031(0, 0.4, 0), SAND, 1.6f * s);
        FxDirector.p("fxb_splash", c.method_1031(0, 0.2, 0), DUNE, 1.1f * s);
        FxDirector.p("fx_burst", c, SAND, 0.6f * s);
        BlastKit.disc("fx_ring", ground, SAND, 1.2f * s, 0);
        BlastKit.crack("impact_crack", at, UMBER, 1.4f * s, 60);  // fissure radiale au sol sous l'impact
        BlastKit.groundWave("quake_dust", ground, 26, 0.55 * s, SAND, 1.5f, 0.88f);

        // Debris au contact du sol : cailloux + grains de sable.
        BlastKit.debris(at, 12, 0.55 * s, 1.0f * s, UMBER, DUNE);
        BlastKit.debris("quake_dust", at, 14, 0.7 * s, 1.2f, SAND, GOLD);
        // Grains qui RETOMBENT : particules avec gravite (arc net).
        class_5819 r = FxDirector.rnd();
        // With method_43058 in [0, 1), the upward speed ranges from 0.6 to 1.0. Gravity then
        // brings each grain back down.
        for (int i = 0; i < 10; i++) {
            SpecParticle g = FxDirector.p("quake_dust",
                    at.method_1031(r.method_43059() * 0.3, 0.2, r.method_43059() * 0.3),
                    new class_243(r.method_43059() * 0.05, 0.6 + r.method_43058() * 0.4, r.method_43059() * 0.05),
                    GOLD, 1.4f);
            // FxDirector.p can give null, so every particle is checked before its setters are
            // chained.
            if (g != null) g.gravity(0.9f).drag(0.96f).life(24 + r.method_43048(10));
        }
        CameraShake.hit(at, 0.35f * s, 22.0);
        BlastKit.play(at, class_3417.field_15152, 1.3f, 0.6f);
        BlastKit.play(at, class_3417.field_15074, 1.6f, 0.6f);
        BlastKit.play(at, class_3417.field_28601, 1.2f, 0.5f);
        FxDirector.later(3, () -> {
            BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), GOLD, 1.9f * s, 0);
            BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 9, 1.3 * s, 1.1f * s, DUNE);
        });
        // Panache du geyser : colonne de fumee qui monte au-dessus du jet.
        BlastKit.smokeColumn(at, 4, 4, 0.9f * s, SAND, DUNE);
    }

    /** Tunnel : trainee de debris le long du trajet + poussiere ; emerge a l'arrivee. */
    private static void tunnel(class_243 at, class_243 dir, int rgb, float s) {
        // dir is the displacement to the arrival point, so the trail runs from at - dir to at.
        class_243 from = at.method_1020(dir);
        double len = dir.method_1033();
        // There is roughly one step per 0.8 blocks, with a minimum of 2 steps. For example, a
        // length of 4 gives n = 5, so 6 points are drawn over ticks 0..5. A zero-length dir stacks
        // all points on the start.
        int n = Math.max(2, (int) (len / 0.8));
        for (int i = 0; i <= n; i++) {
            // t is computed outside the lambda so each delayed task keeps its own fraction.
            double t = (double) i / n;
            FxDirector.later(i, () -> {
                class_243 q = from.method_1019(dir.method_1021(t)).method_1031(0, 0.1, 0);
                BlastKit.debris("quake_dust", q, 3, 0.25, 1.1f, SAND, DUNE);
                SpecParticle sp = FxDirector.p("fx_smoke", q.method_1031(0, 0.2, 0), new class_243(0, 0.03, 0), DUNE, 0.5f);
                if (sp != null) sp.drag(0.92f);
            });
        }
        BlastKit.line("quake_dust", from.method_1031(0, 0.15, 0), at.method_1031(0, 0.15, 0), 0.5, SAND, 1.2f, 30);
    }

    /** Sandstorm : eclat devant le lanceur puis vagues de vent qui avancent et se dispersent a mi-chemin. */
    private static void sandstorm(class_243 at, class_243 dir, int rgb, float s) {
        class_243 f = BlastKit.flat(dir);
        FxDirector.p("fx_starflare", at.method_1019(f), GOLD, 1.2f);
        FxDirector.p("gust_burst", at.method_1019(f), SAND, 1.6f);
        BlastKit.play(at, class_3417.field_14550, 1.4f, 0.6f);
        BlastKit.play(at, class_3417.field_15144, 1.6f, 0.5f);
        BlastKit.play(at, class_3417.field_14572, 0.5f, 1.6f);
        // Six vagues en cone devant le lanceur, de plus en plus grosses.
        for (int w = 0; w < 6; w++) {
            final int k = w;
            FxDirector.later(w * 2, () -> {
                FxDirector.cone("fx_smoke", at, f, 4, 0.6 + k * 0.05, 0.45, 0.93f, (k % 2 == 0) ? SAND : DUNE, 0.9f + k * 0.1f);
                FxDirector.cone("quake_dust", at, f, 14, 0.75, 0.5, 0.92f, SAND, 1.3f);
                FxDirector.cone("wind_stream", at, f, 4, 0.9, 0.35, 0.92f, GOLD, 1.2f);
            });
        }
        FxDirector.later(4, () -> {
            // The dispersal fires on tick 4, during the third wave, at 4.5 times f ahead. The last
            // smoke puff comes on tick 8 at 7 times f.
            class_243 mid = at.method_1019(f.method_1021(4.5));  // a mi-chemin : se disperse sur place
            BlastKit.swirl("quake_dust", mid, 18, 2.4, 20, GOLD, 1.3f);
            FxDirector.p("fxb_shards", mid, JADE, 0.7f);
            CameraShake.hit(mid, 0.18f, 18.0);
            BlastKit.play(mid, class_3417.field_15074, 1.2f, 0.7f);
        });
        FxDirector.later(8, () -> BlastKit.swirl("fx_smoke", at.method_1019(f.method_1021(7.0)), 6, 2.8, 24, DUNE, 1.0f));
    }

    // --- Helpers d'ancrage : les effets SUIVENT en direct l'entite designee par son id. ---

    /** Appelle step(entite, tick) a chaque tick pendant `ticks` ; ne fait rien si l'entite a disparu ou est morte. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // Each tick gets its own scheduled task that looks the entity up again by id, so the
        // effect tracks the entity's current position and size rather than a copy taken at call
        // time. With ticks of zero or less, nothing is scheduled.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                // Only this tick is skipped when the entity is missing or not alive. Later ticks
                // still look it up, so the effect resumes if the id resolves again.
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }

    /** Point a la hauteur (frac) de l'hitbox reel de l'entite, decale horizontalement (jitter). */
    private static class_243 around(class_1297 e, double h) {
        class_5819 r = FxDirector.rnd();
        // The half-width never drops below 0.2, so thin entities still get visible spread. For
        // example, a width of 0.6 gives offsets within ±0.3 on x and z.
        double w = Math.max(0.2, e.method_17681() * 0.5);
        return e.method_19538().method_1031((r.method_43058() - 0.5) * 2 * w, e.method_17682() * h,
                (r.method_43058() - 0.5) * 2 * w);
    }

    /** Sable sur la cible : poussiere autour d'elle + une fosse sous ses pieds tant qu'elle est enfouie. */
    private static void sand(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // Here dir is a packed payload, not a direction. field_1352 carries the entity id,
        // field_1351 the stack count, and field_1350 a buried flag that is true above 0.5.
        int stacks = (int) dir.field_1351;
        boolean buried = dir.field_1350 > 0.5;
        // A la pose : quelques grains au pied, plus denses a chaque cumul.
        if (s > 0.5f) {
            BlastKit.debris("quake_dust", at.method_1031(0, 0.2, 0), 4 + stacks * 2, 0.25, 0.9f, SAND, DUNE);
            BlastKit.playVar(at, class_3417.field_14677, 0.7f, 0.8f + 0.1f * stacks);
        }
        // Suit l'entite pendant 20 ticks : fosse sous les pieds si enfouie, grains qui tombent autour d'elle.
        follow((int) dir.field_1352, 20, (e, t) -> {
            // Because the pit is respawned every other tick with a life of 2, each one ends as the
            // next appears. Changing either number without the other leaves gaps or doubled pits.
            if (buried && (t & 1) == 0) {
                SpecParticle pit = FxDirector.p("fxecaille_pit", e.method_19538().method_1031(0, 0.04, 0),
                        DUNE, Math.max(0.8f, e.method_17681() * 1.4f));
                if (pit != null) pit.hold().life(2);
            }
            // Dust is only spawned on ticks 0, 4, 8, 12 and 16, giving five bursts over the 20
            // ticks.
            if ((t & 3) != 0) return;
            // Poussiere AUTOUR de la cible, plus haute et plus dense avec le nombre de cumuls.
            double h = Math.min(1.0, 0.12 + stacks * 0.16);
            // At least one grain is spawned per burst. For example, 0 or 1 stacks give 1 grain, 4
            // give 3, and 7 give 4.
            for (int i = 0; i < Math.max(1, stacks / 2 + 1); i++) {
                SpecParticle g = FxDirector.p("quake_dust", around(e, FxDirector.rnd().method_43058() * h),
                        new class_243(0, -0.02, 0), (i & 1) == 0 ? SAND : DUNE, 0.6f);
                if (g != null) g.life(10);
            }
        });
    }

    /** Enfouissement : fosse a la position, tourbillon de poussiere, fissure. */
    private static void buried(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        // dir.y = duree de vie de la fosse en ticks (40 par defaut).
        SpecParticle pit = FxDirector.p("fxecaille_pit", ground, SAND, 1.4f);
        // A null dir falls back to 40 ticks. Otherwise field_1351 is taken as the lifetime in
        // ticks.
        if (pit != null) pit.life(dir == null ? 40 : (int) dir.field_1351);
        BlastKit.swirl("quake_dust", at.method_1031(0, 0.5, 0), 14, 1.1, 10, SAND, 1.0f);
        FxDirector.inhale("quake_dust", at.method_1031(0, 0.2, 0), 10, 1.6, 8, DUNE, 0.9f);
        BlastKit.crack("impact_crack", at, UMBER, 0.8f, 40);
        BlastKit.play(at, class_3417.field_15074, 1.1f, 0.5f);
        BlastKit.playVar(at, class_3417.field_28601, 0.8f, 0.7f);
    }

    /** Eruption : FISSURE au sol, puis pics de sable qui surgissent + debris + secousse. */
    private static void erupt(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        BlastKit.crack("impact_crack", at, UMBER, 0.9f * s, 40);
        SpecParticle pit = FxDirector.p("fxecaille_pit", ground, DUNE, 1.1f * s);
        if (pit != null) pit.life(10);
        FxDirector.later(2, () -> {
            FxDirector.p("fxecaille_spike", at.method_1031(0, 1.0 * s, 0), SAND, 1.5f * s);  // le pic central
            FxDirector.p("fxecaille_spike", at.method_1031(0, 0.8 * s, 0), GOLD, 1.0f * s);  // pic secondaire
            BlastKit.disc("fx_ring", ground, SAND, 0.8f * s, 0);
            BlastKit.debris(at, 6, 0.45 * s, 0.8f * s, UMBER, DUNE);
            BlastKit.debris("quake_dust", at, 10, 0.6 * s, 1.1f, SAND, GOLD);
            CameraShake.hit(at, 0.18f * s, 16.0);
            BlastKit.play(at, class_3417.field_15152, 0.6f, 0.7f);
            BlastKit.play(at, class_3417.field_15074, 1.3f, 0.6f);
        });
        BlastKit.playVar(at, class_3417.field_28601, 1.0f, 0.5f);
    }

    /** Tir d'ecaille : une ECAILLE part le long de dir, suivie d'une trainee de poussiere, eclats a l'arrivee. */
    private static void scaleShot(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // The velocity is a quarter of dir and the life is 4 ticks, so the scale covers dir in the
        // same 4 ticks at which the shards appear at at + dir.
        SpecParticle f = FxDirector.p("fxecaille_scale", at, dir.method_1021(0.25), GOLD, 1.4f);
        if (f != null) f.drag(1.0f).spin(0.6f).life(4);   // sans freinage : va droit au but
        FxDirector.p("fx_starflare", at, GOLD, 0.6f);
        for (int t = 0; t < 4; t++) {                       // la poussiere suit l'ecaille
            // Dust positions are fixed up front at 0, 1/4, 1/2 and 3/4 of dir, one per tick,
            // trailing the scale.
            class_243 pos = at.method_1019(dir.method_1021(t / 4.0));
            FxDirector.later(t, () -> {
                SpecParticle g = FxDirector.p("quake_dust", pos, SAND, 0.5f);
                if (g != null) g.life(8);
            });
        }
        class_243 to = at.method_1019(dir);
        FxDirector.later(4, () -> {
            FxDirector.p("fxb_shards", to, GOLD, 0.5f);              // eclats a l'impact
            BlastKit.playVar(to, class_3417.field_15109, 0.7f, 1.6f);
        });
        BlastKit.play(at, class_3417.field_14684, 0.8f, 1.4f);
    }

    /** Gain d'ecaille : une ecaille apparait + quelques grains. */
    private static void scaleGain(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle f = FxDirector.p("fxecaille_scale", at, GOLD, 1.6f);
        if (f != null) f.life(10);
        FxDirector.scatter("quake_dust", at, 6, 0.6, SAND, 0.6f, 12);
        // Le pitch monte avec le nombre d'ecailles (dir.y).
        BlastKit.playVar(at, class_3417.field_14684, 0.6f, 1.2f + 0.1f * (dir == null ? 0 : (int) dir.field_1351));
    }

    /** Ecailles en orbite : 1 a 3 ecailles qui tournent autour de l'entite. */
    private static void scales(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // The count is clamped to 1..3, because the angular spacing below only fits three scales.
        int n = Math.max(1, Math.min(3, (int) dir.field_1351));
        follow((int) dir.field_1352, 20, (e, t) -> {
            if ((t & 1) != 0) return;
            // The phase comes from the world counter modulo 50, so one orbit takes 50 counter
            // steps. Every caller sees the same phase, so overlapping follows stay in step.
            double base = (e.method_37908().method_8510() % 50) / 50.0 * Math.PI * 2;
            double r = Math.max(0.55, e.method_17681() * 0.9);       // orbite serree autour de l'hitbox
            for (int i = 0; i < n; i++) {
                // The spacing is fixed at a third of a turn whatever n is. With two scales they
                // sit 120° apart, not opposite each other.
                double a = base + i * Math.PI * 2 / 3;      // ecailles espacees d'un tiers de tour
                // The sin(a * 3) term adds a vertical bob of ±0.08 around mid-height.
                class_243 pos = e.method_19538().method_1031(Math.cos(a) * r, e.method_17682() * 0.5 + Math.sin(a * 3) * 0.08,
                        Math.sin(a) * r);
                SpecParticle f = FxDirector.p("fxecaille_scale", pos, GOLD, 0.9f);
                if (f != null) f.hold().life(2);
            }
        });
    }

    /** Enfouissement de l'entite : croute + poussiere aspiree, puis une fosse qui la suit pendant 60 ticks. */
    private static void burrow(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 0.9, 0);
        FxDirector.p("fxecaille_crust", mid, SAND, 1.5f);
        FxDirector.inhale("quake_dust", mid, 18, 1.8, 12, SAND, 1.1f);   // se ramene dans le sol
        BlastKit.play(at, class_3417.field_15074, 1.3f, 0.4f);
        BlastKit.play(at, class_3417.field_28604, 1.0f, 0.6f);
        // The burst above plays even without dir. Only the follow needs the entity id in
        // field_1352.
        if (dir == null) return;
        // Fosse qui SUIT l'entite enfouie + grains, pour voir ou elle se deplace.
        follow((int) dir.field_1352, 60, (e, t) -> {
            // As in sand, a life of 2 on even ticks keeps one pit present under the entity for all
            // 60 ticks.
            if ((t & 1) == 0) {
                SpecParticle pit = FxDirector.p("fxecaille_pit", e.method_19538().method_1031(0, 0.04, 0), DUNE, 1.6f);
                if (pit != null) pit.hold().life(2);
            }
            // A grain is spawned every 6 ticks, giving 10 in total at random heights over the full
            // hitbox.
            if ((t % 6) == 0) {
                SpecParticle g = FxDirector.p("quake_dust", around(e, FxDirector.rnd().method_43058()),
                        new class_243(0, -0.04, 0), SAND, 0.8f);
                if (g != null) g.life(12);
            }
        });
    }

    /** Effondrement : GOUFFRE (fosses larges + fissure) qui aspire sable et fumee. */
    private static void sinkhole(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        SpecParticle pit = FxDirector.p("fxecaille_pit", ground, DUNE, 3.4f);
        if (pit != null) pit.life(30);
        SpecParticle sh = FxDirector.p("fxecaille_pit", ground.method_1031(0, 0.02, 0), SAND, 2.2f);
        if (sh != null) sh.life(24);                          // fosse centrale plus claire
        BlastKit.crack("impact_crack", at, UMBER, 1.6f, 60);
        FxDirector.inhale("quake_dust", at.method_1031(0, 0.3, 0), 26, 5.0, 12, SAND, 1.3f); // le sable s'ecoule au centre
        FxDirector.inhale("fx_smoke", at.method_1031(0, 0.4, 0), 8, 4.0, 14, DUNE, 0.9f);
        FxDirector.later(6, () -> BlastKit.smokeColumn(at, 3, 3, 0.7f, SAND, DUNE));
        CameraShake.hit(at, 0.35f, 20.0);
        BlastKit.play(at, class_3417.field_15152, 0.8f, 0.45f);
        BlastKit.play(at, class_3417.field_15074, 1.6f, 0.4f);
        FxDirector.later(4, () -> BlastKit.play(at, class_3417.field_28601, 1.2f, 0.4f));
    }

    /** Sable mouvant : fosses alignees le long du segment dir. */
    private static void quicksand(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        double len = dir.method_1033();
        // There is one pit per 1.6 blocks, with at least 2 intervals. Both ends are included, so a
        // length of 8 gives 6 pits.
        int n = Math.max(2, (int) (len / 1.6));
        for (int i = 0; i <= n; i++) {
            class_243 q = at.method_1019(dir.method_1021((double) i / n)).method_1031(0, 0.05, 0);
            SpecParticle pit = FxDirector.p("fxecaille_pit", q, (i & 1) == 0 ? DUNE : SAND, 1.3f);
            if (pit != null) pit.life(22);
            // The pits are always drawn. Only the debris and the sound depend on s being above
            // 0.5.
            if (s > 0.5f) {  // debris uniquement a pleine intensite
                // Each debris burst is delayed by its index, so the burst sweeps from at toward at
                // + dir.
                FxDirector.later(i, () -> BlastKit.debris("quake_dust", q, 3, 0.2, 0.9f, SAND, DUNE));
            }
        }
        if (s > 0.5f) BlastKit.play(at.method_1019(dir.method_1021(0.5)), class_3417.field_15074, 1.2f, 0.5f);
    }

    /** Tempete de sable : GROS NUAGE a hauteur qui ENVELOPPE la zone (swirl + fumee + rafale). */
    private static void cloud(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0);
        BlastKit.swirl("quake_dust", c, 16, 2.8, 20, SAND, 1.2f);
        BlastKit.swirl("fx_smoke", c.method_1031(0, 0.4, 0), 4, 2.4, 20, DUNE, 0.9f);
        SpecParticle g = FxDirector.p("gust_burst", c, SAND, 1.4f);
        if (g != null) g.life(20);
        if (s > 0.5f) {
            BlastKit.play(at, class_3417.field_15144, 1.2f, 0.5f);
            BlastKit.play(at, class_3417.field_14572, 0.4f, 1.8f);
        }
    }

    /** Tremor du sol : petite onde de poussiere au ras du sol. */
    private static void tremor(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.groundWave("quake_dust", at.method_1031(0, 0.05, 0), 14, 0.35, DUNE, 0.6f, 0.9f);
    }

    /** Apparition du Titan : grande FISSURE, couronne de pics, colonne de fumee, flash, secousse. */
    private static void titan(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", at.method_1031(0, 1.0, 0), GOLD, 2.4f);
        SpecParticle pit = FxDirector.p("fxecaille_pit", ground, GOLD, 4.0f);
        if (pit != null) pit.life(30);
        BlastKit.crack("impact_crack", at, UMBER, 2.0f, 60);   // grande fissure au sol
        for (int i = 0; i < 6; i++) {                           // couronne de six pics, un par tick
            // The six spikes are 60° apart on a radius of 2.6 around at, and each is delayed one
            // tick more than the previous.
            double a = i * Math.PI / 3;
            class_243 q = at.method_1031(Math.cos(a) * 2.6, 0, Math.sin(a) * 2.6);
            FxDirector.later(i, () -> {
                FxDirector.p("fxecaille_spike", q.method_1031(0, 1.0, 0), SAND, 1.5f);
                BlastKit.debris("quake_dust", q, 6, 0.4, 1.0f, SAND, GOLD);
            });
        }
        BlastKit.smokeColumn(at, 5, 5, 1.1f, SAND, DUNE);
        BlastKit.disc("fx_ring", ground, GOLD, 2.2f, 0);
        CameraShake.hit(at, 0.45f, 26.0);
        ScreenFlash.flash(at, GOLD, 0.12f, 18.0, 5);
        BlastKit.play(at, class_3417.field_14733, 1.0f, 0.7f);
        BlastKit.play(at, class_3417.field_15152, 1.2f, 0.5f);
        BlastKit.play(at, class_3417.field_15074, 1.6f, 0.4f);
    }

    /** Aura du Titan : fosse doree sous l'entite + grains qui tombent le long du corps pendant 20 ticks. */
    private static void titanAura(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        follow((int) dir.field_1352, 20, (e, t) -> {
            if ((t & 1) == 0) {
                SpecParticle pit = FxDirector.p("fxecaille_pit", e.method_19538().method_1031(0, 0.04, 0),
                        GOLD, Math.max(1.6f, e.method_17681() * 1.8f));
                if (pit != null) pit.hold().life(2);
            }
            // Grains are spawned on ticks 0, 3, …, 18, giving 7 in total, each placed between 60%
            // and 100% of the hitbox height.
            if ((t % 3) == 0) {
                SpecParticle g = FxDirector.p("quake_dust", around(e, 0.6 + FxDirector.rnd().method_43058() * 0.4),
                        new class_243(0, -0.05, 0), SAND, 0.9f);
                if (g != null) g.gravity(0.4f).life(14);
            }
        });
    }

    /** Aileron : un aileron dorsal avance le long de dir en six etapes, avec des grains. */
    private static void fin(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        for (int t = 0; t < 6; t++) {
            // The fraction starts at 1/6, so the first step is already ahead of at and the last
            // lands exactly on at + dir.
            class_243 q = at.method_1019(dir.method_1021((t + 1) / 6.0)).method_1031(0, 0.25, 0);
            FxDirector.later(t, () -> {
                SpecParticle f = FxDirector.p("fxecaille_fin", q, SAND, 1.2f);
                if (f != null) f.hold().life(2);
                BlastKit.debris("quake_dust", q, 2, 0.18, 0.8f, SAND, DUNE);
            });
        }
        BlastKit.playVar(at, class_3417.field_15074, 0.9f, 0.7f);
        FxDirector.later(3, () ->
                BlastKit.playVar(at.method_1019(dir.method_1021(0.5)), class_3417.field_14677, 1.0f, 0.6f));
    }

    /** Fin du Titan : large fosse, onde de sol, anneau de fumee puis anneau au sol. */
    private static void titanEnd(class_243 at, class_243 dir, int rgb, float s) {
        class_243 ground = at.method_1031(0, 0.05, 0);
        SpecParticle pit = FxDirector.p("fxecaille_pit", ground, DUNE, 4.6f);
        if (pit != null) pit.life(26);
        BlastKit.groundWave("quake_dust", ground, 30, 0.6, SAND, 1.5f, 0.88f);
        BlastKit.smokeRing(at.method_1031(0, 0.3, 0), 12, 2.0, 1.2f, DUNE);
        FxDirector.later(4, () -> BlastKit.disc("fx_ring", ground, SAND, 2.6f, 0));
        CameraShake.hit(at, 0.35f, 22.0);
        BlastKit.play(at, class_3417.field_15152, 1.0f, 0.5f);
        BlastKit.play(at, class_3417.field_15074, 1.4f, 0.45f);
    }

    /** Fossile : flash + croute qui se forme, puis croute entretenue sur l'entite pendant 60 ticks. */
    private static void fossil(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 0.9, 0);
        FxDirector.p("fx_starflare", mid, GOLD, 1.8f);
        FxDirector.p("fxecaille_crust", mid, SAND, 1.7f);
        FxDirector.inhale("quake_dust", mid, 20, 2.0, 10, SAND, 1.1f);
        ScreenFlash.flash(at, GOLD, 0.14f, 8.0, 4);
        BlastKit.play(at, class_3417.field_14574, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_15074, 1.2f, 0.5f);
        if (dir == null) return;
        follow((int) dir.field_1352, 60, (e, t) -> {
            // Crusts are spawned on ticks 0, 12, 24, 36 and 48 with a life of 10, so there is a
            // 2-tick gap between them.
            if ((t % 12) == 0) {  // croute renouvelee a mi-hauteur de l'entite
                SpecParticle c = FxDirector.p("fxecaille_crust", e.method_19538().method_1031(0, e.method_17682() * 0.5, 0),
                        DUNE, 1.2f);
                if (c != null) c.hold().life(10);
            }
            // The sound plays on ticks 10, 30 and 50, offset from the crust renewals.
            if ((t % 20) == 10) BlastKit.playVar(e.method_19538(), class_3417.field_14658, 0.6f, 0.6f);
        });
    }

    /** Fin du fossile : la croute eclate en debris + anneau au sol. */
    private static void fossilBurst(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 0.9, 0);
        FxDirector.p("fxecaille_crust", mid, GOLD, 2.0f);
        FxDirector.p("fx_starflare", mid, GOLD, 2.0f);
        BlastKit.debris(mid, 14, 0.55, 1.0f, UMBER, DUNE);
        BlastKit.debris("quake_dust", mid, 18, 0.7, 1.2f, SAND, GOLD);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), SAND, 1.6f, 0);
        CameraShake.hit(at, 0.3f, 18.0);
        BlastKit.play(at, class_3417.field_15026, 1.4f, 0.6f);
        BlastKit.play(at, class_3417.field_15152, 0.8f, 0.8f);
    }
}
