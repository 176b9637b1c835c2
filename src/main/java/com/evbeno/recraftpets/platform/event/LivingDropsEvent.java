/*
 * Bundles a living entity, a damage source and a collection of item entities for listeners, which
 * may also cancel the event.
 */
package com.evbeno.recraftpets.platform.event;

import java.util.Collection;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;

/** Drops d'une entité vivante, exposés en collection ; annulable. */
public final class LivingDropsEvent extends CancellableEvent {
    private final class_1309 entity;
    private final class_1282 source;
    private final Collection<class_1542> drops;

    public LivingDropsEvent(class_1309 entity, class_1282 source, Collection<class_1542> drops) {
        this.entity = entity;
        this.source = source;
        // The collection reference is stored without copying, so listeners that add or remove
        // elements change the caller's own collection.
        this.drops = drops;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1282 getSource() {
        return source;
    }

    public Collection<class_1542> getDrops() {
        return drops;
    }
}
