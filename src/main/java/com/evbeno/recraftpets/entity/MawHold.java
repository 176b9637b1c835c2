package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.registry.ModParticles;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Maintien d'une proie dans la gueule du compagnon : position de la gueule, proie
 * immobilisee a chaque tick, degats et effets a chaque mastication.
 */
final class MawHold {

    static final int BASE_TICKS = 100;

    private MawHold() {}

    /**
     * Position de la gueule : le point {@code bite.at} du manifeste du modele (en pixels,
     * oriente selon le corps et mis a l'echelle), sinon a 70 % de la hauteur du compagnon.
     */
    static class_243 point(CompanionEntity pet, ModelManifests.Manifest manifest, float scale) {
        // A bite.at with fewer than three values is treated like a missing one.
        double[] bite = manifest != null && manifest.bite != null ? manifest.bite.at : null;
        if (bite == null || bite.length < 3) {
            return pet.method_19538().method_1031(0, pet.method_17682() * 0.7, 0);
        }
        double yaw = Math.toRadians(pet.field_6283);
        class_243 forward = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
        class_243 right = new class_243(Math.cos(yaw), 0, Math.sin(yaw));
        // Pixels to blocks (/16, times scale). Negative z points forward: {0, 24, -8} at scale 1
        // is 1.5 blocks up and 0.5 ahead.
        return new class_243(pet.method_23317(), pet.method_23318() + bite[1] / 16 * scale, pet.method_23321())
                .method_1019(forward.method_1021(-bite[2] / 16 * scale))
                .method_1019(right.method_1021(bite[0] / 16 * scale));
    }

    /**
     * Un tick du maintien : la proie est placee a la gueule et immobilisee ; sur une
     * frame de mastication, elle subit des degats dont une part soigne le compagnon.
     */
    static void tick(class_3218 level, CompanionEntity pet, class_1309 prey, class_243 at,
                     class_1657 rider, double rate, boolean chewFrame) {
        // Lowered by half its height, so the prey's middle sits at the mouth point.
        prey.method_5814(at.field_1352, at.field_1351 - prey.method_17682() * 0.5, at.field_1350);
        prey.method_18799(class_243.field_1353);
        prey.field_6037 = true;
        prey.field_6017 = 0.0F;
        // Lasts 20 ticks and is reapplied every tick, so it never runs out while the hold lasts.
        prey.method_6092(new class_1293(class_1294.field_5909, 20, 6, true, false, false));
        prey.method_6092(new class_1293(class_1294.field_5911, 20, 4, true, false, false));
        if (prey instanceof class_1308 mob) {
            mob.method_5980(null);                     // la proie oublie sa cible
        }
        // Off chew frames the prey is only held in place.
        if (!chewFrame) return;

        // Example: rate 1 gives 6 damage and 2.1 back to the pet. The pet's share is based on the
        // requested amount, not on what the prey actually took.
        float damage = (float) (6 * rate);
        prey.method_5643(level.method_48963().method_48812(pet), damage);
        pet.method_6025(damage * 0.35f);
        class_243 pos = at;
        FxPacket.play(level, "rexy_chew", pos, null, 0, 1.0);
        level.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_15016,
                class_3419.field_15248, 0.8f, 0.6f);
    }

    /** Effet et son du claquement de machoires. */
    static void snap(class_3218 level, class_243 at) {
        FxPacket.play(level, "rexy_snap", at, null, 0, 1.0);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14928,
                class_3419.field_15248, 1f, 0.5f);
    }

    /** Particule teintee du type nomme, ou des spores si ce type n'est pas enregistre. */
    private static class_2394 tint(String name, int rgb, float size) {
        DeferredHolder<class_2396<?>, TintedParticleType> holder = ModParticles.holder(name);
        // Also falls back when the holder exists but is not bound yet.
        TintedParticleType type = holder != null && holder.isBound() ? holder.get() : ModParticles.SPORE.get();
        return TintedParticleOptions.of(type, rgb, size);
    }
}
