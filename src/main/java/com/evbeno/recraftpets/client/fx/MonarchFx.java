/*
 * Registers the monarch butterfly effect recipes with FxDirector under string keys, each handled
 * by a static method that takes a position, a direction, a colour and a scale. Each handler builds
 * its effect from FxDirector particle spawns, BlastKit shapes and sounds, CameraShake and
 * ScreenFlash, and takes its particle colours from the shared palette constants. Several handlers
 * use dir for more than a direction: dust and flutter read it as the path to an end point, while
 * charm and swarm read a count from its field_1351. Delayed parts are queued through
 * FxDirector.later, so one call can spread an effect over several delayed steps.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import net.minecraft.class_243;
import net.minecraft.class_3417;

/**
 * Papillon Roi — recettes d'effets enregistrées auprès de FxDirector. Papillons + écailles signature
 * (fxmonarch_scale = écailles dorées/ambrées, fxmonarch_wing = battement d'ailes, fxmonarch_heart = cœurs).
 */
final class MonarchFx {
    /**
     * Private constructor, because the class holds only static recipes and constants.
     */
    private MonarchFx() {}

    /**
     * Packed 0xRRGGBB palette used for particle colours in the handlers below; only two of the
     * screen flashes use literal values instead.
     */
    static final int ORANGE = 0xF28A1E, AMBER = 0xFFB347, GOLD = 0xFFD36A, IVORY = 0xFFF4E0, PINK = 0xFFC0E0, VIOLET = 0x9A63D6, LILAC = 0xF0C8FF;

    /**
     * Binds each string key to its handler; monarch_mark is the only key whose handler lives in
     * another class, MonarchMarks.update.
     */
    static void register() {
        FxDirector.recipe("monarch_pollen", MonarchFx::pollen);
        FxDirector.recipe("monarch_polymorph", MonarchFx::polymorph);
        FxDirector.recipe("monarch_poof", MonarchFx::poof);
        FxDirector.recipe("monarch_unpoof", MonarchFx::unpoof);
        FxDirector.recipe("monarch_bloom", MonarchFx::bloom);
        FxDirector.recipe("monarch_dust", MonarchFx::dust);
        FxDirector.recipe("monarch_charm", MonarchFx::charm);
        FxDirector.recipe("monarch_thrall", MonarchFx::thrall);
        FxDirector.recipe("monarch_enthrall", MonarchFx::enthrall);
        FxDirector.recipe("monarch_heartbreak", MonarchFx::heartbreak);
        FxDirector.recipe("monarch_swarm", MonarchFx::swarm);
        FxDirector.recipe("monarch_flutter", MonarchFx::flutter);
        FxDirector.recipe("monarch_wings", MonarchFx::wings);
        FxDirector.recipe("monarch_chrysalis", MonarchFx::chrysalis);
        FxDirector.recipe("monarch_imago", MonarchFx::imago);
        FxDirector.recipe("monarch_migration", MonarchFx::migration);
        FxDirector.recipe("monarch_charm_seal", MonarchFx::charmSeal);
        FxDirector.recipe("monarch_mark", MonarchMarks::update);
    }

    /** POLLEN : pétales orange et roses, anneau ambré au sol, tourbillon de feuilles,
     *  écailles dispersées et quelques cœurs qui s'élèvent. */
    private static void pollen(class_243 at, class_243 dir, int rgb, float s) {
        // c is the shared centre for the petals, flare, swirl, scale scatter and hearts; only the
        // ring is built from at with a much smaller y argument, so it sits apart from the rest.
        class_243 c = at.method_1031(0, 0.9, 0);
        BlastKit.hold(FxDirector.p("fxa_petals", c, ORANGE, 1.3f * s));
        BlastKit.hold(FxDirector.p("fxa_petals", c.method_1031(0, 0.3, 0), PINK, 0.9f * s));
        FxDirector.p("fx_starflare", c, GOLD, 1.0f * s);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), AMBER, 1.6f * s, 0);
        BlastKit.swirl("leaf", c, 16, 2.2 * s, 30, ORANGE, 1.2f);
        FxDirector.scatter("fxmonarch_scale", c, 26, 4.5 * s, GOLD, 1.2f, 40);
        // cœurs qui s'élèvent autour du centre.
        for (int i = 0; i < 5; i++) {
            // Each heart gets a random spot around c: the two horizontal terms are random draws
            // scaled by 2.0 * s, so a larger s widens the cloud, while the height term 0.6 plus a
            // random draw does not scale with s.
            class_243 o = c.method_1031(FxDirector.rnd().method_43059() * 2.0 * s, 0.6 + FxDirector.rnd().method_43058(), FxDirector.rnd().method_43059() * 2.0 * s);
            SpecParticle h = FxDirector.p("fxmonarch_heart", o, new class_243(0, 0.04, 0), PINK, 1.0f);
            // Lifetime is set only when p returned a particle, so a spawn that comes back null is
            // skipped; every handler below follows the same null check.
            if (h != null) h.life(26);
        }
        BlastKit.play(at, class_3417.field_26980, 1.2f, 1.4f);
        BlastKit.playVar(at, class_3417.field_42556, 1.0f, 1.2f);
    }

    /** POLYMORPHE : éclair lilas, halo violet, double anneau au sol et étincelles en cercle. */
    private static void polymorph(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fx_starflare", c, LILAC, 1.4f * s);
        BlastKit.hold(FxDirector.p("fxa_petals", c, VIOLET, 1.1f * s));
        BlastKit.disc("fx_ring", ground, VIOLET, 2.4f * s, 0);
        final float fs = s;
        // second anneau, plus petit, 3 ticks plus tard.
        FxDirector.later(3, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.02, 0), ORANGE, 1.6f * fs, 0));
        BlastKit.circle("polymorph_sparkle", c, 14, 2.0 * s, LILAC, 1.2f);
        // A small shake (0.05) compared with imago (0.12) and migration (0.18), which keeps
        // polymorph a lighter effect.
        CameraShake.hit(at, 0.05f, 12);
        BlastKit.play(at, class_3417.field_14858, 1.0f, 1.5f);
        BlastKit.playVar(at, class_3417.field_26980, 1.0f, 0.8f);
    }

    /** POOF : nuage de transformation, pétales et étincelles qui fusent. */
    private static void poof(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fx_burst", at, VIOLET, 0.6f * s));
        BlastKit.hold(FxDirector.p("transform_cloud", at, LILAC, 1.0f * s));
        BlastKit.hold(FxDirector.p("fxa_petals", at, ORANGE, 0.9f * s));
        FxDirector.p("fx_starflare", at, IVORY, 0.9f * s);
        FxDirector.spray("polymorph_sparkle", at, 10, 0.2 * s, 0.86f, LILAC, GOLD, 1.0f); // étincelles qui fusent
        CameraShake.hit(at, 0.03f, 8);
        BlastKit.playVar(at, class_3417.field_26942, 0.9f, 1.6f);
    }

    /** UNPOOF : le nuage se replie, brève étincelle. */
    private static void unpoof(class_243 at, class_243 dir, int rgb, float s) {
        // Mirrors poof with the cloud in VIOLET, the petals in AMBER, a scatter in place of the
        // spray and a quieter, lower sound.
        BlastKit.hold(FxDirector.p("transform_cloud", at, VIOLET, 0.9f * s));
        BlastKit.hold(FxDirector.p("fxa_petals", at, AMBER, 0.6f * s));
        FxDirector.scatter("polymorph_sparkle", at, 8, 0.8 * s, LILAC, 1.0f, 24);
        BlastKit.playVar(at, class_3417.field_26942, 0.7f, 1.1f);
    }

    /** FLORAISON : pilier doré, pétales, tourbillon de feuilles, anneau et éclair d'écran. */
    private static void bloom(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // Bloom never reads s: the pillar, petals, flare, swirl and ring all use fixed sizes.
        BlastKit.pillar(at, GOLD, 0.5f);
        BlastKit.hold(FxDirector.p("fxa_petals", c, ORANGE, 1.4f));
        BlastKit.hold(FxDirector.p("fxa_petals", c.method_1031(0, 0.4, 0), GOLD, 1.0f));
        FxDirector.p("fx_starflare", c, IVORY, 1.6f);
        BlastKit.swirl("leaf", c, 18, 1.2, 30, AMBER, 1.2f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GOLD, 1.2f, 0);
        ScreenFlash.flash(at, 0xFFE2A8, 0.08f, 6, 5);
        BlastKit.play(at, class_3417.field_26980, 1.4f, 0.7f);
        BlastKit.play(at, class_3417.field_14709, 0.5f, 1.6f);
    }

    /** POUSSIÈRE : traînée d'écailles ondulante le long de dir, gerbe à l'arrivée ;
     *  battement d'aile et sons seulement si s > 0.05. */
    private static void dust(class_243 at, class_243 dir, int rgb, float s) {
        // dir is the path from at to the end point, so with no dir there is nothing to draw and
        // the recipe returns before any spawn or sound.
        if (dir == null) return;
        class_243 end = at.method_1019(dir);
        // len has a floor of 0.5, so a very short dir still yields a usable step count.
        double len = Math.max(0.5, dir.method_1033());
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352).method_1029();
        // Step count grows with path length and is capped at 10: a dir of length 3 gives n = 7,
        // length 6 or more gives 10, and anything under 1 gives 4.
        int n = Math.min(10, 4 + (int) len);
        for (int i = 0; i < n; i++) {
            // k spreads the steps evenly strictly between the two ends (for n = 7: 0.125, 0.25 …
            // 0.875); ii and k are final copies so the lambda can capture them.
            final int ii = i; final double k = (ii + 1.0) / (n + 1.0);
            // wob swings the trail sideways once along the path: sin(2πk) * 0.35 is 0 at k = 0.5,
            // about +0.35 at k = 0.25 and about −0.35 at k = 0.75.
            final double wob = Math.sin(k * Math.PI * 2.0) * 0.35;
            // ii / 2 is integer division, so two steps share each delay (0,0,1,1,2,2,3 for n = 7);
            // at n = 10 the largest delay is 4, the same delay as the arrival burst.
            FxDirector.later(ii / 2, () -> {
                // The vertical term sin(kπ) * 0.4 lifts the middle of the trail into an arc
                // peaking at 0.4 when k = 0.5 and shrinking towards both ends.
                class_243 o = at.method_1019(dir.method_1021(k)).method_1019(side.method_1021(wob)).method_1031(0, Math.sin(k * Math.PI) * 0.4, 0);
                // The first half of the trail is GOLD and the second half AMBER.
                SpecParticle sc = FxDirector.p("fxmonarch_scale", o, new class_243(0, -0.01, 0), k < 0.5 ? GOLD : AMBER, 1.0f);
                if (sc != null) sc.life(12);
            });
        }
        FxDirector.later(4, () -> {
            FxDirector.spray("fxmonarch_scale", end, 6, 0.1, 0.85f, GOLD, ORANGE, 0.9f);
            FxDirector.p("fx_starflare", end, AMBER, 0.4f);
        });
        // Here s acts only as a switch: at 0.05 or below the trail and burst still play, but the
        // wing and both sounds are skipped.
        if (s > 0.05f) {
            SpecParticle w = FxDirector.p("fxmonarch_wing", at, dir.method_1029().method_1021(0.05), ORANGE, 0.8f);
            if (w != null) w.life(10);
            BlastKit.playVar(at, class_3417.field_26980, 0.35f, 1.9f);
            BlastKit.playVar(at, class_3417.field_14869, 0.2f, 2.0f);
        }
    }

    /** CHARME : petits cœurs en arc, nombre (1→5) lu dans dir.y ; roses à partir de 4. */
    private static void charm(class_243 at, class_243 dir, int rgb, float s) {
        // Count is dir.field_1351 rounded and clamped to 1..5, or 1 when dir is null; for example
        // 3.4 gives 3, 7 gives 5, and 0 or a negative value gives 1.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) Math.round(dir.field_1351)));
        // From four hearts upward the colour switches from AMBER to PINK.
        int col = n >= 4 ? PINK : AMBER;
        for (int i = 0; i < n; i++) {
            // Angles are centred on zero in 0.5 steps: for n = 3 they are −0.5, 0 and 0.5, giving
            // x offsets of about −0.22, 0, 0.22 and y offsets of about 0.105, 0.12, 0.105, a
            // shallow arch.
            double a = (i - (n - 1) * 0.5) * 0.5;
            class_243 o = new class_243(Math.sin(a) * 0.45, Math.cos(a) * 0.12, 0);
            // Hearts grow with the count, from 0.61 at n = 1 to 0.85 at n = 5.
            SpecParticle h = FxDirector.p("fxmonarch_heart", at.method_1019(o), col, 0.55f + 0.06f * n);
            if (h != null) h.life(21).hold();
        }
    }

    /** EMPRISE : quatre cœurs en orbite (cycle de 3 s) + une écaille violette. */
    private static void thrall(class_243 at, class_243 dir, int rgb, float s) {
        // Phase comes from the wall clock and wraps every 3000 ms (750 ms into a cycle gives t0 =
        // π/2); each call places one snapshot, so the hearts only appear to orbit when the recipe
        // is called again and again.
        double t0 = ((System.currentTimeMillis() % 3000) / 3000.0) * Math.PI * 2.0;
        for (int i = 0; i < 4; i++) {
            // Four hearts a quarter turn apart on a radius of 0.45, bobbing in y by 0.05 *
            // sin(2a), with PINK and LILAC alternating.
            double a = t0 + i * Math.PI / 2.0;
            class_243 o = new class_243(Math.cos(a) * 0.45, 0.05 * Math.sin(a * 2), Math.sin(a) * 0.45);
            SpecParticle h = FxDirector.p("fxmonarch_heart", at.method_1019(o), i % 2 == 0 ? PINK : LILAC, 0.6f);
            if (h != null) h.life(21).hold().vortex(at, 0.12f);
        }
        // Each call also adds one VIOLET scale at the centre.
        SpecParticle sc = FxDirector.p("fxmonarch_scale", at, VIOLET, 0.8f);
        if (sc != null) sc.life(20);
    }

    /** ENVOÛTEMENT : gros cœur montant, écailles aspirées et auréole de cœurs. */
    private static void enthrall(class_243 at, class_243 dir, int rgb, float s) {
        // le gros cœur monte lentement.
        SpecParticle h = FxDirector.p("fxmonarch_heart", at.method_1031(0, 0.4, 0), new class_243(0, 0.02, 0), PINK, 2.2f * s);
        if (h != null) h.life(26);
        BlastKit.hold(FxDirector.p("fxa_petals", at, VIOLET, 0.9f * s));
        FxDirector.inhale("fxmonarch_scale", at, 14, 1.8 * s, 12, LILAC, 1.0f); // écailles aspirées vers le centre
        BlastKit.circle("fxmonarch_heart", at.method_1031(0, -0.2, 0), 8, 1.0 * s, PINK, 0.6f); // auréole
        FxDirector.p("fx_starflare", at, LILAC, 1.0f * s);
        BlastKit.play(at, class_3417.field_43154, 1.0f, 1.6f);
        BlastKit.playVar(at, class_3417.field_14545, 0.5f, 1.8f);
    }

    /** CŒUR BRISÉ : cœurs projetés en éventail circulaire + écailles + anneau sous la cible. */
    private static void heartbreak(class_243 at, class_243 dir, int rgb, float s) {
        BlastKit.hold(FxDirector.p("fx_burst", at, PINK, 0.6f * s));
        for (int i = 0; i < 8; i++) {
            // Eight directions 45° apart; each heart's velocity is 0.22 outward plus an upward
            // 0.12 and 0.1 times a random draw, so the fan rises unevenly.
            double a = i * Math.PI * 2.0 / 8;
            class_243 v = new class_243(Math.cos(a) * 0.22, 0.12 + FxDirector.rnd().method_43058() * 0.1, Math.sin(a) * 0.22);
            SpecParticle h = FxDirector.p("fxmonarch_heart", at, v, i % 2 == 0 ? PINK : VIOLET, 0.5f);
            // Drag, gravity and spin are applied only to hearts that spawned.
            if (h != null) { h.drag(0.86f); h.gravity(0.020f); h.spin(0.25f); }
        }
        FxDirector.spray("fxmonarch_scale", at, 12, 0.25, 0.85f, GOLD, AMBER, 1.0f);
        BlastKit.disc("fx_ring", at.method_1031(0, -0.7, 0), PINK, 0.9f * s, 0);
        CameraShake.hit(at, 0.06f, 8);
        BlastKit.playVar(at, class_3417.field_26942, 1.0f, 1.2f);
        BlastKit.playVar(at, class_3417.field_15081, 0.4f, 1.8f);
    }

    /** NUÉE : 1→5 ailes (lu dans dir.y) tourbillonnent autour (cycle de 5 s). */
    private static void swarm(class_243 at, class_243 dir, int rgb, float s) {
        // Same count rule as charm: dir.field_1351 rounded and clamped to 1..5, or 1 when dir is
        // null.
        int n = dir == null ? 1 : Math.max(1, Math.min(5, (int) Math.round(dir.field_1351)));
        // Same wall-clock phase as thrall but on a 5000 ms cycle; the wings sit 2π/n apart (120°
        // for n = 3) on a radius of 1.0, with a y wobble of 0.2 * sin(3a).
        double t0 = ((System.currentTimeMillis() % 5000) / 5000.0) * Math.PI * 2.0;
        class_243 c = at.method_1031(0, 1.0, 0);
        for (int i = 0; i < n; i++) {
            double a = t0 + i * Math.PI * 2.0 / n;
            class_243 o = new class_243(Math.cos(a) * 1.0, 0.2 * Math.sin(a * 3), Math.sin(a) * 1.0);
            SpecParticle w = FxDirector.p("fxmonarch_wing", c.method_1019(o), i % 2 == 0 ? ORANGE : AMBER, 0.75f);
            if (w != null) w.life(21).hold().vortex(c, 0.10f);
        }
    }

    /** VOLETTEMENT : ailes et écailles en arc le long de dir, gerbe à l'arrivée. */
    private static void flutter(class_243 at, class_243 dir, int rgb, float s) {
        // Like dust, flutter needs dir as its path and returns without drawing anything when it is
        // null.
        if (dir == null) return;
        class_243 end = at.method_1019(dir);
        for (int i = 0; i < 6; i++) {
            // k = (i + 1) / 6 runs from 1/6 to 1, so the last step lands on end itself; there is
            // one step per delay, 0 through 5.
            final int ii = i; final double k = (ii + 1) / 6.0;
            FxDirector.later(ii, () -> {
                // sin(kπ) * 0.6 arches the path to 0.6 at k = 0.5 and back to 0 at k = 1, where
                // the final step meets end.
                class_243 o = at.method_1019(dir.method_1021(k)).method_1031(0, Math.sin(k * Math.PI) * 0.6, 0);
                SpecParticle w = FxDirector.p("fxmonarch_wing", o, ORANGE, 0.9f);
                if (w != null) w.life(2);
                SpecParticle sc = FxDirector.p("fxmonarch_scale", o, new class_243(0, -0.02, 0), GOLD, 0.7f);
                if (sc != null) sc.life(10);
            });
        }
        // The arrival burst is queued at delay 6, just after the last step at delay 5.
        FxDirector.later(6, () -> {
            FxDirector.spray("fxmonarch_scale", end, 8, 0.15, 0.85f, GOLD, ORANGE, 0.9f);
            BlastKit.hold(FxDirector.p("fxa_petals", end, ORANGE, 0.5f));
        });
        // s gates only the two sounds; the trail and burst play at any s.
        if (s > 0.05f) {
            BlastKit.playVar(at, class_3417.field_14869, 0.35f, 1.9f);
            BlastKit.playVar(at, class_3417.field_26980, 0.3f, 1.6f);
        }
    }

    /** AILES : écailles tombantes + une aile dérivante. */
    private static void wings(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.1, 0);
        for (int i = 0; i < 3; i++) {
            // Three scales at random offsets around c, the first IVORY and the other two GOLD.
            class_243 o = c.method_1031(FxDirector.rnd().method_43059() * 0.5, FxDirector.rnd().method_43058() * 0.5, FxDirector.rnd().method_43059() * 0.5);
            SpecParticle sc = FxDirector.p("fxmonarch_scale", o, new class_243(0, -0.015, 0), i == 0 ? IVORY : GOLD, 0.9f);
            if (sc != null) sc.life(20);
        }
        SpecParticle w = FxDirector.p("fxmonarch_wing", c.method_1031(FxDirector.rnd().method_43059() * 0.8, 0.3, FxDirector.rnd().method_43059() * 0.8), AMBER, 0.6f);
        if (w != null) w.life(20).vortex(c, 0.08f);
    }

    /** CHRYSALIDE : cocon doré, tourbillon d'écailles, anneau et éclair d'écran. */
    private static void chrysalis(class_243 at, class_243 dir, int rgb, float s) {
        final class_243 c = at.method_1031(0, 1.0, 0);
        // Chrysalis never reads s; the cocoon is held only when it spawned.
        SpecParticle co = FxDirector.p("fxmonarch_cocoon", c, GOLD, 1.0f);
        if (co != null) co.hold();
        BlastKit.swirl("fxmonarch_scale", c, 16, 1.2, 30, IVORY, 0.9f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), AMBER, 1.0f, 0);
        ScreenFlash.flash(at, 0xFFE2A8, 0.06f, 6, 6);
        BlastKit.play(at, class_3417.field_15226, 1.0f, 0.8f);
        BlastKit.play(at, class_3417.field_43154, 1.0f, 0.7f);
    }

    /** IMAGO : éclosion — déploiement orange puis doré, éventail d'ailes, poudre, secousse et éclair. */
    private static void imago(class_243 at, class_243 dir, int rgb, float s) {
        final class_243 c = at.method_1031(0, 1.1, 0);
        BlastKit.hold(FxDirector.p("fxmonarch_unfurl", c, ORANGE, 1.0f));
        // A second, smaller GOLD unfurl follows one delay later, slightly above the first.
        FxDirector.later(1, () -> BlastKit.hold(FxDirector.p("fxmonarch_unfurl", c.method_1031(0, 0.05, 0), GOLD, 0.7f)));
        FxDirector.p("fx_starflare", c, IVORY, 1.6f);
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), GOLD, 1.8f, 0);
        FxDirector.spray("fxmonarch_scale", c, 20, 0.35, 0.86f, GOLD, AMBER, 1.1f);   // éclat de poudre
        for (int i = 0; i < 6; i++) {            // éventail d'ailes
            // Six wings 60° apart are launched outward at 0.25 and upward at 0.12, with ORANGE and
            // AMBER alternating.
            double a = i * Math.PI * 2.0 / 6;
            SpecParticle w = FxDirector.p("fxmonarch_wing", c, new class_243(Math.cos(a) * 0.25, 0.12, Math.sin(a) * 0.25), i % 2 == 0 ? ORANGE : AMBER, 0.9f);
            if (w != null) { w.life(24); w.drag(0.9f); }
        }
        CameraShake.hit(at, 0.12f, 10);
        ScreenFlash.flash(at, GOLD, 0.10f, 8, 5);
        BlastKit.play(at, class_3417.field_14709, 0.6f, 1.4f);
        BlastKit.play(at, class_3417.field_14550, 0.8f, 1.6f);
    }

    /** MIGRATION : grand déploiement, double onde au sol, spirale montante de 18 ailes
     *  (3 par tick) + nuée d'écailles, secousse et éclair. */
    private static void migration(class_243 at, class_243 dir, int rgb, float s) {
        final class_243 c = at.method_1031(0, 1.2, 0);
        BlastKit.hold(FxDirector.p("fxmonarch_unfurl", c.method_1031(0, 0.5, 0), ORANGE, 1.6f));
        BlastKit.disc("fx_ring", at.method_1031(0, 0.05, 0), ORANGE, 2.6f, 0);
        // The second, GOLD ground ring follows three delays after the first, slightly higher and
        // smaller.
        FxDirector.later(3, () -> BlastKit.disc("fx_ring", at.method_1031(0, 0.1, 0), GOLD, 1.8f, 0));
        for (int i = 0; i < 18; i++) {       // spirale montante d'ailes
            final int ii = i;
            // Eighteen wings are queued three per delay through ii / 3, so the delays run from 0
            // to 5.
            FxDirector.later(ii / 3, () -> {
                // The angle advances π/3 plus 0.3 per wing, so each round of six lands 1.8 rad
                // further on (ii = 6 sits at 2π + 1.8); height climbs 0.08 per wing up to 1.36 for
                // ii = 17, turning the radius-1.4 circle into a rising spiral.
                double a = ii * Math.PI * 2.0 / 6 + ii * 0.3;
                class_243 o = c.method_1031(Math.cos(a) * 1.4, ii * 0.08, Math.sin(a) * 1.4);
                // Every third wing is GOLD and the rest ORANGE.
                SpecParticle w = FxDirector.p("fxmonarch_wing", o, new class_243(0, 0.08, 0), ii % 3 == 0 ? GOLD : ORANGE, 0.9f);
                if (w != null) { w.life(26); w.vortex(c, 0.15f); }
            });
        }
        FxDirector.scatter("fxmonarch_scale", c, 30, 3.0, GOLD, 1.0f, 30);             // nuée d'or
        CameraShake.hit(at, 0.18f, 14);
        ScreenFlash.flash(at, 0xFFC27A, 0.12f, 14, 6);
        BlastKit.play(at, class_3417.field_14550, 1.2f, 1.2f);
        BlastKit.play(at, class_3417.field_43154, 1.2f, 1.2f);
        BlastKit.playVar(at, class_3417.field_15238, 0.8f, 1.5f);
    }

    /** SCEAU DE CHARME : un cœur qui descend doucement + un peu de poussière d'écailles. */
    private static void charmSeal(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle h = FxDirector.p("fxmonarch_heart", at.method_1031(0, 0.6, 0), new class_243(0, -0.04, 0), PINK, 0.9f);
        if (h != null) h.life(16);                      // le cœur glisse vers le bas puis s'efface
        FxDirector.scatter("fxmonarch_scale", at, 5, 0.5, GOLD, 0.8f, 16);
    }
}
