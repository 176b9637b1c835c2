package com.evbeno.recraftpets.mixin;

import com.evbeno.recraftpets.entity.Petrify;
import com.evbeno.recraftpets.platform.event.LivingChangeTargetEvent;
import com.evbeno.recraftpets.platform.event.ModHooks;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires the retarget event (platform-neutral record via
 * {@link com.evbeno.recraftpets.platform.event.ModHooks}) and freezes
 * petrified mobs.
 */
@Mixin(class_1308.class)
public abstract class MobMixin {

    /**
     * The value returned here replaces method_5980's argument, so the event decides the target
     * actually set.
     */
    @ModifyVariable(method = "method_5980", at = @At("HEAD"), argsOnly = true)
    private class_1309 recraftpets$target(class_1309 newTarget) {
        class_1308 self = (class_1308) (Object) this;
        // When field_9236 is set, no event is posted and the target is kept as given.
        if (self.method_37908().field_9236) return newTarget;
        // On cancel the method still runs, but with the current target from method_5968().
        LivingChangeTargetEvent e = ModHooks.CHANGE_TARGET.post(new LivingChangeTargetEvent(self, newTarget));
        // A cancelled event keeps the current target.
        return e.isCanceled() ? self.method_5968() : e.getNewAboutToBeSetTarget();
    }

    /**
     * A petrified mob can't run its AI: cancelling the server AI step stops
     * every goal (no targeting, no pathfinding).
     */
    @Inject(method = "method_6023", at = @At("HEAD"), cancellable = true)
    private void recraftpets$stone(CallbackInfo ci) {
        // Checked on every call. Cancelling at HEAD skips the whole method while the mob is
        // frozen.
        if (Petrify.frozen((class_1308) (Object) this)) ci.cancel();
    }
}
