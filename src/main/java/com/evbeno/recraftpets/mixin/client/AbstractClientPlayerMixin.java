/*
 * Replaces the value returned by class_742.method_3118 with ClientInputHandler.fovModifier, given
 * the player and the vanilla result, so the mount's FOV effect is layered on the game's own.
 */
package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.ClientInputHandler;

import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Le FOV en monture (dash, elan du plongeon) : voir {@link ClientInputHandler#fovModifier}. */
@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {

    @Inject(method = "method_3118", at = @At("RETURN"), cancellable = true)
    private void recraftpets$fov(CallbackInfoReturnable<Float> cir) {
        // cancellable = true is what allows setReturnValue at RETURN, and the vanilla value is
        // passed in so the modifier works from it.
        cir.setReturnValue(ClientInputHandler.fovModifier((class_742) (Object) this, cir.getReturnValue()));
    }
}
