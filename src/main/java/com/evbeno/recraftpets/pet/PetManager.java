package com.evbeno.recraftpets.pet;

import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Registre des familiers VIVANTS (entités réelles posées dans le monde), un par joueur.
 * Quand un compagnon est déployé, le refresh d'apparence passe par CompanionManager.
 */
public final class PetManager {

    /**
     * Holds at most one pet per player UUID. An entry can point to an entity that is no longer
     * alive, which is why the readers below check liveness.
     */
    private static final Map<UUID, PetEntity> ACTIVE = new HashMap<>();

    private PetManager() {}

    /** Fait apparaître le familier équipé près du joueur (rien si un compagnon est déployé). */
    public static void spawnPetFor(class_3222 player, PetProfile profile) {
        spawnPetFor(player, profile, null);
    }

    /** Fait apparaître le familier équipé (rien si un compagnon est déployé), à la position
     * indiquée si fournie, sinon près du joueur. */
    public static void spawnPetFor(class_3222 player, PetProfile profile, class_243 at) {
        // Remplace l'entité déjà active de CE joueur.
        removePetsOf(player.method_5667());
        // The old follower is removed before this check, so a deployed profile ends up with no
        // follower at all.
        if (profile.isDeployed()) return; // compagnon déployé : pas de follower
        String petId = profile.getEquipped();
        if (petId == null || petId.isBlank()) return;
        // An equipped id missing from the catalogue is cleared and saved, so later spawns do not
        // hit the same missing id.
        if (PetCatalog.get(petId) == null) {
            EvbenoPets.LOGGER.warn("[EvbenoPets] {} equipait '{}', absent du catalogue : desequipe.",
                    player.method_7334().getName(), petId);
            profile.setEquipped("");
            PetProfileStore.save(profile);
            return;
        }
        class_3218 level = player.method_51469();
        PetEntity pet = ModEntities.PET.get().method_5883(level);
        // Nothing is registered if creation fails, and the previous pet has already been removed.
        if (pet == null) return;
        pet.setOwnerUUID(player.method_5667());
        pet.setPetId(petId);
        pet.setMode(profile.getMode());
        // Apparence de CE pet : lue sur l'OwnedPet.
        applyOwned(pet, profile.getOwned(petId));
        if (at != null) {
            pet.method_5808(at.field_1352, at.field_1351, at.field_1350, player.method_36454(), 0f);
        } else {
            // Without an explicit position, 0.4 is added to the player's second coordinate.
            pet.method_5808(player.method_23317(), player.method_23318() + 0.4, player.method_23321(), player.method_36454(), 0f);
        }
        level.method_8649(pet);
        // Registered only after the entity is added to the level.
        ACTIVE.put(player.method_5667(), pet);
    }

    /** Rafraîchit l'apparence du pet sorti depuis le profil, sans le respawner si l'espèce équipée
     *  et le modèle n'ont pas changé. Sinon le pet est (re)invoqué, à sa place si le modèle change. */
    public static void refreshAppearance(class_3222 player, PetProfile profile) {
        if (profile.isDeployed()) { CompanionManager.refreshAppearance(player, profile); return; }
        String petId = profile.getEquipped();
        PetEntity pet = ACTIVE.get(player.method_5667());
        // Any mismatch (no pet, dead pet, nothing equipped, different species) goes through a full
        // spawnPetFor. That call also covers the unequip and deployed cases.
        if (pet == null || !pet.method_5805() || petId == null || petId.isBlank() || !petId.equals(pet.getPetId())) {
            spawnPetFor(player, profile);
            return;
        }
        PetProfile.OwnedPet o = profile.getOwned(petId);
        // An equipped species with no owned record ends with the follower removed, not respawned.
        if (o == null) { removePetsOf(player.method_5667()); return; }
        // Changement de stade → changement de modèle : on RESPAWNE le follower à la même position
        // au lieu d'appliquer sur place, sinon l'entité garde l'ancien modèle.
        PetDef def = PetCatalog.get(petId);
        String oldModel = PetProgression.stageView(def, pet.getStage()).model();
        String newModel = PetProgression.stageView(def, o.stage).model();
        // The replacement spawns at the old entity's position.
        if (!oldModel.equals(newModel)) { spawnPetFor(player, profile, pet.method_19538()); return; }
        applyOwned(pet, o); // même modèle : simple refresh des données synchronisées
    }

    /** Applique les données de l'OwnedPet de CE pet sur l'entité vivante. */
    private static void applyOwned(PetEntity pet, PetProfile.OwnedPet o) {
        if (o == null) return;
        pet.setLevel(o.level);
        pet.setStage(o.stage);
        // A null variant is sent as "".
        pet.setVariant(o.variant == null ? "" : o.variant);
        pet.setShinyPet(o.shiny);
        pet.setCustomTint(o.customTint);
        pet.setAscension(o.ascensionRank);
    }

    /**
     * The registry entry is dropped even when the entity is already dead.
     */
    public static void removePetsOf(UUID playerId) {
        PetEntity pet = ACTIVE.remove(playerId);
        if (pet != null && pet.method_5805()) {
            pet.method_31472(); // retrait sans mort
        }
    }

    /** Change le mode du pet actif. */
    public static void updateMode(class_3222 player, int mode) {
        PetEntity pet = ACTIVE.get(player.method_5667());
        if (pet != null && pet.method_5805()) {
            pet.setMode(mode);
        }
    }

    public static boolean hasActive(UUID playerId) {
        PetEntity pet = ACTIVE.get(playerId);
        return pet != null && pet.method_5805();
    }

    /**
     * Unlike hasActive, this can return a dead entity.
     */
    public static PetEntity petOf(UUID playerId) {
        return ACTIVE.get(playerId);
    }

    /** Vide le registre. */
    public static void clear() {
        // Only forgets the entries; it does not remove any entity from the world.
        ACTIVE.clear();
    }
}
