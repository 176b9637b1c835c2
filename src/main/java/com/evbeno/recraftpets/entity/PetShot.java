/*
 * Replaces the impact of thrown item projectiles fired by a CompanionEntity on a server level,
 * choosing one of two effects by comparing the projectile's item stack with two fixed items. Both
 * effects cancel the event, so vanilla impact handling never runs for them. A shared hostile
 * filter decides who takes damage, and the burst radius scales with the companion's spore bonus.
 */
package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.platform.event.ProjectileImpactEvent;
import com.evbeno.recraftpets.world.TempBlocks;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1680;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * Impact handling for the two special companion shots. SLIME: a direct hit
 * damages and slows a hostile, other hits sometimes leave a splash effect.
 * MUSHROOM: damages hostiles in a radius and, on open terrain, places a
 * temporary mushroom and opens a spore cloud.
 */
public final class PetShot {

    private static final float SLIME_DAMAGE = 2F;
    private static final int SLIME_SLOW_TICKS = 30;
    private static final float MUSHROOM_DAMAGE = 7F;
    /** Base radius of the mushroom burst. */
    private static final double SPORE_RADIUS = 3.5D;
    /**
     * The burst radius is the base plus the companion's bonus; a bonus of 1.5 gives 5.0 blocks.
     */
    private static double radiusFor(CompanionEntity pet) {
        return SPORE_RADIUS + pet.sporeBonus();
    }

    /**
     * Any check that fails returns without touching the event, and a stack matching neither item
     * also leaves it uncanceled.
     */
    public static void onImpact(ProjectileImpactEvent e) {
        if (!(e.getProjectile() instanceof class_1680 egg)) {
            return;
        }
        if (!(egg.method_37908() instanceof class_3218 sl)) {
            return;
        }
        if (!(egg.method_24921() instanceof CompanionEntity pet)) {
            return;
        }
        if (egg.method_7495().method_31574(class_1802.field_8777)) {
            onSlime(sl, pet, e);
        } else if (egg.method_7495().method_31574(class_1802.field_17517)) {
            onMushroom(sl, pet, egg, e);
        }
    }

    private static void onSlime(class_3218 sl, CompanionEntity pet, ProjectileImpactEvent e) {
        // The projectile is discarded right away, so a non-living or non-hostile entity that is
        // hit simply receives nothing.
        e.setCanceled(true);
        e.getProjectile().method_31472();
        if (e.getRayTraceResult() instanceof class_3966 ehr) {
            if (!(ehr.method_17782() instanceof class_1309 living)) {
                return;
            }
            if (!hostile(pet, living)) {
                return;
            }
            living.method_5643(sl.method_48963().method_48800(e.getProjectile(), pet), SLIME_DAMAGE);
            living.method_6092(new class_1293(class_1294.field_5909, SLIME_SLOW_TICKS, 1, false, true));
            FxPacket.play(sl, "mochi_glob_hit", e.getRayTraceResult().method_17784(), e.getProjectile().method_18798(), 0, 1.0);
        } else if (sl.field_9229.method_43048(3) == 0) {
            // one in three non-entity hits shows a smaller splash
            FxPacket.play(sl, "mochi_glob_hit", e.getRayTraceResult().method_17784(), e.getProjectile().method_18798(), 0, 0.7);
        }
    }

    private static void onMushroom(class_3218 sl, CompanionEntity pet, class_1680 egg, ProjectileImpactEvent e) {
        e.setCanceled(true);
        class_243 at = e.getRayTraceResult().method_17784();
        // On a block hit, place a temporary mushroom against the struck face and
        // open a spore cloud centered on it.
        if (e.getRayTraceResult() instanceof class_3965 bhr) {
            // Offsetting by the struck face targets the adjacent space; only when that state
            // passes method_45474 does the temporary block go down for 200 ticks and the burst
            // center move to that block's middle.
            class_2338 pos = bhr.method_17777().method_10093(bhr.method_17780());
            if (sl.method_8320(pos).method_45474()) {
                TempBlocks.place(sl, pos,
                        class_2246.field_10559.method_9564(), 200, false);
                at = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
                SporeCloud.open(sl, at, radiusFor(pet), pet);
            }
        }
        // Computed here as well so that entity hits and blocked placements still share the radius.
        double radius = radiusFor(pet);
        // direct burst damage over the radius
        for (class_1309 living : sl.method_18467(class_1309.class,
                new class_238(at, at).method_1014(radius))) {
            // The box query returns a cube, and the squared-distance test trims it to a sphere; at
            // radius 3.5 the limit is 12.25.
            if (living.method_5707(at) <= radius * radius && hostile(pet, living)) {
                living.method_5643(sl.method_48963().method_48800(egg, pet), MUSHROOM_DAMAGE);
            }
        }
        // The scale is relative to the base radius: no bonus gives 1.0, and a bonus of 1.75 gives
        // 1.5.
        FxPacket.play(sl, "champi_burst", at, null, 0, radius / SPORE_RADIUS);
        sl.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_21905, class_3419.field_15248, 1, 0.8F);
        // The egg is discarded last so that it can still serve as the damage source above.
        egg.method_31472();
    }

    /**
     * Excludes the companion itself, every player, and the entity whose UUID equals the
     * companion's method_6139 value.
     */
    private static boolean hostile(CompanionEntity pet, class_1309 m) {
        if (m == pet) {
            return false;
        }
        if (m instanceof class_1657) {
            return false;
        }
        return !m.method_5667().equals(pet.method_6139());
    }

    private PetShot() {
    }
}
