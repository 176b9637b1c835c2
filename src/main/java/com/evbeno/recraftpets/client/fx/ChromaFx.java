package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/**
 * Chroma's client effect recipes: prism beam hits, the spectrum orb, the four
 * elemental facets, Crystal Camo, the tongue and Absolute Color.
 */
final class ChromaFx {
    private ChromaFx() {}

    /**
     * Several recipes read dir as packed data, not a direction: facets, shift, camo_idle and
     * absolute_aura take the entity id in x, and camo takes an on/off flag in y.
     */
    static void register() {
        FxDirector.recipe("chroma_beam_hit", ChromaFx::beamHit);
        FxDirector.recipe("chroma_orb_cast", ChromaFx::orbCast);
        FxDirector.recipe("chroma_orb_impact", ChromaFx::orbImpact);
        FxDirector.recipe("chroma_adapt", ChromaFx::adapt);
        FxDirector.recipe("chroma_facets", ChromaFx::facets);
        FxDirector.recipe("chroma_shift", ChromaFx::shift);
        FxDirector.recipe("chroma_shatter", ChromaFx::shatter);
        FxDirector.recipe("chroma_shard", ChromaFx::shard);
        FxDirector.recipe("chroma_camo", ChromaFx::camo);
        FxDirector.recipe("chroma_camo_idle", ChromaFx::camoIdle);
        FxDirector.recipe("chroma_ambush", ChromaFx::ambush);
        FxDirector.recipe("chroma_tongue", ChromaFx::tongue);
        FxDirector.recipe("chroma_gulp", ChromaFx::gulp);
        FxDirector.recipe("chroma_molt", ChromaFx::molt);
        FxDirector.recipe("chroma_molt_boom", ChromaFx::moltBoom);
        FxDirector.recipe("chroma_ray", ChromaFx::ray);
        FxDirector.recipe("chroma_absolute", ChromaFx::absolute);
        FxDirector.recipe("chroma_absolute_aura", ChromaFx::absoluteAura);
        FxDirector.recipe("chroma_absolute_end", ChromaFx::absoluteEnd);
        FxDirector.recipe("chroma_diffract", ChromaFx::diffract);
    }

    static final int[] HUES = {0xFF4D4D, 0xFF9A3D, 0xFFE84D, 0x5BFF8A, 0x4DC8FF, 0xB84DFF}; // red org yel grn cyan prp
    static final int WHITE = 0xFFFFFF;
    static final int PEARL = 0xF4F0FF;
    /**
     * The index order matters: bit i of the facet mask and ring k in the ELEM loops both select
     * ELEM[i].
     */
    static final int[] ELEM = {0xFF7A2E, 0x9FE8FF, 0xFFF080, 0x8CFF7A}; // 火水雷木
    static final int TONGUE = 0xFF6FA8;

    private static int hue(int i) {
        // floorMod wraps negative and oversized indices back into range: hue(-1) gives HUES[5] and
        // hue(7) gives HUES[1].
        return HUES[Math.floorMod(i, HUES.length)];
    }

    /** PRISM — one big prism split-hit at the impact. */
    private static void beamHit(class_243 at, class_243 dir, int rgb, float s) {
        // A zero rgb means no colour was given, so white is used.
        int c = rgb == 0 ? WHITE : rgb;
        // A near-zero dir has no usable heading, so the splinter and spark cones fall back to
        // pointing straight up; otherwise they point back against dir.
        class_243 back = dir.method_1027() < 1.0e-6 ? new class_243(0, 1, 0) : dir.method_1029().method_1021(-1);
        FxDirector.p("fx_starflare", at, c, 1.1F * s);
        FxDirector.p("fx_burst", at, c, 0.32F * s);
        FxDirector.p("fxb_shards", at, c, 0.6F * s);        // gem chips on the strike
        FxDirector.cone("prism_splinter", at, back, 6, 0.3, 0.7, 0.88F, c, 0.5F);
        FxDirector.cone("prism_spark", at, back, 5, 0.25, 0.8, 0.9F, WHITE, 0.8F);
        CameraShake.hit(at, 0.04F, 12);
        BlastKit.playVar(at, class_3417.field_26982, 0.8F, 1.2F);
        BlastKit.playVar(at, class_3417.field_15152, 0.25F, 1.8F);
    }

    /** PRISM — the convergence: every hue gathering into one colourless core. */
    private static void orbCast(class_243 at, class_243 dir, int rgb, float s) {
        FxDirector.p("fx_starflare", at, WHITE, 1.6F * s);
        FxDirector.p("fx_lensflare", at, PEARL, 0.8F * s);  // distant spectral halo
        FxDirector.p("prismburst", at, WHITE, 1.4F * s);    // the custom chroma burst
        for (int i = 0; i < HUES.length; i++) {             // colours pour INTO the core
            // Six bursts, 60° apart on a 0.6-radius ring, held for 8 ticks around the core.
            double a = i * Math.PI * 2 / HUES.length;
            SpecParticle b = FxDirector.p("fx_burst", at.method_1031(Math.cos(a) * 0.6, 0, Math.sin(a) * 0.6), HUES[i], 0.22F * s);
            if (b != null) {
                b.hold().life(8);
            }
        }
        BlastKit.swirl("prism_spark", at, 16, 1.4, 12, WHITE, 0.9F);
        BlastKit.play(at, class_3417.field_26980, 1.4F, 0.8F);
        BlastKit.play(at, class_3417.field_14545, 0.9F, 1.4F);
    }

    /**
     * The impact: a white core flash, a six-hue scatter of blasts and shards,
     * falling splinters, and a delayed sequence of rings, one per hue.
     */
    private static void orbImpact(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.5, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        var r = FxDirector.rnd();
        BeamRenderer.flash(c, BeamRenderer.FLARE_IMPACT, 5.5F * s, -1, 14);
        BeamRenderer.flash(c, BeamRenderer.FLARE_STAR, 6.5F * s, WHITE, 9);
        BeamRenderer.flash(c, BeamRenderer.SIGIL_PRISM, 4.0F * s, -1, 18);
        // the central flash
        FxDirector.p("fx_starflare", c, WHITE, 2.4F * s);
        FxDirector.p("fx_lensflare", c, PEARL, 1.2F * s);
        FxDirector.p("fx_nova", c, WHITE, 0.7F * s);
        // a pillar in a random hue
        BlastKit.pillar(at, hue(r.method_43048(6)), 0.6F * s);
        // the colour scatter: every hue thrown outward along its own split ray
        for (int i = 0; i < HUES.length; i++) {
            // Up to 0.4 radians of jitter on each 60° step keeps the six rays from looking evenly
            // spaced.
            double a = i * Math.PI * 2 / HUES.length + r.method_43058() * 0.4;
            FxDirector.p("prism_blast", c, new class_243(Math.cos(a) * 0.08, 0.02, Math.sin(a) * 0.08), HUES[i], 3.0F * s);
            FxDirector.p("fxb_shards", c.method_1031(Math.cos(a) * 0.3, 0.1, Math.sin(a) * 0.3), HUES[i], 0.7F * s);
        }
        FxDirector.p("prism_ring", at.method_1031(0, 0.2, 0), WHITE, 3.6F * s);
        BlastKit.disc("fx_ring", ground, WHITE, 1.1F * s, 0);
        FxDirector.p("fx_sparks", c, WHITE, 1.2F * s);
        // ...and falling back as splinters
        for (int i = 0; i < 28; i++) {
            double a = r.method_43058() * Math.PI * 2;
            double v = (0.25 + r.method_43058() * 0.35) * s;
            SpecParticle sp = FxDirector.p("prism_splinter", c, new class_243(Math.cos(a) * v, 0.15 + r.method_43058() * 0.3, Math.sin(a) * v), hue(r.method_43048(6)), 0.6F);
            if (sp != null) {
                sp.drag(0.88F).gravity(0.4F);
            }
        }
        BlastKit.crack("impact_crack", at, PEARL, 1.2F * s, 40);   // the crystal fault struck open by the orb
        CameraShake.hit(at, 0.4F * s, 24);
        ScreenFlash.flash(at, PEARL, 0.14F * s, 16, 4);
        BlastKit.play(at, class_3417.field_15152, 1.5F, 1.25F);
        BlastKit.play(at, class_3417.field_26942, 1.6F, 0.7F);
        BlastKit.play(at, class_3417.field_14800, 1.0F, 1.0F);
        // the bloom: a six-colour pop of rings spreading one after another
        for (int i = 0; i < HUES.length; i++) {
            final int k = i;
            // Rings fire on ticks 1 to 6, each lifted 0.01 above the last so the discs do not
            // share a plane. They grow from 0.6s to 2.35s.
            FxDirector.later(1 + i, () -> BlastKit.disc("fx_ring",
                    ground.method_1031(0, 0.01 * k, 0), HUES[k], (0.6F + k * 0.35F) * s, 0));
        }
        // travelling hue-shuffle in the highlights
        FxDirector.later(4, () -> {
            FxDirector.p("fx_burst", c, hue(r.method_43048(6)), 0.5F * s);
            FxDirector.scatter("prism_spark", c, 16, 2.6 * s, WHITE, 1.0F, 30);
        });
        FxDirector.later(6, () -> BlastKit.play(at, class_3417.field_43154, 1.2F, 1.2F));
    }

    /** The gears spinning into place: a tumbling chord of hue bursts and glints. */
    private static void adapt(class_243 at, class_243 dir, int rgb, float s) {
        var r = FxDirector.rnd();
        int h = r.method_43048(6);
        FxDirector.p("fx_starflare", at, hue(h), 0.9F * s);
        for (int i = 0; i < 3; i++) {
            final int k = i;
            FxDirector.later(i * 2, () -> {
                // Three bursts two hues apart on ticks 0, 2 and 4. With h = 5 the indices are 5, 7
                // and 9, which wrap to 5, 1 and 3.
                SpecParticle b = FxDirector.p("fx_burst", at, hue(h + k * 2), 0.3F * s);
                if (b != null) {
                    b.hold().life(6);
                }
            });
        }
        FxDirector.scatter("prism_spark", at, 8, 0.9, WHITE, 0.8F, 16);
        BlastKit.playVar(at, class_3417.field_26980, 0.7F, 1.3F);
    }

    private static int elem(int i) {
        // Wraps like hue, modulo 4: elem(4) is ELEM[0] and elem(-1) is ELEM[3].
        return ELEM[Math.floorMod(i, ELEM.length)];
    }

    /** Runs {@code step} on each of the next {@code ticks} ticks while the entity {@code id} is alive. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        var mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            final int tt = t;
            // The step receives the tick index, 0 to ticks - 1; callers use it to thin out spawns,
            // for example t % 2 == 0.
            FxDirector.later(t, () -> {
                if (mc.field_1687 == null) {
                    return;
                }
                var e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) {
                    step.accept(e, tt);
                }
            });
        }
    }

    /** A random point across the entity's width, at fraction {@code h} of its height. */
    private static class_243 around(class_1297 e, double h) {
        var r = FxDirector.rnd();
        // Half the width, floored at 0.2, so even a very thin entity spreads points over ±0.2. A
        // 0.6-wide entity gets offsets in [-0.3, 0.3).
        double w = Math.max(0.2, e.method_17681() * 0.5);
        return e.method_19538().method_1031((r.method_43058() - 0.5) * 2 * w, e.method_17682() * h, (r.method_43058() - 0.5) * 2 * w);
    }

    /**
     * Gem Facet — y carries the mask of active elements, z a freshly gained
     * element (negative for none), x the entity id. A fresh element pops a
     * facet in its colour; active facets orbit the body on even ticks.
     */
    private static void facets(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // Only the low four bits of y are kept, one per element, and bit i selects ELEM[i]; a y of
        // 5 (binary 0101) orbits ELEM[0] and ELEM[2].
        int mask = (int) dir.field_1351 & 0xF;
        // z is rounded rather than truncated, so a value carried as 1.9999 still reads as element
        // 2; any negative value means no fresh element.
        int fresh = (int) Math.round(dir.field_1350);
        // The pop only plays for s above 0.5 and a non-negative fresh element; the orbit below
        // depends only on the mask.
        if (s > 0.5F && fresh >= 0) {
            int c = elem(fresh);
            SpecParticle pop = FxDirector.p("fxchroma_facet", at, c, 1.8F);
            if (pop != null) {
                pop.life(8);
            }
            FxDirector.p("fx_starflare", at, c, 0.6F);
            FxDirector.scatter("prism_spark", at, 6, 0.5, c, 0.7F, 10);
            // The pitch rises by 0.2 per element index, so fresh = 3 plays at 1.5.
            BlastKit.playVar(at, class_3417.field_26982, 0.6F, 0.9F + 0.2F * fresh);
        }
        if (mask == 0) {
            return; // no active facets to orbit
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 != 0) {
                return;
            }
            // The orbit angle comes from world time, not from t, so it makes one full turn every
            // 60 ticks and stays continuous across separate calls; a time of 15 gives a quarter
            // turn.
            double base = (e.method_37908().method_8510() % 60) / 60.0 * Math.PI * 2;
            double r = Math.max(0.45, e.method_17681() * 0.75);
            for (int i = 0; i < 4; i++) {
                if ((mask & (1 << i)) == 0) {
                    continue;
                }
                // Active facets sit a quarter turn apart, and the sin(a * 2) term bobs each one
                // 0.12 above or below 55% of the body height.
                double a = base + i * Math.PI / 2;
                class_243 pos = e.method_19538().method_1031(Math.cos(a) * r, e.method_17682() * 0.55 + Math.sin(a * 2) * 0.12, Math.sin(a) * r);
                SpecParticle f = FxDirector.p("fxchroma_facet", pos, ELEM[i], 0.9F);
                if (f != null) {
                    // A two-tick life, respawned every even tick, keeps one facet visible per
                    // active element without piling copies up.
                    f.hold().life(2);
                }
            }
        });
    }

    /**
     * Element Shift — scales over the body and rising sparks in the element's
     * colour. y names the element (used when rgb is 0), x the entity id.
     */
    private static void shift(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // A zero rgb means no explicit colour, so the colour comes from the element index in y.
        int c = rgb == 0 ? elem((int) dir.field_1351) : rgb;
        follow((int) dir.field_1352, 12, (e, t) -> {
            class_243 mid = e.method_19538().method_1031(0, e.method_17682() * 0.5, 0);
            if (t == 0) {
                // The scale shell is spawned once, on tick 0, at least 0.8 in size and scaled by
                // width beyond that.
                SpecParticle sc = FxDirector.p("fxchroma_scales", mid, c, Math.max(0.8F, e.method_17681() * 1.1F));
                if (sc != null) {
                    sc.hold().life(14);
                }
            }
            // Sparks on ticks 0, 3, 6 and 9 of the 12-tick follow.
            if (t % 3 == 0) {
                SpecParticle sp = FxDirector.p("prism_spark", around(e, 0.3 + FxDirector.rnd().method_43058() * 0.5),
                        new class_243(0, 0.03, 0), c, 0.6F);
                if (sp != null) {
                    sp.life(10);
                }
            }
        });
        // The pitch uses y directly, without wrapping, so element 2 plays at 1.6.
        BlastKit.playVar(at, class_3417.field_26980, 0.35F, 1.4F + 0.1F * (int) dir.field_1351);
    }

    /** A super-impact: a turning kaleidoscope of facet panels flying free. */
    private static void shatter(class_243 at, class_243 dir, int rgb, float s) {
        var r = FxDirector.rnd();
        FxDirector.p("fxchroma_shatter", at, WHITE, 1.3F * s);
        FxDirector.p("fx_starflare", at, WHITE, 2.0F * s);
        FxDirector.p("fx_lensflare", at, PEARL, 0.7F * s);
        for (int i = 0; i < 4; i++) { // four elemental panels tumbling outward
            double a = i * Math.PI / 2 + r.method_43058() * 0.6;
            SpecParticle f = FxDirector.p("fxchroma_facet", at,
                    new class_243(Math.cos(a) * 0.32, 0.25, Math.sin(a) * 0.32), ELEM[i], 1.6F * s);
            if (f != null) {
                f.drag(0.9F).gravity(0.5F).spin(0.3F).life(16);
            }
        }
        for (int i = 0; i < 24; i++) { // gem chips scattering like light
            double a = r.method_43058() * Math.PI * 2;
            double v = (0.15 + r.method_43058() * 0.3) * s;
            SpecParticle sp = FxDirector.p("prism_splinter", at,
                    new class_243(Math.cos(a) * v, 0.1 + r.method_43058() * 0.25, Math.sin(a) * v), ELEM[i % 4], 0.6F);
            if (sp != null) {
                sp.drag(0.88F).gravity(0.4F);
            }
        }
        // a second shatter a couple of ticks later
        FxDirector.later(2, () -> FxDirector.p("fxchroma_shatter", at, elem(r.method_43048(4)), 0.9F * s));
        CameraShake.hit(at, 0.15F * s, 14);
        ScreenFlash.flash(at, PEARL, 0.08F * s, 10, 3);
        BlastKit.play(at, class_3417.field_26942, 1.3F, 0.9F);
        BlastKit.play(at, class_3417.field_15081, 0.9F, 1.3F);
        FxDirector.later(3, () -> BlastKit.playVar(at, class_3417.field_43154, 0.7F, 1.5F));
    }

    /** A gem lance: a facet flies along dir, trailing sparks, and bursts at the end. */
    private static void shard(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // The velocity is 0.2 of dir and the life is 5 ticks, so the facet covers the full dir
        // just as the burst at at + dir fires on tick 5.
        SpecParticle f = FxDirector.p("fxchroma_facet", at, dir.method_1021(0.2), rgb, 1.3F);
        if (f != null) {
            f.drag(1.0F).spin(0.5F).life(5);
        }
        for (int t = 0; t < 5; t++) { // light trailing out behind the flying panel
            // The trail points at 0, 0.2, ... 0.8 of dir, each spawned on tick t, so they keep
            // pace with the facet.
            class_243 pos = at.method_1019(dir.method_1021(t / 5.0));
            FxDirector.later(t, () -> {
                SpecParticle sp = FxDirector.p("prism_spark", pos, rgb, 0.6F);
                if (sp != null) {
                    sp.life(8);
                }
            });
        }
        class_243 to = at.method_1019(dir);
        FxDirector.later(5, () -> {
            FxDirector.p("fx_burst", to, rgb, 0.25F);
            BlastKit.playVar(to, class_3417.field_26982, 0.7F, 1.6F);
        });
    }

    /** Crystal Camo — on (y > 0.5): the body scales over in a pearl shell; off: it sheds it. */
    private static void camo(class_243 at, class_243 dir, int rgb, float s) {
        // A null dir counts as off, so the shed effect plays.
        boolean in = dir != null && dir.field_1351 > 0.5;
        class_243 mid = at.method_1031(0, 1.0, 0);
        if (in) {
            SpecParticle sc = FxDirector.p("fxchroma_scales", mid, PEARL, 1.4F);
            if (sc != null) {
                sc.hold().life(16);
            }
            FxDirector.inhale("prism_spark", mid, 14, 1.4, 10, PEARL, 0.7F);
            FxDirector.later(8, () -> {
                SpecParticle eye = FxDirector.p("fxchroma_eye", mid.method_1031(0, 1.0, 0), PEARL, 0.6F);
                if (eye != null) {
                    eye.life(14);
                }
            });
            BlastKit.play(at, class_3417.field_14738, 0.7F, 1.4F);
        } else {
            FxDirector.p("fxchroma_halo", mid, PEARL, 1.1F);
            for (int i = 0; i < HUES.length; i++) { // the six hues flash off the shed facets
                // Six sprays of two give twelve sparks, two per hue.
                FxDirector.spray("prism_spark", mid, 2, 0.25, 0.86F, HUES[i], WHITE, 0.8F);
            }
            BlastKit.play(at, class_3417.field_14941, 0.8F, 1.2F);
        }
    }

    /** While it lasts: a pearl eye above the head and occasional pearl sparks on the body. */
    private static void camoIdle(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        follow((int) dir.field_1352, 20, (e, t) -> {
            // The eye is respawned every even tick with a two-tick life, so it stays continuously
            // visible above the head.
            if (t % 2 == 0) {
                SpecParticle eye = FxDirector.p("fxchroma_eye",
                        e.method_19538().method_1031(0, e.method_17682() + 0.45, 0), PEARL, 0.45F);
                if (eye != null) {
                    eye.hold().life(2);
                }
            }
            if (t % 5 == 0) { // a pearl spark somewhere on the body
                SpecParticle sp = FxDirector.p("prism_spark", around(e, FxDirector.rnd().method_43058()),
                        PEARL, 0.35F);
                if (sp != null) {
                    sp.life(8);
                }
            }
        });
    }

    /** Ambush Instinct — the trigger: the eye opens in a flash of shards. */
    private static void ambush(class_243 at, class_243 dir, int rgb, float s) {
        // A zero rgb falls back to pearl.
        int c = rgb == 0 ? PEARL : rgb;
        SpecParticle eye = FxDirector.p("fxchroma_eye", at, c, 1.1F);
        if (eye != null) {
            eye.life(8);
        }
        FxDirector.p("fx_starflare", at, WHITE, 1.4F);
        FxDirector.p("fxb_shards", at, c, 0.9F);
        FxDirector.p("fxchroma_scales", at, PEARL, 0.9F);
        CameraShake.hit(at, 0.12F, 10);
        BlastKit.play(at, class_3417.field_14545, 0.7F, 1.6F);
        BlastKit.playVar(at, class_3417.field_15016, 0.8F, 1.1F);
    }

    /** Lash — the tongue extends, strikes home, and snaps back. */
    private static void tongue(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // The end point is computed once, outside the lambdas, so the strike uses the same dir as
        // the segments.
        class_243 to = at.method_1019(dir);
        // tip advances in four segments
        for (int t = 0; t < 4; t++) {
            // The tip reaches 0.25, 0.5, 0.75 and 1.0 of dir on ticks 0 to 3.
            double k = (t + 1) / 4.0;
            FxDirector.later(t, () -> BlastKit.line("prism_spark", at,
                    at.method_1019(dir.method_1021(k)), 0.22, TONGUE, 0.55F, 2));
        }
        // ...and retracts along the same line
        for (int t = 4; t < 8; t++) {
            // The retraction runs 1.0, 0.75, 0.5 and 0.25 on ticks 4 to 7, so the full length
            // shows on both tick 3 and tick 4.
            double k = (8 - t) / 4.0;
            FxDirector.later(t, () -> BlastKit.line("prism_spark", at,
                    at.method_1019(dir.method_1021(k)), 0.22, TONGUE, 0.5F, 2));
        }
        // the strike lands: a curl flash where it hits
        FxDirector.later(3, () -> {
            FxDirector.p("fxchroma_curl", to, TONGUE, 0.9F);
            // A zero rgb falls back to white for the flare; the curl always uses the tongue
            // colour.
            FxDirector.p("fx_starflare", to, rgb == 0 ? WHITE : rgb, 0.8F);
            BlastKit.playVar(to, class_3417.field_15148, 0.7F, 1.3F);
        });
        BlastKit.play(at, class_3417.field_37320, 1.0F, 0.9F);
    }

    /** Swallow — a burst travels along dir and lands as a halo at its end. */
    private static void gulp(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        // The velocity is 0.125 of dir and the life is 8 ticks, so the burst reaches at + dir as
        // the halo appears there on tick 8.
        SpecParticle b = FxDirector.p("fx_burst", at, dir.method_1021(0.125), rgb, 0.18F);
        if (b != null) {
            b.drag(1.0F).life(8);
        }
        for (int t = 0; t < 8; t += 2) { // sparks along the path
            // Sparks fall on ticks 0, 2, 4 and 6 at the matching fraction t/8 of the path, keeping
            // pace with the burst.
            class_243 pos = at.method_1019(dir.method_1021(t / 8.0));
            FxDirector.later(t, () -> FxDirector.p("prism_spark", pos, rgb, 0.6F));
        }
        class_243 to = at.method_1019(dir);
        FxDirector.later(8, () -> {
            SpecParticle h = FxDirector.p("fxchroma_halo", to, rgb, 0.6F);
            if (h != null) {
                h.life(12);
            }
            FxDirector.scatter("prism_spark", to, 8, 0.7, rgb, 0.7F, 14);
            BlastKit.play(to, class_3417.field_37315, 0.9F, 1.3F);
        });
    }

    /** The Awakening — two seconds of becoming a crystal. */
    private static void molt(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 0.9, 0);
        FxDirector.p("fxchroma_scales", mid, PEARL, 1.6F);
        FxDirector.p("fxchroma_scales", at.method_1031(0, 0.3, 0), PEARL, 1.2F);
        FxDirector.spray("prism_splinter", mid, 12, 0.25, 0.88F, PEARL, WHITE, 0.6F);
        BlastKit.play(at, class_3417.field_15109, 1.0F, 0.8F);
        BlastKit.play(at, class_3417.field_26979, 0.8F, 1.2F);
        // scales and a facet cycling through the elements every four ticks
        for (int t = 2; t < 40; t += 4) {
            final int k = t;
            FxDirector.later(t, () -> {
                // Beats run on ticks 2, 6, ... 38, ten in all. k / 4 steps 0, 1, 2, 3, 4 and so
                // on, and elem wraps 4 back to 0, so the colours cycle the four elements.
                SpecParticle sh = FxDirector.p("fxchroma_scales", mid, elem(k / 4), 0.9F);
                if (sh != null) {
                    sh.hold().life(6);
                }
                SpecParticle f = FxDirector.p("fxchroma_facet", mid.method_1031(0, 0.6, 0), elem(k / 4), 1.0F);
                if (f != null) {
                    f.hold().life(4);
                }
            });
        }
        // then it winds up: the pitch climbs with each beat
        for (int t = 10; t < 40; t += 10) {
            // The pitch is 1.15 at tick 10, 1.4 at tick 20 and 1.65 at tick 30.
            float pitch = 0.9F + t * 0.025F;
            FxDirector.later(t, () -> BlastKit.play(at, class_3417.field_26980, 0.7F, pitch));
        }
    }

    /** The Awakening's climax — the crystal shatters and elemental rings flood out. */
    private static void moltBoom(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 0.9, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        FxDirector.p("fxchroma_shatter", mid, WHITE, 2.0F);
        FxDirector.p("fx_starflare", mid, WHITE, 2.4F);
        FxDirector.p("fx_nova", mid, PEARL, 0.5F);
        BlastKit.debris("prism_splinter", mid, 20, 0.4, 0.7F, PEARL, WHITE);
        for (int i = 0; i < 4; i++) {
            final int k = i;
            // Rings on ticks 0 to 3, growing from 0.6 to 1.5 and lifted 0.01 apart.
            FxDirector.later(i, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.01 * k, 0), ELEM[k], 0.6F + 0.3F * k, 0));
        }
        CameraShake.hit(at, 0.3F, 16);
        ScreenFlash.flash(at, PEARL, 0.1F, 12, 3);
        BlastKit.play(at, class_3417.field_15152, 0.9F, 1.6F);
        BlastKit.play(at, class_3417.field_26942, 1.4F, 0.8F);
    }

    /** Devour Beam — a line of sparks, then a flare and facet where it lands. */
    private static void ray(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        class_243 to = at.method_1019(dir);
        FxDirector.p("fx_lensflare", at, PEARL, 0.5F);
        BlastKit.line("prism_spark", at, to, 0.3, rgb, 0.7F, 6);
        FxDirector.later(2, () -> {
            FxDirector.p("fx_starflare", to, rgb, 1.0F);
            SpecParticle f = FxDirector.p("fxchroma_facet", to, rgb, 1.4F);
            if (f != null) {
                f.life(6);
            }
            BlastKit.playVar(to, class_3417.field_43154, 0.6F, 1.6F);
        });
    }

    /**
     * Absolute Color — a halo and flash over the caster, four elemental rings
     * spreading from the ground, and an inward swirl of sparks.
     */
    private static void absolute(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 1.0, 0);
        class_243 ground = at.method_1031(0, 0.05, 0);
        SpecParticle h = FxDirector.p("fxchroma_halo", mid.method_1031(0, 0.6, 0), WHITE, 2.6F);
        if (h != null) {
            h.life(20);
        }
        // the upward shock and the crowned flash
        FxDirector.p("fx_nova", mid, PEARL, 0.8F);
        FxDirector.p("fx_starflare", mid, WHITE, 2.6F);
        // the four element rings spreading from the stomp
        for (int i = 0; i < 4; i++) {
            final int k = i;
            // Rings on ticks 0, 2, 4 and 6, growing from 0.9 to 2.25 and lifted 0.01 apart.
            FxDirector.later(i * 2, () -> BlastKit.disc("fx_ring",
                    ground.method_1031(0, 0.01 * k, 0), ELEM[k], 0.9F + 0.45F * k, 0));
        }
        BlastKit.swirl("prism_spark", mid, 24, 1.8, 14, WHITE, 0.9F);  // the inward rush
        CameraShake.hit(at, 0.3F, 20);
        ScreenFlash.flash(at, PEARL, 0.16F, 16, 5);
        BlastKit.play(at, class_3417.field_14703, 1.0F, 1.4F);
        BlastKit.play(at, class_3417.field_26980, 1.4F, 0.7F);
    }

    /** The standing aura for the move's duration: an elemental halo over the head plus
     *  motes rising off the body. y names the element, x the entity id. */
    private static void absoluteAura(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) {
            return;
        }
        int h = (int) dir.field_1351;
        follow((int) dir.field_1352, 20, (e, t) -> {
            if (t % 2 == 0) { // the halo over the head
                SpecParticle c = FxDirector.p("fxchroma_halo", e.method_19538().method_1031(0, e.method_17682() + 0.35, 0),
                        elem(h), 0.8F);
                if (c != null) {
                    c.hold().life(2);
                }
            }
            if (t % 4 == 0) { // motes rising off the body, cycling through the elements
                SpecParticle sp = FxDirector.p("prism_spark",
                        around(e, 0.2 + FxDirector.rnd().method_43058() * 0.8), new class_243(0, 0.04, 0),
                        elem(h + t / 4), 0.6F);
                if (sp != null) {
                    sp.life(12);
                }
            }
        });
    }

    /** The close of Absolute Color. */
    private static void absoluteEnd(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 1.4, 0);
        FxDirector.p("fxchroma_shatter", mid, PEARL, 1.2F);  // the crystal cracking
        FxDirector.spray("prism_splinter", mid, 14, 0.15, 0.9F, PEARL, WHITE, 0.5F);
        BlastKit.play(at, class_3417.field_26979, 1.0F, 0.7F);
        BlastKit.play(at, class_3417.field_19344, 0.6F, 1.4F);
    }

    /** A passive flourish: growing elemental halos and scattered splinters. */
    private static void diffract(class_243 at, class_243 dir, int rgb, float s) {
        class_243 mid = at.method_1031(0, 1.0, 0);
        FxDirector.p("fx_starflare", mid, WHITE, 2.4F);
        FxDirector.p("fxchroma_scales", mid, PEARL, 1.8F);
        for (int i = 0; i < 4; i++) {
            final int k = i;
            FxDirector.later(i, () -> {
                // One halo per tick over ticks 0 to 3, each 0.45 larger, from 0.8 to 2.15.
                SpecParticle h = FxDirector.p("fxchroma_halo", mid, ELEM[k], 0.8F + 0.45F * k);
                if (h != null) {
                    h.life(14);
                }
            });
        }
        for (int i = 0; i < 20; i++) { // light scattering outward
            // Twenty single-splinter sprays cycle ELEM, giving five per element.
            FxDirector.spray("prism_splinter", mid, 1, 0.35, 0.88F, ELEM[i % 4], WHITE, 0.6F);
        }
        ScreenFlash.flash(at, PEARL, 0.18F, 10, 5);
        BlastKit.play(at, class_3417.field_26942, 1.2F, 1.3F);
    }
}
