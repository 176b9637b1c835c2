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

    @Accessor("position")
    float recraftpets$getPosition();
    @Accessor("position")
    void recraftpets$setPosition(float position);

    @Accessor("speed")
    float recraftpets$getSpeed();
    @Accessor("speed")
    void recraftpets$setSpeed(float speed);

    @Accessor("speedOld")
    float recraftpets$getSpeedOld();
    @Accessor("speedOld")
    void recraftpets$setSpeedOld(float speedOld);
}
