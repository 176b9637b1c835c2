/*
 * Keeps a server-side list of evolution ceremonies and advances them on each server tick. start
 * handles a pet that has no matching entity out in the world by repainting it at once. Otherwise
 * it closes the player's running ceremony and queues a new one. It then broadcasts a single packet
 * carrying the previous and new stage, a rarity tint and a position. onServerTick ages each
 * ceremony and calls swap once, at tick FLASH or sooner. swap repaints the appearance only while
 * the evolved pet is still the equipped one.
 */
package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.network.EvolvePacket;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * File d'attente serveur des cérémonies d'évolution, synchronisée sur le tick.
 *
 * <p>On ne touche à l'apparence du pet QU'AU swap (tick {@link #FLASH}).
 */
public final class EvolveFx {
    /**
     * A ceremony is removed once its age exceeds 100, so it lives for 101 processed ticks.
     */
    public static final int TOTAL = 100;
    /**
     * Age starts at 0 and the check runs before the increment, so the swap happens on the 71st
     * processed tick.
     */
    public static final int FLASH = 70; // swap à ce tick

    /**
     * Holds at most one ceremony per player, because start removes that player's earlier entry
     * before adding a new one.
     */
    private static final List<Scene> ACTIVE = new ArrayList<>();

    private EvolveFx() {
    }

    private static final class Scene {
        final UUID player;
        final String petId;
        int age;
        boolean swapped;

        Scene(UUID player, String petId) {
            this.player = player;
            this.petId = petId;
        }
    }

    public static void start(class_3222 player, String petId) {
        if (!inWorld(player, petId)) {
            // Pet absent : pas de cérémonie, on repeint directement l'apparence.
            PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
            if (petId.equals(profile.getEquipped())) {
                PetManager.refreshAppearance(player, profile);
            }
            return;
        }
        // The replaced ceremony gets its pending swap now, because once it leaves the list it
        // would never reach FLASH.
        ACTIVE.removeIf(s -> {
            if (!s.player.equals(player.method_5667())) return false;
            // une cérémonie déjà en cours pour ce joueur est close : son swap
            // est appliqué s'il n'a pas encore eu lieu
            if (!s.swapped) swap(player, s);
            return true;
        });
        ACTIVE.add(new Scene(player.method_5667(), petId));

        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        PetProfile.OwnedPet o = profile.getOwned(petId);
        // A pet missing from the profile is treated as stage 1, and the previous stage is clamped
        // at 0. For example, stage 3 is sent as 2 to 3, and stage 1 as 0 to 1.
        int newStage = o != null ? o.stage : 1;
        class_243 at = anchor(player);
        // un unique paquet porte from/to
        EvolvePacket.broadcast(player.method_51469(), new EvolvePacket(
                player.method_5667(), petId, Math.max(0, newStage - 1), newStage, tintOf(petId),
                at.field_1352, at.field_1351, at.field_1350));
    }

    /** Avance chaque cérémonie d'un tick : swap au flash, fin après {@link #TOTAL} ticks. */
    public static void onServerTick(ServerTickEvent.Post e) {
        if (ACTIVE.isEmpty()) return;
        Iterator<Scene> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Scene s = it.next();
            class_3222 p = e.getServer().method_3760().method_14602(s.player);
            // When the UUID no longer resolves to a connected player, the ceremony is dropped
            // without a swap.
            if (p == null) {
                it.remove();
                continue;
            }
            // The swap is brought forward when method_5805 is false for the player, so the repaint
            // is not left waiting until FLASH.
            if (!s.swapped && (s.age >= FLASH || !p.method_5805())) {
                swap(p, s);
            }
            s.age++;
            // Removal also happens right after the swap when method_5805 is false, instead of
            // running out the full 100 ticks.
            if (s.age > TOTAL || (s.swapped && !p.method_5805())) {
                it.remove();
            }
        }
    }

    /** Repeint l'apparence du pet (son nouveau palier visuel) au moment voulu. */
    private static void swap(class_3222 p, Scene s) {
        s.swapped = true;
        PetProfile profile = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
        if (s.petId.equals(profile.getEquipped())) {
            PetManager.refreshAppearance(p, profile);
        }
    }

    /**
     * The packet is anchored at the live companion first, then the live pet, and otherwise at the
     * player.
     */
    private static class_243 anchor(class_3222 p) {
        CompanionEntity comp = CompanionManager.active(p.method_5667());
        if (comp != null && comp.method_5805()) return comp.method_19538();
        PetEntity pet = PetManager.petOf(p.method_5667());
        if (pet != null && pet.method_5805()) return pet.method_19538();
        return p.method_19538();
    }

    /**
     * Returns true only when a live companion or pet carries exactly this petId.
     */
    private static boolean inWorld(class_3222 p, String petId) {
        CompanionEntity comp = CompanionManager.active(p.method_5667());
        if (comp != null && comp.method_5805() && petId.equals(comp.getPetId())) return true;
        PetEntity pet = PetManager.petOf(p.method_5667());
        return pet != null && pet.method_5805() && petId.equals(pet.getPetId());
    }

    private static int tintOf(String petId) {
        PetDef d = PetCatalog.get(petId);
        // A pet missing from the catalog gets a white tint.
        if (d == null) return 0xFFFFFF;
        return switch (d.rarityEnum()) {
            case COMMUN -> 0xE8E8E8;
            case RARE -> 0x7CE0FF;
            case EPIQUE -> 0xD79CFF;
            case LEGENDAIRE -> 0xFFD46B;
            case MYTHIQUE -> 0xFF6B6B;
        };
    }
}
