package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.config.ProgressionConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayList;

import net.minecraft.class_3222;
import net.minecraft.class_3738;
import net.minecraft.server.MinecraftServer;

/** Points d'entrée joueur pour nourrir, faire evoluer, et octroyer de l'XP. */
public final class ProgressionService {
    private ProgressionService() {
    }

    public static PetProfile.GrantResult grantXp(class_3222 player, String petId, int amount, boolean notify) {
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        return grantXp(player, profile, petId, amount, notify);
    }

    /**
     * Octroi d'XP sur un profil DÉJÀ chargé par l'appelant, puis sauvegarde du
     * profil.
     */
    public static PetProfile.GrantResult grantXp(class_3222 player, PetProfile profile, String petId, int amount,
                                                 boolean notify) {
        PetProfile.GrantResult r = profile.grantXp(petId, amount);
        // A null result means nothing was granted: no repaint, no save, no evolution.
        if (r == null) return null;
        // seul le pet équipé voit son apparence rafraîchie
        if (petId.equals(profile.getEquipped())) {
            PetManager.refreshAppearance(player, profile);
        }
        PetProfileStore.save(profile);
        if (r.newStageUnlocked) {
            // The evolution is queued rather than run here, so callers such as feed finish healing
            // and quest progress before the pet evolves.
            scheduleAutoEvolve(player);
        }
        return r;
    }

    /**
     * Programme l'enchaînement automatique des évolutions via la file de tâches
     * du serveur.
     */
    public static void scheduleAutoEvolve(class_3222 player) {
        MinecraftServer server = player.method_5682();
        // Without a server nothing is queued; the unlocked stage waits for another trigger.
        if (server == null) return;
        server.method_18858(new class_3738(server.method_3780(), () -> autoEvolveAll(player)));
    }

    /** Évolue en chaîne TOUS les pets éligibles du joueur. Sans effet si rien
     *  n'est éligible. */
    public static void autoEvolveAll(class_3222 player) {
        if (player.method_14239()) return;                      // joueur déconnecté
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        // Iterates over a snapshot of the owned ids while evolve loads and saves the profile.
        for (String petId : new ArrayList<>(profile.owned().keySet())) {
            // At most 8 stages per pet per call; the loop stops as soon as a pet can no longer
            // evolve or evolve returns false.
            for (int guard = 0; guard < 8 && profile.canEvolve(petId) && evolve(player, petId); guard++) {
                // enchaîne les paliers ; la garde borne le nombre d'évolutions
            }
        }
    }

    /**
     * Donne une friandise à UN pet précis : consomme la friandise, applique son
     * XP et soigne le compagnon invoqué (cf. {@link #healDeployedCompanion}).
     *
     * <p>Renvoie {@code false} si rien n'est fait (pet non possédé, aliment sans
     * XP selon {@link ProgressionConfig#treatXp}, ou plus de stock).
     */
    public static boolean feed(class_3222 player, String petId, String treatId) {
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        // Ownership and XP value are checked before consuming, so a treat is only spent when it
        // can yield XP.
        if (!profile.isOwned(petId)) return false;
        int xp = ProgressionConfig.get().treatXp(treatId);
        if (xp <= 0) return false;                  // pas de friandise = pas de gain
        if (!profile.consumeTreat(treatId)) return false; // plus de stock : rien à manger
        // The grant's result is not checked; the treat is already consumed at this point.
        grantXp(player, profile, petId, xp, true);
        healDeployedCompanion(player, petId, treatId);
        DailyService.progress(player, "feed", 1);   // quête quotidienne "Nourri"
        return true;
    }

    /**
     * Soigne et anime le compagnon invoqué s'il s'agit du pet nourri.
     */
    private static void healDeployedCompanion(class_3222 player, String petId, String treatId) {
        CompanionEntity comp = CompanionManager.active(player.method_5667());
        if (comp == null || !comp.method_5805() || !petId.equals(comp.getPetId())) {
            return;                                 // pet non invoqué : rien à soigner
        }
        float heal = ProgressionConfig.get().treatHeal(treatId); // variable selon la friandise
        // Heals only a positive amount on a companion below max health; the eat animation below
        // plays either way.
        if (heal > 0f && comp.method_6032() < comp.method_6063()) {
            comp.method_6025(heal);
            Msg.toPlayer(player, "{" + displayName(petId) + "} soigné ({" + treatId + "}).");
        }
        comp.playEat();
    }

    /** Évolue un pet si possible. Renvoie true si l'étape est franchie. */
    public static boolean evolve(class_3222 player, String petId) {
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        if (!profile.evolve(petId)) return false;
        // Saved before EvolveFx starts, which reads the new stage back from the profile.
        PetProfileStore.save(profile);
        Msg.toPlayer(player, "{" + displayName(petId) + "} a évolué !");
        EvolveFx.start(player, petId);
        DailyService.progress(player, "evolve", 1);  // quête quotidienne "Évolué"
        return true;
    }

    public static String displayName(String petId) {
        PetDef def = PetCatalog.get(petId);
        return def != null ? def.displayName() : petId;
    }

}
