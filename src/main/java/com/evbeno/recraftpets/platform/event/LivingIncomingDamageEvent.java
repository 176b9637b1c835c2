/*
 * A read-only record of the entity about to be hurt, the damage source and the amount. All fields
 * are final, so a handler cannot alter the hit, only cancel it through the inherited flag.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/** Dégât sur le point d'être subi (avant armure) ; annulable : le coup est ignoré. */
public final class LivingIncomingDamageEvent extends CancellableEvent {
    private final class_1309 entity;
    private final class_1282 source;
    private final float amount;

    public LivingIncomingDamageEvent(class_1309 entity, class_1282 source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1282 getSource() {
        return source;
    }

    /**
     * This is the amount given when the event was built.
     */
    public float getAmount() {
        return amount;
    }
}
