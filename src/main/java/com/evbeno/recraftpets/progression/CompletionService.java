package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.pet.PetRarity;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

/**
 * Détecte les collections complètes (rareté entière possédée, ou TOUS les shinies débloqués) et offre une
 * récompense de progression : +{@value #RARITY_LEVELS} niveaux sur tous les familiers de la rareté (ou
 * +{@value #ALL_SHINY_LEVELS} sur tous pour le « tous les shinies »). Idempotent (mémorisé dans
 * {@code completionClaimed}).
 */
public final class CompletionService {
    private static final int RARITY_LEVELS = 5;
    private static final int ALL_SHINY_LEVELS = 50;
    private CompletionService() {}

    /** Vérifie les récompenses de complétion (rareté + tous shinies), les octroie une fois, sauvegarde. */
    public static void check(class_3222 player, PetProfile profile) {
        // Collects grants from both checks so the save, refresh and auto-evolve run once, however
        // many rewards fire.
        boolean any = false;
        // Rareté entière : +RARITY_LEVELS niveaux sur tous les familiers possédés de cette rareté.
        for (PetRarity r : PetRarity.values()) {
            // The claim key is built from the enum constant name. Renaming a constant makes an old
            // claim unrecognised, so that reward can be granted again. profile must not be null.
            String key = "rarity_" + r.name();
            if (profile.completionClaimed().contains(key)) continue;
            List<String> ids = petsOfRarity(r);
            // The empty check matters because allMatch on an empty list is true. A rarity with no
            // available pets never completes.
            if (!ids.isEmpty() && ids.stream().allMatch(profile::isOwned)) {
                profile.completionClaimed().add(key);
                grantLevels(profile, ids, RARITY_LEVELS);
                if (player != null)
                    Msg.toPlayer(player, "Collection {" + r.displayName() + "} complète ! {+" + RARITY_LEVELS
                            + " niveaux} sur tous tes familiers {" + r.displayName() + "}.");
                any = true;
            }
        }
        // Tous les shinies : +ALL_SHINY_LEVELS niveaux sur TOUS les familiers possédés.
        if (!profile.completionClaimed().contains("all_shiny")) {
            List<String> all = availablePets();
            boolean allShiny = !all.isEmpty() && all.stream().allMatch(id -> {
                PetProfile.OwnedPet o = profile.getOwned(id);
                return o != null && o.shinyUnlocked;
            });
            if (allShiny) {
                profile.completionClaimed().add("all_shiny");
                grantLevels(profile, new ArrayList<>(profile.owned().keySet()), ALL_SHINY_LEVELS);
                if (player != null)
                    Msg.toPlayer(player, "{TOUS les shinies} débloqués ! {+" + ALL_SHINY_LEVELS
                            + " niveaux} sur tous tes familiers !");
                any = true;
            }
        }
        if (any) {
            PetProfileStore.save(profile);
            if (player != null) {
                // Refresh and auto-evolve need a player; without one, rewards are still saved.
                PetManager.refreshAppearance(player, profile);
                ProgressionService.scheduleAutoEvolve(player);
            }
        }
    }

    private static void grantLevels(PetProfile profile, List<String> petIds, int levels) {
        for (String petId : petIds) {
            PetProfile.OwnedPet o = profile.getOwned(petId);
            if (o == null) continue;
            // Levels become XP measured from the current level. At level 10 with 5 levels, add =
            // xpForLevel(15) − xpForLevel(10). Zero or negative differences grant nothing.
            int add = PetProgression.xpForLevel(o.level + levels) - PetProgression.xpForLevel(o.level);
            if (add > 0) profile.grantXp(petId, add);
        }
    }

    private static List<String> petsOfRarity(PetRarity r) {
        List<String> ids = new ArrayList<>();
        for (PetDef d : PetCatalog.all()) if (d.available && d.rarityEnum() == r) ids.add(d.id);
        return ids;
    }

    private static List<String> availablePets() {
        List<String> ids = new ArrayList<>();
        for (PetDef d : PetCatalog.all()) if (d.available) ids.add(d.id);
        return ids;
    }
}
