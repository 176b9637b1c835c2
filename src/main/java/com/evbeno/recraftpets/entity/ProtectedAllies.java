/*
 * Event handlers that cancel incoming damage when one side carries the "recraftpets:ally" tag and
 * the other is a player, CompanionEntity or PetEntity. They also cancel a tagged entity's switch
 * of target onto one of those. Both act only through setCanceled on the event they receive.
 */
package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.platform.event.LivingChangeTargetEvent;
import com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Creatures tagged as allies neither damage nor target players or this mod's companions and
 * pets, and take no damage from them.
 */
public final class ProtectedAllies {
    /**
     * A null entity is never an ally; otherwise the tag set is checked for this exact string.
     */
    public static boolean isAlly(class_1297 e) {
        return e != null && e.method_5752().contains("recraftpets:ally");
    }

    private static boolean friendly(class_1297 e) {
        return e instanceof class_1657 || e instanceof CompanionEntity || e instanceof PetEntity;
    }

    public static void onAttack(LivingIncomingDamageEvent e) {
        class_1309 victim = e.getEntity();
        class_1297 attacker = e.getSource().method_5529();
        // Damage with no attacking entity is left alone, so only entity-caused hits are filtered.
        if (attacker == null) return;
        // && binds tighter than ||, so this reads as (ally victim, friendly attacker) or (ally
        // attacker, friendly victim).
        if (isAlly(victim) && friendly(attacker) || isAlly(attacker) && friendly(victim)) {
            e.setCanceled(true);
        }
    }

    public static void onTarget(LivingChangeTargetEvent e) {
        // A null new target makes friendly false, so clearing a target is never blocked.
        if (isAlly(e.getEntity()) && friendly(e.getNewAboutToBeSetTarget())) {
            e.setCanceled(true);
        }
    }

    private ProtectedAllies() {}
}
