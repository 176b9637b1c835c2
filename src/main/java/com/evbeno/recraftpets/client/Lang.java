package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.EvbenoPets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Langue des familiers cote client (/petlangue). Les cles sont les phrases francaises elles-memes :
 * en francais la phrase s'affiche telle quelle, en anglais elle passe par la table livree avec le mod
 * (assets/recraftpets/lang_en.json) ; une phrase absente de la table reste en francais.
 * Le choix ne vit que le temps de la session.
 */
public final class Lang {
    public static final String[] AVAILABLE = {"fr", "en"};

    /**
     * Loaded once when the class initialises. A missing or unreadable table gives an empty map, so
     * every phrase stays French.
     */
    private static final Map<String, String> EN = load("/assets/recraftpets/lang_en.json");
    private static String code = "fr";

    private Lang() {}

    public static String code() {
        return code;
    }

    /** false si la langue n'est pas disponible. */
    public static boolean set(String c) {
        for (String a : AVAILABLE) {
            if (a.equalsIgnoreCase(c)) {
                // Stores the spelling from AVAILABLE, so "EN" is kept as "en". A null code matches
                // nothing and returns false.
                code = a;
                return true;
            }
        }
        return false;
    }

    /** La phrase dans la langue choisie, les %s remplis par args. */
    public static String t(String fr, Object... args) {
        String s = "en".equals(code) ? EN.getOrDefault(fr, fr) : fr;
        // Sans argument, pas de format : un % litteral reste tel quel.
        return args.length == 0 ? s : String.format(Locale.ROOT, s, args);
    }

    /** Comme t, en texte modifiable (pour y ajouter un style). */
    public static class_5250 c(String fr, Object... args) {
        return class_2561.method_43470(t(fr, args));
    }

    private static Map<String, String> load(String path) {
        try (InputStream in = Lang.class.getResourceAsStream(path)) {
            if (in == null) {
                EvbenoPets.LOGGER.warn("[EvbenoPets] {} introuvable : les familiers parleront francais.", path);
                return new HashMap<>();
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, String> m = new Gson().fromJson(r, new TypeToken<HashMap<String, String>>() {}.getType());
                // Gson gives null for an empty file, which also becomes an empty map.
                return m == null ? new HashMap<>() : m;
            }
        } catch (Exception e) {
            EvbenoPets.LOGGER.warn("[EvbenoPets] {} illisible : {}", path, e.toString());
            return new HashMap<>();
        }
    }
}
