package com.evbeno.recraftpets.event;

import com.mojang.brigadier.CommandDispatcher;
import com.evbeno.recraftpets.command.PetCommand;
import com.evbeno.recraftpets.command.PetDebugCommand;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.platform.event.LivingChangeTargetEvent;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.ServerStoppingEvent;
import com.evbeno.recraftpets.progression.DailyService;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Server-side event handlers: command registration, companion aggro and damage
 * redirection, companion kill progress and shutdown cleanup.
 */
public class ModEvents {

    public static void onRegisterCommands(CommandDispatcher<class_2168> dispatcher) {
        PetCommand.register(dispatcher);
        PetDebugCommand.register(dispatcher);
    }

    /**
     * Mobs that target a player riding a companion target the companion instead.
     */
    public static void onSetTarget(LivingChangeTargetEvent event) {
        // Only a change to a class_1657 target is redirected. A null new target fails the
        // instanceof and passes through untouched.
        if (!(event.getNewAboutToBeSetTarget() instanceof class_1657 p)) return;
        // If method_5854() is not a CompanionEntity, the mob keeps the player as its target.
        if (!(p.method_5854() instanceof CompanionEntity comp)) return;
        // Only redirect mobs
        if (!(event.getEntity() instanceof class_1308)) return;
        // The mob's new target becomes the companion itself, so the player is never set as its
        // target.
        event.setNewAboutToBeSetTarget(comp);
    }

    /**
     * A player riding a living companion takes no damage from other entities;
     * the companion takes it instead.
     */
    public static void onHurt(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof class_1657 p)) return;
        if (!(p.method_5854() instanceof CompanionEntity comp)) return;
        // A companion for which method_5805() is false does not absorb anything; the player takes
        // the full damage.
        if (!comp.method_5805()) return;

        class_1282 src = event.getSource();
        // Sources where method_48790() is true, or with no method_5529() entity, stay on the
        // player unchanged.
        if (src.method_48790() || src.method_5529() == null) return;
        // Damage caused by the companion itself or by the player stays on the player and is not
        // passed to the companion.
        if (src.method_5529() == comp || src.method_5529() == p) return;
        // The current amount is read before it is zeroed, so the companion receives exactly what
        // the player would have taken.
        float taken = event.getNewDamage();
        event.setNewDamage(0);
        comp.method_5643(src, taken); // the companion takes the damage instead
    }

    /**
     * Counts a kill by a companion towards its owner's daily "fight" progress.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        class_1282 source = event.getSource();
        if (!(source.method_5529() instanceof CompanionEntity comp)) return;
        // With no server the owner cannot be looked up, so the kill is not counted.
        if (comp.method_5682() == null) return;
        UUID ownerUuid = comp.method_6139();
        if (ownerUuid == null) return;
        class_3222 p = comp.method_5682().method_3760().method_14602(ownerUuid);
        // If the owner is not in the player list, the kill is dropped, not saved for later.
        if (p == null) return;
        DailyService.progress(p, "fight", 1);
    }

    /**
     * Flushes every loaded profile to disk when the server stops, then clears
     * the store cache and entity tracking.
     */
    public static void onServerStopping(ServerStoppingEvent event) {
        // Saving runs before clearCache so the loaded profiles are still there to be written.
        PetProfileStore.saveAll();
        PetProfileStore.clearCache();
        PetManager.clear();
        CompanionManager.clear();
    }

    private ModEvents() {}
}
