package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.FlightState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationProcessor;

/**
 * Attitude de vol procedurale, par-dessus le clip joue : le corps s'incline en virage (bank) et
 * suit le tangage de la trajectoire (pitch), interpoles entre deux ticks.
 */
public final class FlightPose {
    /** Os portant tout le modele, le premier trouve. */
    private static final String[] BONES = {"root", "body"};

    private FlightPose() {}

    public static <T extends GeoAnimatable> void apply(AnimationProcessor<T> processor,
            @Nullable FlightState state, float partialTick) {
        // A null or idle state leaves the animation's pose untouched.
        if (state == null || state.idle()) return;
        for (String name : BONES) {
            CoreGeoBone bone = processor.getBone(name);
            if (bone == null) continue;
            // Degres -> radians, ajoutes a la pose de l'animation.
            bone.setRotX(bone.getRotX() + (float) Math.toRadians(state.pitch(partialTick)));
            bone.setRotZ(bone.getRotZ() + (float) Math.toRadians(state.bank(partialTick)));
            // Only the first bone found gets the pose. Tilting both root and body would apply it
            // twice.
            return;
        }
    }
}
