package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.util.Msg;

import java.util.Set;

import net.minecraft.class_3222;

/**
 * Récompense : {@code Chroma} rejoint votre collection quand vous possédez <em>les cinq coloris</em>
 * du modpack sur vos familiers. L'octroi est idempotent et persisté.
 */
public final class ChromaReward {
    /** Id du familier {@code Chroma}. */
    public static final String CHROMA_ID = "chroma";

    /** Les cinq coloris « modpack ». */
    private static final Set<String> MODPACK_COLOURWAYS =
            Set.of("verdant", "glacier", "sunset", "molten", "sakura");

    private ChromaReward() {}

    /** {@code true} si chacun des cinq coloris est débloqué sur au moins un des familiers du profil. */
    public static boolean hasAllModpackColourways(PetProfile profile) {
        // A null profile counts as owning no colourway.
        if (profile == null) return false;
        int found = 0;
        // Returns at the first colourway found on no pet. found reaches the set size only when all
        // five were seen.
        for (String key : MODPACK_COLOURWAYS) {
            boolean owned = false;
            for (PetProfile.OwnedPet o : profile.owned().values()) {
                // Null pets and null variant sets are skipped instead of failing.
                if (o != null && o.variantsUnlocked != null && o.variantsUnlocked.contains(key)) {
                    owned = true;
                    break;
                }
            }
            if (!owned) return false;
            found++;
        }
        return found == MODPACK_COLOURWAYS.size();
    }

    /**
     * Octroie {@code Chroma} si les cinq coloris sont réunis et qu'il n'est pas déjà possédé.
     * Sauvegarde et annonce s'il y a octroi. Renvoie {@code true} si {@code Chroma} vient d'être donné.
     */
    public static boolean checkAndGrant(class_3222 player, PetProfile profile) {
        if (player == null || profile == null) return false;
        // Checked before the colour scan, so repeat calls on a profile that already has Chroma
        // never save or announce again.
        if (profile.isOwned(CHROMA_ID)) return false;
        if (!hasAllModpackColourways(profile)) return false;
        profile.addOwned(CHROMA_ID, false);
        // Saved before the message, so the announcement is sent only after the save call returns.
        PetProfileStore.save(profile);
        Msg.toPlayer(player, "{Chroma} rejoint votre collection : vous avez réuni les {cinq} coloris du modpack. "
                        + "Un cristal vivant, récompense des vrais collectionneurs.");
        return true;
    }
}
