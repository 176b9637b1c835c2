/*
 * Holds everything a dex screen shows: counters, owned pets, eggs, treats, essence shop entries,
 * daily tasks and a leaderboard. encode writes it to a buffer and decode rebuilds it. Both must
 * walk the fields in exactly the same order, and each list or map goes out as a count followed by
 * its entries. The leaderboard is split in two: name, score and owned count go in one block, and
 * each leader's uuid and pet ids follow at the very end, in the same leader order.
 */
package com.evbeno.recraftpets.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2540;

/** S2C snapshot of a player's dex. */
public class DexSnapshot {
    /**
     * One owned pet as the screen shows it. variant and variantsUnlocked start non-null so encode
     * can write them and take the list size. id has no default and is written as is.
     */
    public static class Owned {
        public String id;
        public int level;
        public boolean shiny;
        public boolean shinyUnlocked;
        public int affinity;
        public float progress;
        public int xpToNext;
        public int stage;
        public int stageMax;
        public int ascension;
        public boolean canEvolve;
        public String variant = "";
        /** unlocked variant keys */
        public List<String> variantsUnlocked = new ArrayList<>();
        public boolean recolorUnlocked;
    }

    /**
     * One daily task row. desc and itemId default to empty strings because encode writes them
     * without a null check.
     */
    public static class Daily {
        public String desc = "";
        public int progress, target;
        public boolean done;
        public String itemId = "";
        public int essence, xp;
    }

    /**
     * One leaderboard row. name, score and owned are sent in the main leaderboard block, while
     * uuid and pets go in a separate trailing block, so both blocks must iterate the list in the
     * same order.
     */
    public static class Leader {
        public String name = "";
        public int score, owned;
        public String uuid = "";        // player uuid
        public List<String> pets = new ArrayList<>();   // pet ids
    }

    public boolean open;
    public String equipped = "";
    public int mode;
    public int essence;
    public int dyeVouchers;
    public int shinyVouchers;
    public int pity;
    /**
     * This defaults to 50 but is always sent, so the decoded value is whatever the sender set.
     */
    public int pityMax = 50;
    public List<Owned> owned = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so the decoded maps list their entries in the sender's
     * order.
     */
    public Map<String, Integer> eggs = new LinkedHashMap<>();
    public Map<String, Integer> treats = new LinkedHashMap<>();
    public Map<String, Integer> treatXp = new LinkedHashMap<>();
    public boolean deployed;
    public Map<String, Integer> essenceShop = new LinkedHashMap<>();
    public List<Daily> daily = new ArrayList<>();
    public List<Leader> leaderboard = new ArrayList<>();

    public void encode(class_2540 buf) {
        buf.writeBoolean(open);
        // Only equipped, Owned.variant and Leader.uuid get a null check here; every other string
        // is written directly.
        buf.method_10814(equipped == null ? "" : equipped);
        buf.method_10804(mode);
        buf.method_10804(essence);
        buf.method_10804(pity);
        buf.method_10804(pityMax);
        // Every collection is prefixed by its size, and decode reads that count and then exactly
        // that many entries. Adding or dropping a field per entry on only one side shifts every
        // later read.
        buf.method_10804(owned.size());
        for (Owned o : owned) {
            buf.method_10814(o.id);
            buf.method_10804(o.level);
            buf.writeBoolean(o.shiny);
            buf.writeBoolean(o.shinyUnlocked);
            buf.method_10804(o.affinity);
            buf.writeFloat(o.progress);
            buf.method_10804(o.xpToNext);
            buf.method_10804(o.stage);
            buf.method_10804(o.stageMax);
            buf.method_10804(o.ascension);
            buf.writeBoolean(o.canEvolve);
            buf.method_10814(o.variant == null ? "" : o.variant);
            buf.method_10804(o.variantsUnlocked.size());
            for (String v : o.variantsUnlocked) buf.method_10814(v);
            buf.writeBoolean(o.recolorUnlocked);
        }
        buf.method_10804(eggs.size());
        for (Map.Entry<String, Integer> e : eggs.entrySet()) {
            buf.method_10814(e.getKey());
            buf.method_10804(e.getValue());
        }
        buf.method_10804(treats.size());
        for (Map.Entry<String, Integer> e : treats.entrySet()) {
            buf.method_10814(e.getKey());
            buf.method_10804(e.getValue());
        }
        buf.writeBoolean(deployed);
        buf.method_10804(essenceShop.size());
        for (Map.Entry<String, Integer> e : essenceShop.entrySet()) {
            buf.method_10814(e.getKey());
            buf.method_10804(e.getValue());
        }
        buf.method_10804(daily.size());
        for (Daily d : daily) {
            buf.method_10814(d.desc);
            buf.method_10804(d.progress);
            buf.method_10804(d.target);
            buf.writeBoolean(d.done);
            buf.method_10814(d.itemId);
            buf.method_10804(d.essence);
            buf.method_10804(d.xp);
        }
        buf.method_10804(leaderboard.size());
        for (Leader l : leaderboard) {
            buf.method_10814(l.name);
            buf.method_10804(l.score);
            buf.method_10804(l.owned);
        }
        // These counters come after the leaderboard block rather than with the other counters near
        // the top; decode reads them at the same spot.
        buf.method_10804(dyeVouchers);
        buf.method_10804(shinyVouchers);
        buf.method_10804(treatXp.size());
        for (Map.Entry<String, Integer> e : treatXp.entrySet()) {
            buf.method_10814(e.getKey());
            buf.method_10804(e.getValue());
        }
        // leader uuids + pet ids appended after the rest
        for (Leader l : leaderboard) {
            // This block relies on the leaderboard having the same size and order as in the
            // earlier block. decode fills in the Leader objects it has already built.
            buf.method_10814(l.uuid == null ? "" : l.uuid);
            buf.method_10804(l.pets.size());
            for (String p : l.pets) buf.method_10814(p);
        }
    }

    /**
     * Builds a fresh snapshot whose collections start empty, so entries are only appended and a
     * count of 0 leaves a collection empty. A duplicate key within a map block keeps the last
     * value read.
     */
    public static DexSnapshot decode(class_2540 buf) {
        DexSnapshot s = new DexSnapshot();
        s.open = buf.readBoolean();
        s.equipped = buf.method_19772();
        s.mode = buf.method_10816();
        s.essence = buf.method_10816();
        s.pity = buf.method_10816();
        s.pityMax = buf.method_10816();
        int n = buf.method_10816();
        for (int i = 0; i < n; i++) {
            Owned o = new Owned();
            o.id = buf.method_19772();
            o.level = buf.method_10816();
            o.shiny = buf.readBoolean();
            o.shinyUnlocked = buf.readBoolean();
            o.affinity = buf.method_10816();
            o.progress = buf.readFloat();
            o.xpToNext = buf.method_10816();
            o.stage = buf.method_10816();
            o.stageMax = buf.method_10816();
            o.ascension = buf.method_10816();
            o.canEvolve = buf.readBoolean();
            o.variant = buf.method_19772();
            int vc = buf.method_10816();
            for (int j = 0; j < vc; j++) o.variantsUnlocked.add(buf.method_19772());
            o.recolorUnlocked = buf.readBoolean();
            s.owned.add(o);
        }
        int m = buf.method_10816();
        for (int i = 0; i < m; i++) {
            String k = buf.method_19772();
            int v = buf.method_10816();
            s.eggs.put(k, v);
        }
        int t = buf.method_10816();
        for (int i = 0; i < t; i++) {
            String k = buf.method_19772();
            int v = buf.method_10816();
            s.treats.put(k, v);
        }
        s.deployed = buf.readBoolean();
        int es = buf.method_10816();
        for (int i = 0; i < es; i++) {
            String k = buf.method_19772();
            int v = buf.method_10816();
            s.essenceShop.put(k, v);
        }
        int dn = buf.method_10816();
        for (int i = 0; i < dn; i++) {
            Daily d = new Daily();
            d.desc = buf.method_19772();
            d.progress = buf.method_10816();
            d.target = buf.method_10816();
            d.done = buf.readBoolean();
            d.itemId = buf.method_19772();
            d.essence = buf.method_10816();
            d.xp = buf.method_10816();
            s.daily.add(d);
        }
        int ln = buf.method_10816();
        for (int i = 0; i < ln; i++) {
            Leader l = new Leader();
            l.name = buf.method_19772();
            l.score = buf.method_10816();
            l.owned = buf.method_10816();
            s.leaderboard.add(l);
        }
        s.dyeVouchers  = buf.method_10816();
        s.shinyVouchers = buf.method_10816();
        int tx = buf.method_10816();
        for (int i = 0; i < tx; i++) {
            String k = buf.method_19772();
            int v = buf.method_10816();
            s.treatXp.put(k, v);
        }
        // No count is read here: the number of trailing groups comes from the leaderboard size
        // decoded earlier. For example, 3 leaders means 3 groups of uuid and pet ids.
        for (Leader l : s.leaderboard) {
            l.uuid = buf.method_19772();
            int pn = buf.method_10816();
            for (int j = 0; j < pn; j++) l.pets.add(buf.method_19772());
        }
        return s;
    }
}
