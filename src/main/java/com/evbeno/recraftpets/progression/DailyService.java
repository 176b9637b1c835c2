package com.evbeno.recraftpets.progression;

import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetProgression;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Défis quotidiens. Jusqu'à {@value #PER_DAY} objectifs de familles distinctes chaque jour, tirés de la
 * réserve selon le jour. Récompenses : Essence, et XP donnée au familier équipé. {@code progress(type)}
 * avance les objectifs du type reçu.
 */
public final class DailyService {
    /** Objectif quotidien. {@code target} = quantité à atteindre pour la réclamer. */
    public record Obj(String id, String type, String desc, int target, int essence, int xp) {}

    /** Réserve d'objectifs. Familles : give_item, deploy, fight, egg, feed, ability. */
    public static final List<Obj> POOL = List.of(
            new Obj("give_item", "give_item", "Donne %ITEM% a ton familier", 1, 40, 165),
            new Obj("deploy", "deploy", "Deploie ton compagnon", 1, 25, 130),
            new Obj("fight5", "fight", "Terrasse 5 monstres avec ton compagnon", 5, 45, 200),
            new Obj("fight15", "fight", "Terrasse 15 monstres avec ton compagnon", 15, 75, 330),
            new Obj("egg1", "egg", "Ouvre un oeuf", 1, 30, 150),
            new Obj("feed1", "feed", "Nourris ton familier", 1, 30, 150),
            new Obj("ability5", "ability", "Utilise 5 fois un pouvoir de monture", 5, 50, 220),
            new Obj("ability15", "ability", "Utilise 15 fois un pouvoir de monture", 15, 80, 340));

    /** Pool d'objets possibles pour le défi « Donne mon objet du jour ». */
    private static final String[] GIVE_ITEMS = {
            "minecraft:dirt", "minecraft:cobblestone", "minecraft:oak_log", "minecraft:wheat",
            "minecraft:apple", "minecraft:coal", "minecraft:iron_ingot", "minecraft:bread",
            "minecraft:stick", "minecraft:sand", "minecraft:oak_planks", "minecraft:string",
            "minecraft:leather", "minecraft:egg", "minecraft:carrot", "minecraft:potato",
            "minecraft:bone", "minecraft:gunpowder", "minecraft:redstone", "minecraft:flint",
            "minecraft:feather", "minecraft:sugar_cane", "minecraft:melon_slice", "minecraft:torch",
            "minecraft:cod", "minecraft:sweet_berries", "minecraft:oak_sapling", "minecraft:kelp"
    };

    /** Nombre maximal d'objectifs distincts présentés chaque jour. */
    public static final int PER_DAY = 3;

    private DailyService() {}

    /** Jour courant (ère unix en jours — réinitialisation à minuit UTC). */
    public static long today() {
        // Day index is whole UTC days since the epoch: 1.5 days in ms / 86,400,000 = day 1. Every
        // player rolls over at the same instant.
        return System.currentTimeMillis() / 86_400_000L;
    }

    /** Les objectifs d'un jour donné sans filtrage par profil. */
    public static List<Obj> objectivesFor(long day) {
        return objectivesFor(day, null);
    }

    /**
     * Les objectifs d'un jour donné, à familles DISTINCTES — déterministe pour un {@code day}. Avec un
     * {@code profile}, un défi de pouvoir de monture n'est proposé que si le profil a un familier pouvant
     * servir de monture.
     */
    public static List<Obj> objectivesFor(long day, PetProfile profile) {
        List<Obj> r = new ArrayList<>();
        int n = POOL.size();
        // Guards floorMod against a zero divisor.
        if (n == 0) return r;
        Set<String> families = new HashSet<>();
        // Le point de départ dans la réserve avance de 3 à chaque jour.
        int step = 3;
        // At most one lap of the pool. Fewer than three come back if fewer distinct doable
        // families exist.
        for (int i = 0; i < n && r.size() < PER_DAY; i++) {
            Obj o = POOL.get(Math.floorMod(day * step + i, n));
            // Pas de défi « monture » si le profil n'a pas de familier éligible. Sans profil, tous les défis
            // restent proposables.
            if (!doable(o, profile)) continue;
            // The first objective seen in each family wins, so fight5 and fight15 never appear
            // together.
            if (families.add(o.type())) r.add(o);
        }
        return r;
    }

    /**
     * Faisable si l'objectif n'est pas un défi pouvoir de monture, OU si le profil a un familier éligible
     * (cf. {@link #hasMountable}). Sans profil, toujours vrai.
     */
    private static boolean doable(Obj o, PetProfile profile) {
        if (!"ability".equals(o.type())) return true;
        if (profile == null) return true;
        return hasMountable(profile);
    }

    /** Le profil possède un familier qui peut servir de monture à son stade actuel. */
    private static boolean hasMountable(PetProfile profile) {
        for (PetProfile.OwnedPet o : profile.owned().values()) {
            if (o == null) continue;
            PetDef def = PetCatalog.get(o.petId);
            if (PetProgression.isMountable(def, o.stage)) return true;
        }
        return false;
    }

    /** L'objet demandé pour le défi « Donne mon objet du jour » (commun au jour). */
    public static class_2960 dailyItem(long day) {
        // Same item for every player that day. Day 5 picks index 5 % 28 = minecraft:coal.
        return new class_2960(GIVE_ITEMS[Math.floorMod(day, GIVE_ITEMS.length)]);
    }

    /** Réinitialise l'avancement dès que le jour a changé. */
    public static void ensureDay(PetProfile p) {
        long d = today();
        // Compared by inequality, so a clock moving backward also wipes progress and claims.
        if (p.getDailyDay() != d) {
            p.setDailyDay(d);
            p.dailyProgress().clear();
            p.dailyClaimed().clear();
        }
    }

    /** Avance les objectifs du type donné et réclame ceux qui sont atteints. */
    public static void progress(class_3222 player, String type, int amount) {
        if (player == null || amount <= 0) return;
        PetProfile p = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        ensureDay(p);
        boolean changed = false;
        // Recomputed with the profile, so gaining or losing a mountable pet during the day can
        // change which objectives are listed.
        for (Obj o : objectivesFor(p.getDailyDay(), p)) {
            if (!o.type().equals(type) || p.dailyClaimed().contains(o.id())) continue;
            // Adds amount to the stored count, starting at amount when absent. Claimed objectives
            // are skipped above, so counts stop growing once claimed.
            int cur = p.dailyProgress().merge(o.id(), amount, Integer::sum);
            changed = true;
            // claim does not save; the save below stores the progress, the claim mark and the
            // rewards together.
            if (cur >= o.target()) claim(player, p, o);
        }
        if (changed) PetProfileStore.save(p);
    }

    /** Tente le défi « Donne mon objet du jour » : vrai si c'était l'objet demandé et qu'il a été pris (1 objet). */
    public static boolean tryGiveItem(class_3222 player, class_2960 itemId) {
        if (player == null || itemId == null) return false;
        PetProfile p = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        ensureDay(p);
        for (Obj o : objectivesFor(p.getDailyDay(), p)) {
            if (!"give_item".equals(o.type()) || p.dailyClaimed().contains(o.id())) continue;
            // The wrong item returns false at the first unclaimed give_item objective, recording
            // nothing. When give_item is claimed or not listed, the loop finds nothing and returns
            // false.
            if (!dailyItem(p.getDailyDay()).equals(itemId)) return false;
            int cur = p.dailyProgress().merge(o.id(), 1, Integer::sum);
            if (cur >= o.target()) claim(player, p, o);
            PetProfileStore.save(p);
            return true;
        }
        return false;
    }

    private static void claim(class_3222 player, PetProfile p, Obj o) {
        // Marked first so later progress calls skip this objective. Callers save afterwards.
        p.dailyClaimed().add(o.id());
        if (o.essence() > 0) p.addEssence(o.essence());
        // L'XP va au familier équipé, s'il est possédé.
        if (o.xp() > 0) {
            String eq = p.getEquipped();
            // With no owned equipped pet, the XP is not granted, but the Essence is still paid and
            // the message still shows the XP.
            if (eq != null && !eq.isBlank() && p.isOwned(eq)) {
                ProgressionService.grantXp(player, p, eq, o.xp(), false);
            }
        }
        String reward = "{+" + o.essence() + " Essence}" + (o.xp() > 0 ? ", {+" + o.xp() + " XP}" : "");
        Msg.toPlayer(player, "Mission accomplie ! (" + reward + ")");
    }
}
