/*
 * Mixin accessor that gives read and write access to three float fields of class_8080, with one
 * getter and setter pair per field. Mixin generates the method bodies, so the getters return the
 * live field values and the setters overwrite them directly.
 */
package com.evbeno.recraftpets.mixin.client;

import net.minecraft.class_8080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Expose les champs internes de WalkAnimationState (position, speed, speedOld) en lecture et en
 * ecriture.
 */
@Mixin(class_8080.class)
public interface WalkAnimationStateAccessor {

    @Accessor("field_42111")
    float recraftpets$getPosition();
    @Accessor("field_42111")
    void recraftpets$setPosition(float position);

    @Accessor("field_42110")
    float recraftpets$getSpeed();
    @Accessor("field_42110")
    void recraftpets$setSpeed(float speed);

    @Accessor("field_42109")
    float recraftpets$getSpeedOld();
    @Accessor("field_42109")
    void recraftpets$setSpeedOld(float speedOld);
}
