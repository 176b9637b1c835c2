package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/** Mort d'une entité vivante (serveur) ; annulable : la mort n'a pas lieu. */
public final class LivingDeathEvent extends CancellableEvent {
    /**
     * Fixed at construction, so handlers can cancel the death but not change the entity or its
     * source.
     */
    private final class_1309 entity;
    private final class_1282 source;

    public LivingDeathEvent(class_1309 entity, class_1282 source) {
        this.entity = entity;
        this.source = source;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1282 getSource() {
        return source;
    }
}
