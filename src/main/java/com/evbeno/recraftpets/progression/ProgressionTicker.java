package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.config.ProgressionConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;
import com.evbeno.recraftpets.talent.TalentEngine;
import com.evbeno.recraftpets.talent.TalentEvents;
import com.evbeno.recraftpets.talent.TalentStats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Tick serveur central de la progression des pets :
 *  - tick des compagnons invoqués ;
 *  - récolte l'XP passif sur le pet équipé (par intervalle, en jeu, AFK-aware) ;
 *  - sauvegarde automatique périodique des profils. */
public final class ProgressionTicker {
    private ProgressionTicker() {
    }

    /**
     * Counts only ticks where a server exists; every interval below is taken modulo this counter.
     */
    private static long tick = 0L;
    /** Dernière position+yaw vue par joueur, pour détecter l'AFK. */
    private static final Map<UUID, double[]> LAST = new HashMap<>();

    public static void onServerTick(ServerTickEvent.Post e) {
        MinecraftServer server = Platform.server();
        if (server == null) return;
        tick++;
        ProgressionConfig cfg = ProgressionConfig.get();

        CompanionManager.tick(server);

        // Both values must be positive: a zero interval would make the modulo throw.
        if (cfg.passiveXpPerMinute > 0 && cfg.passiveIntervalTicks > 0
                && tick % cfg.passiveIntervalTicks == 0L) {
            grantPassive(server, cfg);
        }

        // A zero or negative interval turns autosave off.
        if (cfg.autosaveIntervalTicks > 0 && tick % cfg.autosaveIntervalTicks == 0L) {
            PetProfileStore.saveAll();
        }
    }

    private static void grantPassive(MinecraftServer server, ProgressionConfig cfg) {
        // XP du passif selon l'intervalle, prop. à xpPerMinute (1200 = ticks/min)
        int xp = Math.round(cfg.passiveXpPerMinute * cfg.passiveIntervalTicks / 1200f);
        if (xp <= 0) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            PetProfile profile = PetProfileStore.getOrLoad(p.method_5667(), p.method_7334().getName());
            String petId = profile.getEquipped();
            if (petId == null || petId.isBlank() || !profile.isOwned(petId)) continue;
            // A pet waiting for ascension earns no passive XP.
            if (profile.canAscend(petId)) continue; // attend l'ascension

            if (cfg.passiveRequiresActivity) {
                // The snapshot is one interval old. Players skipped above keep a stale entry, and
                // a first sighting counts as active.
                double[] last = LAST.get(p.method_5667());
                // pos en x,y,z + yaw en [3] : bouger OU regarder compte comme actif
                double[] now = {p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454()};
                // Active means a summed axis move over 0.02 blocks or a yaw change over 0.5
                // degrees since the last interval.
                boolean moved = last == null
                        || Math.abs(last[0] - now[0]) + Math.abs(last[1] - now[1]) + Math.abs(last[2] - now[2]) > 0.02
                        || Math.abs(last[3] - now[3]) > 0.5;
                LAST.put(p.method_5667(), now);
                if (!moved) continue; // AFK -> pas d'XP passive
            }
            if (TalentEvents.recentlyFought(p)) continue; // combat récent : pas d'XP passive
            double m = Ascension.xpMultiplier(profile.getAscensionRank(petId));
            TalentStats ps = TalentEngine.playerStats(p.method_5667());
            // xpBonus is a fraction: 0.25 multiplies by 1.25.
            if (ps != null && ps.xpBonus != 0) m *= 1 + ps.xpBonus;
            // Example: 15 XP at multiplier 1.5 gives round(22.5) = 23; the result is never below
            // 1.
            int boosted = Math.max(1, (int) Math.round(xp * m));
            ProgressionService.grantXp(p, profile, petId, boosted, true);
        }
    }

    /**
     * Without this, the first interval after a rejoin would compare against the position from
     * before leaving.
     */
    public static void forget(UUID id) {
        LAST.remove(id);
    }
}
