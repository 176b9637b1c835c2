/*
 * Runs at the end of method_19321 and layers two optional adjustments onto class_4184: first the
 * five-value placement from EvolveScene.shot, then the two rotation deltas from
 * CameraShake.offset. Either adjustment is skipped when its source returns null. The shake is read
 * after the shot so that it adds to the scene's orientation instead of being overwritten by it.
 */
package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.fx.CameraShake;
import com.evbeno.recraftpets.client.fx.EvolveScene;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow private boolean field_18719;

    @Shadow protected abstract void method_19325(float yRot, float xRot);
    @Shadow public abstract float method_19330();
    @Shadow public abstract float method_19329();
    @Shadow protected abstract void method_19327(double forwards, double up, double right);
    @Shadow public abstract class_243 method_19326();

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void recraftpets$shake(class_1922 level, class_1297 entity, boolean detached, boolean mirrored,
                                   float partialTick, CallbackInfo ci) {
        // La scene d'evolution place d'abord la camera ; le tremblement s'ajoute ensuite a
        // l'orientation obtenue.
        float[] shot = EvolveScene.shot(method_19326(), method_19330(), method_19329(), partialTick);
        if (shot != null) {
            // The first three values go to method_19327 as forwards, up and right, before the
            // rotation from shot[3] and shot[4] is set.
            method_19327(shot[0], shot[1], shot[2]);
            method_19325(shot[3], shot[4]);
            this.field_18719 = true;
        }

        float[] offset = CameraShake.offset(partialTick);
        if (offset != null) {
            // The deltas add to the rotation as it stands after the shot: with 90 and 10 and an
            // offset of {1.5, -0.5}, the result is 91.5 and 9.5.
            method_19325(method_19330() + offset[0], method_19329() + offset[1]);
        }
    }
}
