package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/**
 * Kaiju : la chaleur monte jusqu'au souffle atomique, les monstres irradies explosent en chaine,
 * forme titan, rugissement des trois tetes, faille. Bleu atomique et vert radioactif sur blanc
 * brulant, magma pour la forge. Plusieurs recettes portent un id d'entite dans dir.x
 * (et une quantite dans dir.y) ; d'autres un point d'arrivee.
 */
final class KaijuFx {

    /**
     * These colours are plain RGB without alpha, as the recipes pass them.
     */
    static final int ATOM = 0x6AE8FF;
    static final int RAD = 0x7CFF4A;
    static final int CORE = 0xE8FFF4;
    static final int TEAL = 0x1E8C7A;
    static final int MAGMA = 0xFF7A2E;
    static final int ASH = 0x2A2E2A;

    private KaijuFx() {
    }

    /**
     * These ids must match FxPacket.id exactly as the server sends them; renaming one here
     * requires the same change on the sender.
     */
    static void register() {
        FxDirector.recipe("kaiju_brim", KaijuFx::brim);
        FxDirector.recipe("kaiju_rad", KaijuFx::rad);
        FxDirector.recipe("kaiju_breath", KaijuFx::breath);
        FxDirector.recipe("kaiju_titan", KaijuFx::titan);
        FxDirector.recipe("kaiju_supernova", KaijuFx::supernova);
        FxDirector.recipe("kaiju_rift_pulse", KaijuFx::riftPulse);
        FxDirector.recipe("kaiju_forge", KaijuFx::forge);
        FxDirector.recipe("kaiju_heat", KaijuFx::heat);
        FxDirector.recipe("kaiju_spit", KaijuFx::spit);
        FxDirector.recipe("kaiju_titan_aura", KaijuFx::titanAura);
        FxDirector.recipe("kaiju_scales", KaijuFx::scales);
        FxDirector.recipe("kaiju_shield", KaijuFx::shield);
        FxDirector.recipe("kaiju_chain", KaijuFx::chain);
        FxDirector.recipe("kaiju_triad", KaijuFx::triad);
        FxDirector.recipe("kaiju_rift", KaijuFx::rift);
        FxDirector.recipe("kaiju_breath_cast", KaijuFx::breathCast);
        FxDirector.recipe("kaiju_fireball_trail", KaijuFx::fireballTrail);
        FxDirector.recipe("kaiju_fireball_impact", KaijuFx::fireballImpact);
        FxDirector.recipe("kaiju_quake", KaijuFx::quake);
    }

    /** La chaleur atteint 100 : le corps s'embrase de bleu quelques instants. */
    private static void brim(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_starflare", c, ATOM, 1.6f * s);
        FxDirector.p("fx_halo", c, CORE, 1.2f * s);
        // dir.x carries an entity id as a double. Every int fits exactly, so the cast returns it
        // unchanged. Sparks come only on even ticks: 6 bursts over 12 ticks.
        follow((int) dir.field_1352, 12, (e, t) -> {
            if (t % 2 == 0) FxDirector.scatter("spark", around(e), 3, e.method_17681(), ATOM, 0.9f, 10);
        });
        BlastKit.play(at, class_3417.field_14703, 0.8f, 1.4f);
    }

    /** Irradiation : des motes vertes selon les charges (1 a 5) ; la version discrete sans eclat. */
    private static void rad(class_243 at, class_243 dir, int rgb, float s) {
        // Stacks are clamped to 1..5 from dir.y. A value of 0 gives 1 stack and 2 motes; 5 stacks
        // make the burst 0.25 + 0.4 = 0.65 times s.
        int stacks = Math.max(1, Math.min(5, (int) dir.field_1351));
        FxDirector.scatter("twinkle", at, 1 + stacks, 0.6, RAD, 0.8f, 14);
        // The discreet variant is sent with s at or below 0.05 and shows motes only.
        if (!loud(s)) return;
        FxDirector.p("fx_burst", at, RAD, (0.25f + 0.08f * stacks) * s);
        FxDirector.p("fx_halo", at, TEAL, 0.6f * s);
        BlastKit.playVar(at, class_3417.field_14703, 0.4f, 1.8f);
    }

    /** Souffle atomique de la bouche au point d'arrivee (dir). */
    private static void breath(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, CORE, 1.2f * s);
        // dir is the arrival point, a position rather than a direction; the line runs from the
        // mouth to it.
        BlastKit.line("spark", at, dir, 0.35, ATOM, 1.1f * s, 10);
        BlastKit.line("fx_burst", at, dir, 1.5, TEAL, 0.3f * s, 8);
        FxDirector.p("fx_burst", dir, ATOM, 0.6f * s);
        FxDirector.spray("spark", dir, 10, 0.35 * s, 0.86f, ATOM, RAD, 1.0f);
        CameraShake.hit(at, 0.15f * s, 16);
        BlastKit.playVar(at, class_3417.field_14970, 1.0f, 0.6f);
    }

    /** Eveil du titan : colonne, anneaux, eclair et rugissement ; le corps fume pendant un instant. */
    private static void titan(class_243 at, class_243 dir, int rgb, float s) {
        class_243 g = at.method_1031(0, 0.05, 0);
        BlastKit.pillar(at, ATOM, 1.3f);
        BlastKit.disc("fx_ring", g, ATOM, 2.4f, 0);
        // The second ring starts 4 ticks later and 0.02 higher, so the two flat discs never share
        // a plane.
        FxDirector.later(4, () -> BlastKit.disc("fx_ring", g.method_1031(0, 0.02, 0), RAD, 3.4f, 0));
        FxDirector.spray("spark", at.method_1031(0, 1.0, 0), 30, 0.5, 0.88f, ATOM, CORE, 1.2f);
        ScreenFlash.flash(at, ATOM, 0.3f, 24, 8);
        CameraShake.hit(at, 0.8f, 32);
        BlastKit.play(at, class_3417.field_38830, 1.5f, 0.5f);
        // Smoke comes every third tick over 30 ticks: 10 puffs.
        follow((int) dir.field_1352, 30, (e, t) -> {
            if (t % 3 == 0) FxDirector.p("fx_smoke", around(e), new class_243(0, 0.06, 0), ASH, 0.9f);
        });
    }

    /** Fin du titan : l'energie accumulee se libere d'un coup. */
    private static void supernova(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_starflare", c, CORE, 3.0f * s);
        FxDirector.p("fx_lensflare", c, ATOM, 1.4f * s);
        FxDirector.p("fx_nova", c, ATOM, 1.6f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 1.0f * s);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), RAD, 4.0f * s, 0);
        FxDirector.spray("spark", c, 40, 0.8 * s, 0.88f, ATOM, RAD, 1.4f);
        ScreenFlash.flash(at, CORE, 0.45f, 32, 10);
        CameraShake.hit(at, 1.0f, 40);
        BlastKit.play(at, class_3417.field_15152, 2.0f, 0.6f);
        // The smoke ring follows 4 ticks after the flash.
        FxDirector.later(4, () -> BlastKit.smokeRing(c, 16, 2.0, 1.4f, ASH));
    }

    /** Pouls de la faille, une fois par seconde. */
    private static void riftPulse(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_implode", at, TEAL, 1.0f * s);
        FxDirector.inhale("spark", at, 10, 2.5, 16, ATOM, 0.9f);
        BlastKit.disc("fx_ring", at.method_1031(0, -0.9, 0), TEAL, 1.6f * s, 20);
        BlastKit.playVar(at, class_3417.field_15013, 0.5f, 0.5f);
    }

    /** Entree dans le feu ou la lave : la forge rallume le coeur. */
    private static void forge(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.8, 0);
        FxDirector.p("fx_burst", c, MAGMA, 0.6f * s);
        FxDirector.spray("forge_sparks", c, 16, 0.4 * s, 0.88f, MAGMA, CORE, 1.0f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), MAGMA, 1.2f * s, 0);
        BlastKit.play(at, class_3417.field_14970, 1.0f, 0.8f);
    }

    /** Chaleur de 50 a 100 (dir.y) : braises discretes autour du joueur, plus nombreuses a chaud. */
    private static void heat(class_243 at, class_243 dir, int rgb, float s) {
        // Ember count grows with dir.y: 50 gives 1, 80 gives 3, 100 gives 4, and below 50 stays at
        // 1. From 90 they turn atomic blue.
        int n = 1 + (int) Math.max(0, (dir.field_1351 - 50) / 15);
        FxDirector.scatter("ember", at.method_1031(0, 1.0, 0), n, 0.8, dir.field_1351 >= 90 ? ATOM : MAGMA, 0.8f, 16);
    }

    /** Crachat de la tete : un globe vert file vers la cible (dir) et l'atteint en 5 ticks. */
    private static void spit(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_burst", at, RAD, 0.3f * s);
        // Six points, t = 0..5 with k = 0, 0.2 up to 1. The last lands on the target in the same
        // tick as the impact below.
        for (int t = 0; t <= 5; t++) {
            final double k = t / 5.0;
            FxDirector.later(t, () -> FxDirector.p("fx_burst", at.method_35590(dir, k), RAD, 0.2f * s));
        }
        FxDirector.later(5, () -> {
            FxDirector.p("fx_starflare", dir, RAD, 0.8f * s);
            FxDirector.spray("spark", dir, 8, 0.3, 0.86f, RAD, TEAL, 0.9f);
            BlastKit.playVar(dir, class_3417.field_14970, 0.6f, 1.4f);
        });
    }

    /** Aura du titan, une fois par seconde : plaques dorsales bleues et fumee. */
    private static void titanAura(class_243 at, class_243 dir, int rgb, float s) {
        // Over 20 ticks there are 10 sparks on even ticks, each placed 0.02 higher per tick, up to
        // 0.36 above the back. Smoke comes at t = 0, 5, 10 and 15.
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 == 0) {
                class_243 back = e.method_19538().method_1031(0, e.method_17682() * 0.8, 0);
                SpecParticle p = FxDirector.p("spark", back.method_1031(0, t * 0.02, 0), new class_243(0, 0.04, 0), ATOM, 0.9f);
                if (p != null) p.life(10);
            }
            if (t % 5 == 0) FxDirector.p("fx_smoke", around(e), new class_243(0, 0.04, 0), ASH, 0.7f);
        });
    }

    /** Ecailles en riposte : des eclats partent du joueur (dir) vers l'attaquant. */
    private static void scales(class_243 at, class_243 dir, int rgb, float s) {
        // Roles are swapped here: dir is the player's position and at is the attacker. The cone
        // starts 1 above the player and aims at the attacker.
        class_243 from = dir.method_1031(0, 1.0, 0);
        FxDirector.cone("spark", from, at.method_1020(from), 10, 0.6, 0.2, 0.9f, TEAL, 1.0f * s);
        FxDirector.p("fxb_shards", at, TEAL, 0.8f * s);
        FxDirector.p("fx_burst", at, ATOM, 0.4f * s);
        BlastKit.playVar(at, class_3417.field_15013, 0.6f, 1.5f);
    }

    /** Plaques d'absorption (dir.y de 4 a 10) : un cercle de plaques autour du joueur. */
    private static void shield(class_243 at, class_243 dir, int rgb, float s) {
        // dir.y is clamped to 4..10 plates, with two sparks per plate, so 8 to 20.
        int plates = Math.max(4, Math.min(10, (int) dir.field_1351));
        BlastKit.circle("spark", at.method_1031(0, 1.0, 0), plates * 2, 0.8, ATOM, 1.0f * s);
        FxDirector.p("fx_halo", at.method_1031(0, 1.0, 0), TEAL, 1.2f * s);
        BlastKit.play(at, class_3417.field_15013, 0.8f, 1.2f);
    }

    /** Un cadavre irradie explose et contamine autour de lui. */
    private static void chain(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_explosion", at, 0xFFFFFF, 0.7f * s);
        FxDirector.p("fx_burst", at, RAD, 0.8f * s);
        FxDirector.p("fx_starflare", at, CORE, 1.4f * s);
        FxDirector.spray("twinkle", at, 18, 0.5 * s, 0.88f, RAD, TEAL, 1.1f);
        BlastKit.disc("fx_ring", at.method_1031(0, -0.6, 0), RAD, 1.6f * s, 0);
        CameraShake.hit(at, 0.3f * s, 20);
        BlastKit.play(at, class_3417.field_15152, 1.2f, 1.1f);
    }

    /** Rugissement des trois tetes : trois anneaux successifs, chacun plus grave. */
    private static void triad(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.4, 0);
        for (int k = 0; k < 3; k++) {
            final int kk = k;
            // Rings come 5 ticks apart at sizes 1.8, 2.6 and 3.4, with pitches 0.9, 0.75 and 0.6.
            // Only the middle ring is green.
            FxDirector.later(k * 5, () -> {
                SpecParticle ring = FxDirector.p("roar_ring", c, new class_243(0, 0.05, 0), kk == 1 ? RAD : ATOM, 1.8f + kk * 0.8f);
                // FxDirector.p can return null, so every use of its result is guarded.
                if (ring != null) ring.hold();
                FxDirector.p("fx_starflare", c, CORE, 1.2f);
                BlastKit.play(at, class_3417.field_38830, 1.2f, 0.9f - kk * 0.15f);
            });
        }
        ScreenFlash.flash(at, ATOM, 0.15f, 24, 6);
        CameraShake.hit(at, 0.6f, 32);
    }

    /** Ouverture de la faille (6 s) : un tourbillon qui aspire. */
    private static void rift(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_implode", c, TEAL, 1.6f * s);
        FxDirector.p("fx_lensflare", c, ATOM, 1.0f * s);
        BlastKit.swirl("spark", c, 40, 2.5, 120, ATOM, 1.0f);
        BlastKit.swirl("twinkle", c, 20, 1.5, 120, RAD, 0.9f);
        BlastKit.play(at, class_3417.field_14733, 1.0f, 0.6f);
    }

    /** Souffle lance en monture : eclat a la gueule et cone le long du regard. */
    private static void breathCast(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, CORE, 1.4f * s);
        FxDirector.p("fx_lensflare", at, ATOM, 0.7f * s);
        FxDirector.cone("spark", at, dir, 16, 0.8, 0.15, 0.88f, ATOM, 1.1f * s);
        FxDirector.cone("fx_burst", at, dir, 3, 0.5, 0.1, 0.9f, TEAL, 0.3f * s);
        BlastKit.play(at, class_3417.field_14970, 1.2f, 0.5f);
    }

    /** Boule atomique en vol : coeur lumineux, traine de braises bleues et fumee. */
    private static void fireballTrail(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle core = FxDirector.p("fx_burst", at, ATOM, 0.22f * s);
        if (core != null) core.hold().life(5);
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 3; i++) {
            SpecParticle e = FxDirector.p("ember", at, new class_243(r.method_43059() * 0.04,
                    0.02 + r.method_43058() * 0.03, r.method_43059() * 0.04), i == 0 ? CORE : ATOM, 1.0f);
            if (e != null) e.life(14 + r.method_43048(8));
        }
        SpecParticle sm = FxDirector.p("fx_smoke", at.method_1020(dir.method_1029().method_1021(0.6)),
                new class_243(0, 0.02, 0), ASH, 0.45f * s);
        if (sm != null) sm.drag(0.92f);
    }

    /** Impact de la boule : eclair, anneau, craquelure et gerbe. */
    private static void fireballImpact(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.6, 0);
        class_243 ground = at.method_1031(0, 0.06, 0);
        FxDirector.p("fx_starflare", c, CORE, 2.0f * s);
        FxDirector.p("fx_explosion", c, 0xFFFFFF, 0.8f * s);
        FxDirector.p("fx_burst", c, ATOM, 0.7f * s);
        BlastKit.disc("fx_ring", ground, ATOM, 1.0f * s, 0);
        BlastKit.crack("impact_crack", at, TEAL, 1.4f * s, 50);
        FxDirector.spray("spark", c, 24, 0.6 * s, 0.88f, ATOM, RAD, 1.2f);
        BlastKit.debris(at, 8, 0.5 * s, s, ASH, TEAL);
        CameraShake.hit(at, 0.45f * s, 28);
        BlastKit.play(at, class_3417.field_15152, 1.6f, 0.9f);
    }

    /** Seisme (rayon 9) : craquelure, ondes au sol, debris et poussiere. */
    private static void quake(class_243 at, class_243 dir, int rgb, float s) {
        class_243 g = at.method_1031(0, 0.04, 0);
        // Crack, wave and debris all start from g, 0.04 above at. The second ring follows 3 ticks
        // later, 0.02 higher still.
        BlastKit.crack("impact_crack", g, TEAL, 2.6f * s, 40);
        BlastKit.disc("fx_ring", g, ATOM, 2.0f * s, 0);
        BlastKit.groundWave("quake_dust", g, 32, 0.6 * s, ASH, 1.4f, 0.88f);
        BlastKit.debris(g, 14, 0.5, 0.9f, ASH, TEAL);
        FxDirector.later(3, () -> BlastKit.disc("fx_ring", g.method_1031(0, 0.02, 0), RAD, 3.6f * s, 0));
        CameraShake.hit(at, 0.6f * s, 24);
        BlastKit.play(at, class_3417.field_15152, 1.2f, 0.6f);
        BlastKit.play(at, class_3417.field_14929, 1.5f, 0.5f);
    }

    /**
     * Only s above 0.05 counts as loud. Recipes that check it skip the burst, halo and sound on
     * quiet calls.
     */
    private static boolean loud(float s) { return s > 0.05f; }

    /** Un point au hasard autour du corps de l'entite. */
    private static class_243 around(class_1297 e) {
        class_5819 r = FxDirector.rnd();
        // Spread scales with the body width sideways and the body height upward, so bigger
        // entities scatter wider.
        double w = e.method_17681() * 0.6;
        return e.method_19538().method_1031(r.method_43059() * w, e.method_17682() * r.method_43058(), r.method_43059() * w);
    }

    /** Lance {@code step} a chaque tick pendant {@code ticks} ticks sur l'entite d'id donne,
     *  en sautant les ticks sans monde ou sans entite vivante. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            int tt = t;
            // One task is scheduled per tick, with delays 0 to ticks - 1. Each looks the entity up
            // again by id, so a tick with no world or no living entity is skipped, and later ticks
            // still run if it comes back.
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e == null || !e.method_5805()) return;
                step.accept(e, tt);
            });
        }
    }
}
