/*
 * Hooks the start and the normal return of class_922.method_4054. PetrifyClient sees every living
 * entity, while SeatRender sees only players, and both get the same pose stack the renderer draws
 * with.
 */
package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.SeatRender;
import com.evbeno.recraftpets.client.fx.PetrifyClient;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Autour du rendu d'une entite vivante : la pose figee d'une statue (petrification), puis la pose
 * du cavalier sur sa selle ; au retour, dans l'ordre inverse.
 */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    @Inject(method = "method_4054", at = @At("HEAD"))
    private void recraftpets$pre(class_1309 entity, float yaw, float partialTick, class_4587 pose,
                                 class_4597 buffers, int light, CallbackInfo ci) {
        // Petrify runs first here and last in post, so the seat adjustment is nested inside it;
        // swapping the calls would unwind them in a different nesting.
        PetrifyClient.pre(entity);
        if (entity instanceof class_1657 player) {
            SeatRender.onPre(player, pose);
        }
    }

    @Inject(method = "method_4054", at = @At("RETURN"))
    private void recraftpets$post(class_1309 entity, float yaw, float partialTick, class_4587 pose,
                                  class_4597 buffers, int light, CallbackInfo ci) {
        // The same instanceof test as in pre keeps onPre and onPost paired for the same entities;
        // a RETURN hook runs only when the method returns normally.
        if (entity instanceof class_1657 player) {
            SeatRender.onPost(player, pose);
        }
        PetrifyClient.post(entity);
    }
}
