/*
 * Pairs a projectile with its hit result in final fields; listeners can only read them or cancel,
 * which stops later listeners on a ModHooks bus.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1676;
import net.minecraft.class_239;

/** Impact de projectile ; annulable. */
public final class ProjectileImpactEvent extends CancellableEvent {
    private final class_1676 projectile;
    private final class_239 hit;

    public ProjectileImpactEvent(class_1676 projectile, class_239 hit) {
        this.projectile = projectile;
        this.hit = hit;
    }

    public class_1676 getProjectile() {
        return projectile;
    }

    public class_239 getRayTraceResult() {
        return hit;
    }
}
