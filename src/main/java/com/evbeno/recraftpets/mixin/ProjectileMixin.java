/*
 * Posts ProjectileImpactEvent through ModHooks, carrying the projectile and its class_239 hit
 * result, at the head of class_1676.method_7488. Listeners decide whether that call proceeds.
 */
package com.evbeno.recraftpets.mixin;

import com.evbeno.recraftpets.platform.event.ModHooks;
import com.evbeno.recraftpets.platform.event.ProjectileImpactEvent;

import net.minecraft.class_1676;
import net.minecraft.class_239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires the projectile impact event (platform-neutral record via
 * {@link com.evbeno.recraftpets.platform.event.ModHooks}); a cancelled event
 * skips the hit.
 */
@Mixin(class_1676.class)
public abstract class ProjectileMixin {

    @Inject(method = "method_7488", at = @At("HEAD"), cancellable = true)
    private void recraftpets$impact(class_239 hit, CallbackInfo ci) {
        class_1676 self = (class_1676) (Object) this;
        // No event is posted when the level's field_9236 flag is set, and the original method runs
        // unchanged.
        if (self.method_37908().field_9236) return;
        if (ModHooks.PROJECTILE_IMPACT.post(new ProjectileImpactEvent(self, hit)).isCanceled()) {
            // Because the injection is at HEAD, cancelling returns before any of the method_7488
            // body runs.
            ci.cancel();
        }
    }
}
