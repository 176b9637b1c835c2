/*
 * Only entities that implement DropCapture are affected, and in this document that is class_1309
 * through LivingEntityMixin. Its list is non-null only while method_16080 runs, so outside that
 * window this injection returns early and the original method runs.
 */
package com.evbeno.recraftpets.mixin;

import com.evbeno.recraftpets.platform.DropCapture;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a {@link DropCapture} list is active, redirects {@code spawnAtLocation}
 * into that list instead of the world so {@link LivingEntityMixin} can collect drops.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin {

    @Inject(method = "method_5699(Lnet/minecraft/class_1799;F)Lnet/minecraft/class_1542;",
            at = @At("HEAD"), cancellable = true)
    private void recraftpets$capture(class_1799 stack, float yOffset,
                                     CallbackInfoReturnable<class_1542> cir) {
        if (!(this instanceof DropCapture capture)) return;
        List<class_1542> drops = capture.recraftpets$capturedDrops();
        // A null list means no capture is in progress, so the original method proceeds as usual.
        if (drops == null) return;

        class_1297 self = (class_1297) (Object) this;
        // Empty stacks, and levels with field_9236 set, get a null result with no entity created,
        // and the original method is still skipped.
        if (stack.method_7960() || self.method_37908().field_9236) {
            cir.setReturnValue(null);
            return;
        }
        // The item is built and recorded but not added to the level; endDrops spawns it later if
        // the drops event allows.
        class_1542 item = new class_1542(self.method_37908(), self.method_23317(), self.method_23318() + yOffset, self.method_23321(), stack);
        item.method_6988();
        drops.add(item);
        // Setting a return value cancels the original, so the stack is not spawned a second time.
        cir.setReturnValue(item);
    }
}
