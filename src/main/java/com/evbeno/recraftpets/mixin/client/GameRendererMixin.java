/*
 * Two hooks on class_757: the value returned by method_3196 is passed through EvolveScene.fov with
 * the frame's partial tick, and method_3172 is skipped from its start whenever
 * EvolveScene.hidesHand() is true.
 */
package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.fx.EvolveScene;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** La scene d'evolution tire l'objectif (FOV) et masque la main tant qu'elle tient la camera. */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void recraftpets$fov(class_4184 camera, float partialTick, boolean usedFovSetting,
                                 CallbackInfoReturnable<Double> cir) {
        // This runs on every call, whether or not a scene is playing, and its result always
        // replaces the vanilla value.
        cir.setReturnValue(EvolveScene.fov(cir.getReturnValue(), partialTick));
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void recraftpets$hand(class_4587 pose, class_4184 camera, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body, so no part of the hand is drawn that
        // frame; when false the method runs unchanged.
        if (EvolveScene.hidesHand()) {
            ci.cancel();
        }
    }
}
