/*
 * Carries the falling entity and its fall distance as read-only values; a handler can respond only
 * by cancelling, through the flag inherited from CancellableEvent.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1309;

/** Chute d'une entité vivante ; annulable : aucun dégât de chute. */
public final class LivingFallEvent extends CancellableEvent {
    private final class_1309 entity;
    private final float distance;

    public LivingFallEvent(class_1309 entity, float distance, float damageMultiplier) {
        this.entity = entity;
        this.distance = distance;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public float getDistance() {
        return distance;
    }
}
