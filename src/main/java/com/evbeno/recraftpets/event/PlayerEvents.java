package com.evbeno.recraftpets.event;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.progression.ChromaReward;
import com.evbeno.recraftpets.progression.ProgressionService;
import com.evbeno.recraftpets.progression.ProgressionTicker;
import com.evbeno.recraftpets.talent.TalentEngine;
import com.evbeno.recraftpets.talent.TalentEvents;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Login / respawn / dimension-change handler that resurfaces the player's
 * pet or deployed companion from their profile, and cleans up on logout.
 */
public class PlayerEvents {

    public static void onLogin(class_3222 p) {
        respawnPet(p);
        // Auto-evolve is scheduled only on login, not on respawn or dimension change.
        ProgressionService.scheduleAutoEvolve(p);
    }

    public static void onRespawn(class_3222 p) {
        respawnPet(p);
    }

    public static void onChangeDimension(class_3222 p) {
        respawnPet(p);
    }

    public static void onLogout(class_3222 p) {
        // Remove any pet/companion entities from the level — on reconnect the
        // profile re-spawns them fresh (see respawnPet below).
        PetManager.removePetsOf(p.method_5667());
        // Both the pet and the companion are removed, whichever one the profile has out.
        CompanionManager.removeCompanionOf(p.method_5667());

        PetProfileStore.unload(p.method_5667());
        ProgressionTicker.forget(p.method_5667());
        // Talent attribute modifiers live on the player for the session only.
        TalentEngine.clearAttrs(p);
        TalentEngine.forget(p.method_5667());
        TalentEvents.forget(p.method_5667());
    }

    /** Loads the player's profile, grants pending chroma rewards and schedules a re-spawn. */
    private static void respawnPet(class_3222 p) {
        MinecraftServer server = p.method_5682();
        // With no server nothing is loaded, granted or spawned.
        if (server == null) return;
        PetProfile profile = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        // Chroma rewards are checked on every login, respawn and dimension change, before the
        // deferred spawn runs.
        ChromaReward.checkAndGrant(p, profile);
        // The spawn runs as a later server task. By then the player may be dead or method_14239()
        // may be true, so both are checked again.
        server.execute(() -> {
            if (!p.method_5805() || p.method_14239()) return;
            // A deployed profile gets only the companion, otherwise only the pet, never both.
            if (profile.isDeployed()) {
                CompanionManager.deployFor(p, profile);
            } else {
                PetManager.spawnPetFor(p, profile);
            }
        });
    }

    private PlayerEvents() {}
}
