/*
 * Ranks every stored profile by a collection score and caches the sorted result for 30 seconds.
 * top rebuilds the list when the cache is older than the TTL or empty, then returns a copy of the
 * first n entries. Each pet scores its rarity weight, plus that weight again if its shiny is
 * unlocked, plus one point per variant beyond the first.
 */
package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetRarity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Classement mondial des plus gros collectionneurs de pets. Score = pets possédés
 *  pondérés par rareté + bonus shiny + variantes.
 *  Cache 30s. */
public final class LeaderboardService {
    private static final long TTL_MS = 30_000L;

    /** Une entrée du classement : nom + score + liste des pets (noms lisibles). */
    public record Entry(String name, int score, int owned, String uuid, List<String> pets) {}

    private static List<Entry> cache = List.of();
    private static long cacheAt = 0L;

    private LeaderboardService() {
    }

    public static synchronized List<Entry> top(int n) {
        long now = System.currentTimeMillis();
        // An empty cache always forces a rebuild, so when no profile scores above zero, every call
        // rescans all profiles.
        if (now - cacheAt > TTL_MS || cache.isEmpty()) {
            cache = rebuild();
            cacheAt = now;
        }
        // A fresh list is returned each time, so callers cannot change the cache. If n is at least
        // the cache size, the whole ranking is returned.
        return cache.size() > n ? new ArrayList<>(cache.subList(0, n)) : new ArrayList<>(cache);
    }

    private static List<Entry> rebuild() {
        List<Entry> out = new ArrayList<>();
        for (PetProfile p : PetProfileStore.allProfiles()) {
            int score = scoreOf(p);
            // Profiles with no owned pets score 0 and are left out of the ranking.
            if (score <= 0) continue;
            String name = (p.getName() == null || p.getName().isBlank()) ? "?" : p.getName();
            List<String> pets = new ArrayList<>();
            for (String id : p.owned().keySet()) {
                var def = PetCatalog.get(id);
                pets.add(def != null ? def.displayName() : id);
            }
            String uuid = p.getPlayerId() == null ? "" : p.getPlayerId().toString();
            out.add(new Entry(name, score, p.owned().size(), uuid, List.copyOf(pets)));
        }
        // The sort is stable, so players with equal scores keep the order in which allProfiles
        // returned them.
        out.sort(Comparator.comparingInt(Entry::score).reversed());
        return out;
    }

    /** Score d'un joueur : poids de rareté par pet, doublé si shiny, + variantes au-delà de la première. */
    public static int scoreOf(PetProfile p) {
        int s = 0;
        // Example: a legendary pet with its shiny unlocked and 3 variants scores 8 + 8 + 2 = 18.
        for (Map.Entry<String, PetProfile.OwnedPet> e : p.owned().entrySet()) {
            PetDef def = PetCatalog.get(e.getKey());
            // A pet missing from the catalog counts with weight 1.
            int w = def != null ? rarityWeight(def.rarityEnum()) : 1;
            s += w;
            var o = e.getValue();
            if (o.shinyUnlocked) s += w;                        // bonus shiny = autre pet de même rareté
            if (o.variantsUnlocked != null) s += Math.max(0, o.variantsUnlocked.size() - 1);
        }
        return s;
    }

    private static int rarityWeight(PetRarity r) {
        return switch (r) {
            case MYTHIQUE -> 16;
            case LEGENDAIRE -> 8;
            case EPIQUE -> 4;
            case RARE -> 2;
            // COMMUN falls through to the default weight of 1.
            default -> 1;
        };
    }
}
