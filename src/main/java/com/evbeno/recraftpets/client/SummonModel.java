/*
 * Builds each summon's geo, texture and animation paths in the recraftpets namespace from the
 * entity's model name.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.SummonEntity;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

/**
 * Modele GeckoLib des invocations : geo, texture et animation suivent le nom de modele de l'entite.
 */
public class SummonModel extends GeoModel<SummonEntity> {

    @Override
    public class_2960 getModelResource(SummonEntity e) {
        // A model name such as "x" gives geo/x.geo.json, textures/entity/x.png and
        // animations/x.animation.json, so all three assets must use that one name.
        return rl("geo/" + e.getModelName() + ".geo.json");
    }

    @Override
    public class_2960 getTextureResource(SummonEntity e) {
        return rl("textures/entity/" + e.getModelName() + ".png");
    }

    @Override
    public class_2960 getAnimationResource(SummonEntity e) {
        return rl("animations/" + e.getModelName() + ".animation.json");
    }

    private static class_2960 rl(String path) {
        return new class_2960("recraftpets", path);
    }
}
