/*
 * Carries an entity and its proposed new target; the entity is fixed, but any listener may replace
 * the target, and later listeners on the same event see the replacement.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1309;

/** Changement de cible d'une entité vivante ; annulable, la nouvelle cible est modifiable. */
public final class LivingChangeTargetEvent extends CancellableEvent {
    private final class_1309 entity;
    private class_1309 target;

    public LivingChangeTargetEvent(class_1309 entity, class_1309 target) {
        this.entity = entity;
        this.target = target;
    }

    public class_1309 getEntity() {
        return entity;
    }

    public class_1309 getNewAboutToBeSetTarget() {
        return target;
    }

    public void setNewAboutToBeSetTarget(class_1309 target) {
        this.target = target;
    }
}
