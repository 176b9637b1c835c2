package com.evbeno.recraftpets.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbeno.recraftpets.EvbenoPets;
import com.evbeno.recraftpets.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Stockage par joueur : un fichier JSON par joueur dans recraftpets/players/ (sous le dossier du jeu).
 *
 * Modele en cache : on charge un joueur depuis le disque a sa premiere demande, on modifie le
 * {@link PetProfile} en memoire, et on l'ecrit explicitement ({@link #save}, {@link #unload}, {@link #saveAll}).
 *
 * Thread-safe : tout est synchronized.
 */
public final class PetProfileStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Plain HashMap guarded only by the class monitor: every method that touches it is static
     * synchronized, and any new accessor must be too.
     */
    private static final Map<UUID, PetProfile> CACHE = new HashMap<>();

    private PetProfileStore() {}

    private static Path dir() {
        return Platform.gameDir().resolve("recraftpets").resolve("players");
    }

    private static Path fileFor(UUID id) {
        return dir().resolve(id.toString() + ".json");
    }

    /** Profil du joueur, charge depuis le disque ou cree au besoin, puis mis en cache. */
    public static synchronized PetProfile getOrLoad(UUID id, String name) {
        PetProfile cached = CACHE.get(id);
        if (cached != null) {
            // On met a jour le nom lisible.
            if (name != null) cached.setName(name);
            return cached;
        }

        // A missing file and an unreadable one both come back as null, so either way a fresh
        // profile is created under this id.
        PetProfile p = loadFromDisk(id);
        if (p == null) {
            p = new PetProfile(id, name);
            p.normalize();
        } else {
            p.normalize();
            // The id in the file is overwritten by the requested one, so the cache key and
            // getPlayerId() always agree.
            p.setPlayerId(id);
            if (name != null) p.setName(name);
        }
        CACHE.put(id, p);
        return p;
    }

    private static PetProfile loadFromDisk(UUID id) {
        Path f = fileFor(id);
        if (!Files.exists(f)) return null;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, PetProfile.class);
        } catch (Exception e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec de lecture du profil {} : {}", id, e.toString());
            // The next save writes over the unreadable file, so this copy is the only one left of
            // its contents.
            backupUnreadable(f);
            return null;
        }
    }

    /** Copie un fichier de profil illisible a cote, pour qu'il ne soit pas perdu a la prochaine ecriture. */
    private static void backupUnreadable(Path f) {
        try {
            // REPLACE_EXISTING keeps only the latest unreadable copy per player.
            Files.copy(f, f.resolveSibling(f.getFileName().toString() + ".corrupt"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec de copie du profil illisible {} : {}", f, e.toString());
        }
    }

    /** Ecrit le profil en memoire sur le disque. */
    public static synchronized void save(PetProfile p) {
        // Without an id there is no file name, so the write is skipped without logging.
        if (p == null || p.getPlayerId() == null) return;
        try {
            Files.createDirectories(dir());
            Path f = fileFor(p.getPlayerId());
            try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                GSON.toJson(p, w);
            }
        } catch (IOException e) {
            EvbenoPets.LOGGER.error("[EvbenoPets] Echec d'ecriture du profil {} : {}", p.getPlayerId(), e.toString());
        }
    }

    /** Retire le profil d'un joueur du cache et l'ecrit s'il y etait. */
    public static synchronized void unload(UUID id) {
        // Removed before saving, so the profile leaves the cache even when the write fails and
        // only a log line remains.
        PetProfile p = CACHE.remove(id);
        if (p != null) save(p);
    }

    /** Retire un profil du cache <b>sans</b> l'ecrire. */
    public static synchronized void evict(UUID id) {
        // Unsaved changes to this profile are lost; the next getOrLoad reads the file again.
        CACHE.remove(id);
    }

    /** Sauve tous les profils en cache. */
    public static synchronized void saveAll() {
        for (PetProfile p : CACHE.values()) save(p);
    }

    /**
     * Tous les profils connus : ceux du disque fusionnes avec ceux du cache (les joueurs non charges
     * ne sont encore qu'un fichier).
     */
    public static synchronized List<PetProfile> allProfiles() {
        Map<UUID, PetProfile> all = new HashMap<>();
        Path d = dir();
        if (Files.isDirectory(d)) {
            try (Stream<Path> files = Files.list(d)) {
                files.filter(f -> f.getFileName().toString().endsWith(".json"))
                        .forEach(f -> {
                            try {
                                // A file name that is not a UUID throws here and is skipped. A
                                // corrupt file still gets its .corrupt copy through loadFromDisk.
                                UUID id = UUID.fromString(f.getFileName().toString().replace(".json", ""));
                                PetProfile p = loadFromDisk(id);
                                if (p != null) {
                                    p.normalize();
                                    p.setPlayerId(id);
                                    // These profiles are not cached; a later getOrLoad reads the
                                    // file again and returns a different instance.
                                    all.put(id, p);
                                }
                            } catch (Exception ignored) { /* fichier illisible/invalide : ignore */ }
                        });
            } catch (IOException e) {
                EvbenoPets.LOGGER.error("[EvbenoPets] Echec de lecture des profils : {}", e.toString());
            }
        }
        // Applied after the disk pass, so for the same id the cached instance replaces the disk
        // copy. Cached players with no file yet are included.
        all.putAll(CACHE); // les profils en memoire font foi
        return new ArrayList<>(all.values());
    }

    /** Vide le cache : les profils seront relus du disque a la demande. */
    public static synchronized void clearCache() {
        // Unsaved changes are dropped; call saveAll first to keep them.
        CACHE.clear();
    }
}
