package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.registry.ModParticles;

import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Décharge continue du souffle, côté client.
 *
 * <p>Les paramètres viennent de {@link ParticleSpecs}, la portée du flux
 * aussi, par {@code offset} min et max, mis à l échelle de l étape.</p>
 */
public final class BreathStream {
    private BreathStream() {}

    /** Kinds traités comme faisceaux, hors flux continu. */
    private static final String BEAM_KINDS = "134";

    private static String effectFor(int kind) {
        return switch (kind) {
            case 0 -> "dragonfire_breath";
            case 1 -> "glacial_breath";
            case 3 -> "soul_jet";
            case 4 -> "gaze_ray";
            default -> null;
        };
    }

    public static String effectName(int kind) { return effectFor(kind); }

    /**
     * Vrai si le kind a un effet et n est pas dans {@link #BEAM_KINDS}.
     */
    public static boolean isStream(int kind) {
        // Kinds are matched as the digit '0' + kind, so only kinds 0 to 9 can ever be listed.
        // Kinds 1, 3 and 4 have an effect but are listed, so only kind 0 is a stream.
        return effectFor(kind) != null && BEAM_KINDS.indexOf((char) ('0' + kind)) < 0;
    }

    /** Multiplicateur de portée et de vitesse selon l étape. */
    private static double stageScale(int stage, int kind) {
        return switch (stage) {
            // Stage 0 shortens and slows the flow, kind 1 a little more. Stage 2 stretches it by
            // 1.6, and every other stage stays at 1.0.
            case 0 -> kind == 1 ? 0.5 : 0.55;
            case 2 -> 1.6;
            default -> 1.0;
        };
    }

    /**
     * Pose une tranche de particules du flux pour ce tick, depuis la gueule
     * dans la direction visée.
     */
    public static void tick(class_1297 pet, class_243 mouth, class_243 aim, int kind, int stage) {
        if (!(pet.method_37908() instanceof class_638 level)
                || mouth == null || aim == null) return;
        String name = effectFor(kind);
        if (name == null) return;
        ParticleSpecs.Spec spec = ParticleSpecs.get(name);
        if (spec == null || spec.stream == null) return;
        ParticleSpecs.Stream st = spec.stream;

        class_5819 levelRandom = level.field_9229;
        // One draw from the level random seeds a local Random for all of this tick's draws.
        Random rnd = new Random(levelRandom.method_43055());
        double k = stageScale(stage, kind);

        class_243 dir = aim.method_1029();
        class_243 right = dir.method_1036(new class_243(0, 1, 0));
        // When aim is nearly vertical, its cross product with world up is near zero (squared
        // length below 1e-4), so the X axis is used instead.
        if (right.method_1027() < 1.0E-4) right = dir.method_1036(new class_243(1, 0, 0));
        right = right.method_1029();
        // dir, right and up form an orthonormal frame for the cone offset below.
        class_243 up = right.method_1036(dir).method_1029();

        // At least one particle is placed per tick, even when perTick gives zero or less.
        int n = Math.max(1, st.perTick(rnd));
        class_2394 opt = options(name, k);
        for (int i = 0; i < n; i++) {
            // With stagger, particles are spread evenly from the near end to the far end, and a
            // single particle sits at the midpoint.
            double t = st.stagger ? (n == 1 ? 0.5 : i / (double) (n - 1)) : rnd.nextDouble();
            double lo = st.offset != null && st.offset.length > 0 ? st.offset[0] : 0.3;
            double hi = st.offset != null && st.offset.length > 1 ? st.offset[1] : lo;
            // With no offset the distance is 0.3, and with one value it is fixed. For example,
            // offset [0.5, 2.5] with t = 0.5 at stage 2 gives (0.5 + 1.0) * 1.6 = 2.4 blocks.
            double d = (lo + (hi - lo) * t) * k;
            // disque perpendiculaire à la direction, remplit la largeur du flux
            double ang = rnd.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc instead of bunching them at the
            // centre.
            double spread = st.cone * Math.sqrt(rnd.nextDouble());
            class_243 shot = dir
                    .method_1019(right.method_1021(Math.cos(ang) * spread))
                    .method_1019(up.method_1021(Math.sin(ang) * spread))
                    .method_1029();
            class_243 at = mouth.method_1019(shot.method_1021(d));
            class_243 v = shot.method_1021(st.speed(rnd) * k);
            level.method_8466(opt, true, at.field_1352, at.field_1351, at.field_1350,
                    v.field_1352, v.field_1351, v.field_1350);
        }
    }

    private static class_2394 options(String name, double stageScale) {
        DeferredHolder<class_2396<?>, TintedParticleType> ro = ModParticles.holder(name);
        // A missing or unbound holder falls back to the GLOW particle type.
        TintedParticleType type = ro != null && ro.isBound() ? ro.get() : ModParticles.GLOW.get();
        return TintedParticleOptions.of(type, 0xFFFFFF, (float) stageScale);
    }
}
