/*
 * Loads pet definitions from the bundled catalog.json array into an id-keyed map on first use,
 * then answers lookups, id lists and rarity filters from that map. map() builds it lazily, and
 * reload() replaces the whole map under the same lock. Entries keep file order. Entries with a
 * null or blank id are skipped, and a later duplicate id overwrites the earlier one. A missing
 * resource or a parse error leaves an empty catalogue, logged rather than thrown.
 */
package com.evbeno.recraftpets.pet;

import com.google.gson.Gson;
import com.evbeno.recraftpets.EvbenoPets;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue des familiers, chargé depuis data/recraftpets/catalog.json au
 * premier accès. Les noms d'assets (modèle/anim/textures) sont déduits par défaut ;
 * on ne déclare que les paramètres pertinents dans le JSON.
 */
public final class PetCatalog {

    private static final Gson GSON = new Gson();
    /**
     * Volatile so that a thread reading outside the lock sees a fully built map.
     */
    private static volatile Map<String, PetDef> byId;

    private PetCatalog() {}

    private static Map<String, PetDef> map() {
        Map<String, PetDef> m = byId;
        if (m == null) {
            synchronized (PetCatalog.class) {
                // Re-read inside the lock, because another thread may have finished loading while
                // this one waited; without it the file would be loaded twice.
                m = byId;
                if (m == null) {
                    m = load();
                    byId = m;
                }
            }
        }
        return m;
    }

    /** Recharge le catalogue depuis le fichier. */
    public static void reload() {
        synchronized (PetCatalog.class) {
            byId = load();
        }
    }

    private static Map<String, PetDef> load() {
        Map<String, PetDef> m = new LinkedHashMap<>();
        try (InputStream in = PetCatalog.class.getResourceAsStream("/data/recraftpets/catalog.json")) {
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    PetDef[] defs = GSON.fromJson(r, PetDef[].class);
                    if (defs != null) {
                        for (PetDef d : defs) {
                            if (d != null && d.id != null && !d.id.isBlank()) {
                                m.put(d.id, d);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec du chargement de catalog.json : {}", e.toString());
        }
        EvbenoPets.LOGGER.info("[EvbenoPets] Catalogue charge : {} familier(s).", m.size());
        return m;
    }

    public static PetDef get(String id) {
        return id == null ? null : map().get(id);
    }

    public static boolean exists(String id) {
        return id != null && map().containsKey(id);
    }

    public static Collection<PetDef> all() {
        // Live view of the current map, so a caller holding it across reload() keeps seeing the
        // old entries.
        return map().values();
    }

    public static List<String> ids() {
        return new ArrayList<>(map().keySet());
    }

    /** Familiers disponibles pour une rareté donnée. */
    public static List<PetDef> availableByRarity(PetRarity rarity) {
        List<PetDef> list = new ArrayList<>();
        for (PetDef d : map().values()) {
            // rarityEnum() maps unknown rarity names to COMMUN, so such pets are listed under
            // COMMUN.
            if (d.available && d.rarityEnum() == rarity) {
                list.add(d);
            }
        }
        return list;
    }
}
