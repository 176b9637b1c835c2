/*
 * Connects class_1309 methods to ModHooks: each handler builds an event, posts it and applies the
 * result, and does nothing when the level's field_9236 flag is set. Drops use a window around
 * method_16080: beginDrops creates a list at its head, EntityMixin fills that list while it runs,
 * and endDrops posts LivingDropsEvent at its return, then adds the items to the level.
 */
package com.evbeno.recraftpets.mixin;

import com.evbeno.recraftpets.platform.DropCapture;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingDropsEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;
import com.evbeno.recraftpets.platform.event.ModHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires the damage / death / fall / drops events (platform-neutral records
 * dispatched via {@link com.evbeno.recraftpets.platform.event.ModHooks}), and
 * captures the items dropped by {@code dropAllDeathLoot} so listeners can
 * inspect or cancel them.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin implements DropCapture {

    /**
     * Non-null only between beginDrops and endDrops; EntityMixin reads it through
     * recraftpets$capturedDrops to decide whether to capture.
     */
    @Unique
    private List<class_1542> recraftpets$drops;

    @ModifyVariable(method = "method_6074", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float recraftpets$damage(float amount, class_1282 source, float original) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().field_9236) return amount;
        // The first float argument is replaced by the event's new damage, so a listener that sets
        // it to 0 makes the rest of method_6074 work with 0 instead of, say, 6.
        return ModHooks.DAMAGE.post(new LivingDamageEvent.Pre(self, source, amount)).getNewDamage();
    }

    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void recraftpets$die(class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().field_9236) return;
        // A cancelled death event skips the whole method_6078 body.
        if (ModHooks.DEATH.post(new LivingDeathEvent(self, source)).isCanceled()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_5747", at = @At("HEAD"), cancellable = true)
    private void recraftpets$fall(float distance, float multiplier, class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_37908().field_9236) return;
        if (ModHooks.FALL.post(new LivingFallEvent(self, distance, multiplier)).isCanceled()) {
            // Setting false as the return value also cancels the original method_5747 body.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_16080", at = @At("HEAD"))
    private void recraftpets$beginDrops(class_1282 source, CallbackInfo ci) {
        if (((class_1309) (Object) this).method_37908().field_9236) return;
        // Each call starts an empty list, so items from an earlier drop pass are not carried over.
        recraftpets$drops = new ArrayList<>();
    }

    @Inject(method = "method_16080", at = @At("RETURN"))
    private void recraftpets$endDrops(class_1282 source, CallbackInfo ci) {
        List<class_1542> drops = recraftpets$drops;
        // Cleared before posting, so a method_5699 call made during the event is not put into a
        // list that is no longer read.
        recraftpets$drops = null;
        // Null when beginDrops returned early for a field_9236 level, so nothing was captured.
        if (drops == null) return;

        class_1309 self = (class_1309) (Object) this;
        // Cancelling discards every captured item, since none has been added to the level yet;
        // otherwise the loop spawns whatever the list holds after posting.
        if (ModHooks.DROPS.post(new LivingDropsEvent(self, source, drops)).isCanceled()) return;

        // Spawn whatever survived the event into the world.
        for (class_1542 item : drops) self.method_37908().method_8649(item);
    }

    @Override
    public List<class_1542> recraftpets$capturedDrops() { return recraftpets$drops; }
}
