/*
 * When NeoForge fires the entity attribute creation event, this registers the attribute sets built
 * by PetEntity and CompanionEntity for their two registered entity types.
 */
package com.evbeno.recraftpets.setup;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/** Registers entity attributes for the pet and companion entity types. */
@EventBusSubscriber(modid = "recraftpets")
public class ModSetup {

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // The raw EntityType cast passes the registered type without its generic parameter having
        // to match put's bound.
        event.put((EntityType) ModEntities.PET.get(), PetEntity.createAttributes().build());
        event.put((EntityType) ModEntities.COMPANION.get(), CompanionEntity.createAttributes().build());
    }

    /**
     * The private constructor blocks instances; only the static handler is used.
     */
    private ModSetup() {}
}
