/*
 * Particle type whose options are TintedParticleOptions, built from that class's deserializer and
 * codec.
 */
package com.evbeno.recraftpets.particle;

import com.mojang.serialization.Codec;

import net.minecraft.class_2396;

/** Particle type carrying {@link TintedParticleOptions}. */
public class TintedParticleType extends class_2396<TintedParticleOptions> {

    public TintedParticleType() {
        super(false, TintedParticleOptions.DESERIALIZER);
    }

    @Override
    public Codec<TintedParticleOptions> method_29138() {
        // Builds a codec bound to this type instance.
        return TintedParticleOptions.codec(this);
    }

}
