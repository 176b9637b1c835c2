/*
 * Registers the client-side renderers and particle factories. registerRenderers binds each mod
 * entity type, and the pet stand block entity, to its renderer constructor. registerParticles
 * walks every mod particle name and picks a factory from that name's spec. Both methods are
 * static.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.particle.SpecParticle;
import com.evbeno.recraftpets.client.particle.StreamParticle;
import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.registry.ModBlocks;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.registry.ModParticles;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_5616;

/** Enregistrements cote client : rendus des entites et du presentoir, fabriques de particules. */
public final class ClientSetup {
    private ClientSetup() {}

    public static void registerRenderers() {
        EntityRendererRegistry.register(ModEntities.PET.get(), PetRenderer::new);
        EntityRendererRegistry.register(ModEntities.COMPANION.get(), CompanionRenderer::new);
        EntityRendererRegistry.register(ModEntities.SUMMON.get(), SummonRenderer::new);
        EntityRendererRegistry.register(ModEntities.POLYMORPH_BUTTERFLY.get(), PolymorphButterflyRenderer::new);
        EntityRendererRegistry.register(ModEntities.STONE_GOLEM.get(), StoneGolemRenderer::new);
        // The stand is registered through a separate call from the entities because it is a block
        // entity, not an entity type.
        class_5616.method_32144(ModBlocks.PET_STAND_BE.get(), StandRenderer::new);
    }

    /** Une fabrique par particule : les jets (spec "stream") en StreamParticle, le reste en SpecParticle. */
    public static void registerParticles() {
        for (String name : ModParticles.names()) {
            ParticleSpecs.Spec spec = ParticleSpecs.get(name);
            // A name with no spec falls to SpecParticle, so only a non-null stream spec gets
            // StreamParticle.
            if (spec != null && spec.isStream()) {
                // The lambda captures the particle name so each provider knows which spec it
                // serves.
                ParticleFactoryRegistry.getInstance().register(ModParticles.holder(name).get(),
                        sprites -> new StreamParticle.Provider(name, sprites));
            } else {
                ParticleFactoryRegistry.getInstance().register(ModParticles.holder(name).get(),
                        sprites -> new SpecParticle.Provider(name, sprites));
            }
        }
    }
}
