package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Champignon — nuage de spores AoE. Despawne naturellement après
 * {@link #TICKS}. Inflige des dégâts et du poison I aux ennemis
 * ({@link ProtectedAllies} protège alliés/pets amicaux) et applique
 * Regen I aux alliés.
 */
public final class SporeCloud {

    /** Durée de vie du nuage : 10 s. */
    public static final int TICKS = 200;
    private static final int PERIOD = 10;        // déclenche les dégâts tous les 10 ticks
    private static final float DAMAGE = 2.5F;    // dégâts appliqués à chaque tick de dégâts

    /**
     * ticks is the remaining lifetime and counts down; the FX and damage cadences test it modulo
     * 2, 5 and PERIOD.
     */
    private static final class Cloud {
        final class_5321<class_1937> dim;
        final class_243 center;
        final double radius;
        final java.util.UUID owner;
        int ticks;
        Cloud(class_5321<class_1937> dim, class_243 center, double radius,
              java.util.UUID owner, int ticks) {
            this.dim = dim; this.center = center; this.radius = radius;
            this.owner = owner; this.ticks = ticks;
        }
    }

    private static final List<Cloud> ACTIVE = new ArrayList<>();

    /** Ouvre un nuage centré sur {@code center}, attribué au propriétaire du pet s'il y en a un. */
    public static void open(class_3218 level, class_243 center, double radius, CompanionEntity pet) {
        ACTIVE.add(new Cloud(level.method_27983(), center, radius,
                pet == null ? null : pet.method_6139(), TICKS));
    }

    /** Tick serveur — fait vieillir les nuages actifs et retire ceux expirés ou sans monde. */
    public static void onServerTick(ServerTickEvent.Post e) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = Platform.server();
        // Without a server no dimension can be resolved, so every pending cloud is dropped.
        if (server == null) { ACTIVE.clear(); return; }
        ACTIVE.removeIf(c -> {
            class_3218 lvl = server.method_3847(c.dim);
            // A cloud whose dimension is not loaded is discarded instead of kept waiting.
            if (lvl == null) return true;
            // Decrement before checking, so a cloud opened with 200 ticks breathes for 199 ticks
            // (199 down to 1) and is removed on the 200th.
            if (--c.ticks <= 0) return true;
            breathe(lvl, c);
            return false;
        });
    }

    private static void breathe(class_3218 lvl, Cloud c) {
        // ── FX local (inline) : spores poussant vers le haut, un tick sur deux.
        if (c.ticks % 2 == 0) {
            lvl.method_14199(class_2398.field_28803, c.center.field_1352, c.center.field_1351 + 0.5,
                    c.center.field_1350, 3, c.radius * 0.5, 0.4, c.radius * 0.5, 0.01);
        }
        // Anneau `champi_cloud`, tiré tous les 5 ticks, échelle = rayon / 3.5.
        if (c.ticks % 5 == 0) {
            // Example: radius 7 gives a ring scale of 2.
            FxPacket.play(lvl, "champi_cloud", c.center, null, 0, c.radius / 3.5);
        }
        // Damage tick : tous les PERIOD ticks.
        if (c.ticks % PERIOD != 0) return;

        // Null when there is no owner or the owner is not in this level; damage then falls back to
        // a generic source.
        class_1657 owner = c.owner == null ? null : lvl.method_18470(c.owner);
        class_238 box = new class_238(c.center, c.center).method_1014(c.radius);
        for (class_1309 m :
                lvl.method_8390(class_1309.class, box, class_1309::method_5805)) {
            // The box is a cube; this squared-distance check trims it to a sphere.
            if (m.method_5707(c.center) > c.radius * c.radius) continue;
            if (m instanceof class_1657 || m instanceof CompanionEntity
                    || m instanceof PetEntity || ProtectedAllies.isAlly(m)) {
                // The 20-tick effect outlasts the 10-tick pulse, so it stays on while inside.
                m.method_6092(new class_1293(class_1294.field_5924, 20, 0, false, false));
            } else {
                // Inflige des dégâts aux ennemis.
                m.method_5643(owner != null
                        ? lvl.method_48963().method_48815(owner, owner)
                        : lvl.method_48963().method_48831(),
                        DAMAGE);
                // Reset i-frames pour que chaque tick de dégâts puisse porter.
                m.field_6008 = 0;
                m.method_6092(new class_1293(class_1294.field_5899, 60, 0, false, true));
            }
        }
    }

    private SporeCloud() {}
}
