package com.evbeno.recraftpets.mixin.client;

import com.evbeno.recraftpets.client.particle.EvbenoParticleRenderTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3999;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ajoute nos types de rendu de particules (translucide puis additif) a la fin de l'ordre de rendu,
 * une fois la table initialisee : ils passent apres tous les autres.
 */
@Mixin(class_702.class)
public abstract class ParticleEngineMixin {

    @Shadow @Final @Mutable
    private static List<class_3999> field_17820;

    /**
     * At the TAIL of the static initializer the vanilla list is already assigned, so it can be
     * copied.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void recraftpets$renderOrder(CallbackInfo ci) {
        List<class_3999> order = new ArrayList<>(field_17820);
        order.add(EvbenoParticleRenderTypes.TRANSLUCENT);
        order.add(EvbenoParticleRenderTypes.ADDITIVE);
        // Order counts, so translucent renders before additive. List.copyOf fails on a null
        // element.
        field_17820 = List.copyOf(order);
    }
}
