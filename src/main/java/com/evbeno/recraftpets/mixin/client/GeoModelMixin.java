package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.fx.PetrifyClient;

import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Fige l'animation GeckoLib d'une entite petrifiee : avant le traitement des animations, le tick
 * de l'etat est remplace par le tick fige fourni par PetrifyClient, moins le partialTick courant.
 */
@Mixin(value = GeoModel.class, remap = false)
public abstract class GeoModelMixin {

    /**
     * With require = 0, the game still loads if handleAnimations is not found; the freeze then
     * simply never happens.
     */
    @Inject(method = "handleAnimations", at = @At("HEAD"), require = 0)
    private void recraftpets$freezeStatue(GeoAnimatable animatable, long instanceId, AnimationState<?> state,
                                          CallbackInfo ci) {
        // Animatables that are not living entities are never frozen here.
        if (!(animatable instanceof class_1309 living)) return;

        double tick = PetrifyClient.frozenTick(living);
        if (Double.isNaN(tick)) return; // libre pour Geckolib
        // A frozen tick of 120.0 and a partialTick of 0.25 give the state 119.75.
        state.setData(DataTickets.TICK, tick - class_310.method_1551().method_1488());
    }
}
