/*
 * Tracks layers and pearls per owner for the nacre pet kit. Every five layers become one pearl, up
 * to three, or four with nacre_mother. Pearls reduce damage taken and are spent on the low-health
 * shell, pearl shots and mount bursts. Layers come from the per-second combat step, from the owner
 * being hurt, from mount powers and from marked "grain" monsters dying. Full pearls can trigger a
 * crown that doubles layer gain and fires volleys; perSecond notices when it expires, clears
 * pearls and layers, and releases a large tide. Grain marks are keyed by monster UUID in two
 * shared maps, and tick sweeps them every 20 ticks.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class NacreTalents extends PetKit {

    public NacreTalents() {
        super("nacre", "nacre_");
    }

    /**
     * Layers per pearl; addLayers also holds leftover layers at LAYERS - 1 while pearls are full.
     */
    private static final int LAYERS = 5;            // 每5层化一颗珠
    /**
     * When grain holds this many entries, no new monster is marked, but existing marks can still
     * be refreshed.
     */
    private static final int MAX_TRACKED = 256;

    private final Map<UUID, Integer> layers = new HashMap<>();
    private final Map<UUID, Integer> pearls = new HashMap<>();
    private final Map<UUID, Integer> throwCount = new HashMap<>();
    /**
     * Tick stamps of the last hurt layer, idle layer and jet; lookups default to -100, so the
     * first check passes at once.
     */
    private final Map<UUID, Long> hurtLayerAt = new HashMap<>();
    private final Map<UUID, Long> idleLayerAt = new HashMap<>();
    private final Map<UUID, Long> jetAt = new HashMap<>();
    /**
     * Absolute tick deadlines compared against now.
     */
    private final Map<UUID, Long> shellCd = new HashMap<>();
    private final Map<UUID, Long> crownUntil = new HashMap<>();
    private final Map<UUID, Long> crownCd = new HashMap<>();
    /**
     * Monster UUID to grain expiry tick, and monster UUID to the marking owner's UUID.
     */
    private final Map<UUID, Long> grain = new HashMap<>();
    private final Map<UUID, UUID> grainOwner = new HashMap<>();

    @Override
    public void forget(UUID owner) {
        layers.remove(owner);
        pearls.remove(owner);
        throwCount.remove(owner);
        hurtLayerAt.remove(owner);
        idleLayerAt.remove(owner);
        jetAt.remove(owner);
        shellCd.remove(owner);
        crownUntil.remove(owner);
        crownCd.remove(owner);
        // Only ownership is dropped here, so such grain entries stay active until tick expires
        // them, and their deaths credit no one.
        grainOwner.values().removeIf(owner::equals);
    }

    @Override
    public void onAnyDeath(class_1309 dead) {
        UUID id = dead.method_5667();
        // grainDied reads both maps, so it must run before the entries are removed.
        if (!grainOwner.containsKey(id)) return;
        grainDied(dead);
        grain.remove(id);
        grainOwner.remove(id);
    }

    @Override
    public void tick() {
        // Runs once per 20 ticks, so expired entries can linger up to 19 ticks; grained already
        // treats them as inactive because it compares against now.
        if (now % 20L != 0) return;
        if (grain.isEmpty()) return;
        Iterator<Map.Entry<UUID, Long>> it = grain.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> en = it.next();
            if (en.getValue() <= now) {
                grainOwner.remove(en.getKey());
                it.remove();
            }
        }
    }

    private int layers(UUID o) { return layers.getOrDefault(o, 0); }
    private int pearls(UUID o) { return pearls.getOrDefault(o, 0); }
    private static int maxPearls(TalentStats st) { return has(st, "nacre_mother") ? 4 : 3; }
    private boolean crowned(UUID o) { return crownUntil.getOrDefault(o, 0L) > now; }
    private boolean grained(class_1309 e) { return grain.getOrDefault(e.method_5667(), 0L) > now; }

    private static boolean aggressor(class_1309 e) {
        // Null-safe: a null attacker is never an aggressor.
        return e != null && e.method_5805() && !(e instanceof class_1657) && !(e instanceof CompanionEntity);
    }

    /** 在玩家身上显示当前层数和珠数. */
    private void showPearls(class_3218 sl, class_3222 p, boolean loud) {
        UUID o = p.method_5667();
        int n = pearls(o), l = layers(o);
        if (n <= 0 && l <= 0) return;
        // Packs entity id, pearl count and layer count into the vector; loud picks 1.0 over 0.01
        // as the last argument.
        fx(sl, "nacre_layers", p.method_19538(), new class_243(p.method_5628(), n, l), crowned(o) ? 1 : 0, loud ? 1.0 : 0.01);
    }

    private void addLayers(class_3222 p, TalentStats st, int n) {
        if (!has(st, "nacre_layers") || n <= 0) return;
        UUID o = p.method_5667();
        // A crown doubles every gain before conversion.
        if (crowned(o)) n *= 2;
        int l = layers(o) + n, max = maxPearls(st);
        // Example with cap 3, pearls 1 and layers 3, adding 8: l=11 gives pearls 2 and l=6, then
        // pearls 3 and l=1, and the loop exits with one layer left.
        while (l >= LAYERS) {
            int have = pearls(o);
            if (have < max) {
                l -= LAYERS;
                pearls.put(o, have + 1);
                completed(p, st, have + 1);
                continue;
            }
            // At the cap, nacre_reef_king crowns the owner if not already crowned and the cooldown
            // has passed; surplus layers are discarded.
            if (has(st, "nacre_reef_king") && !crowned(o) && now >= crownCd.getOrDefault(o, 0L)) {
                crown(p.method_51469(), p, st);
                l = 0;
                break;
            }
            // Otherwise layers are clamped to 4, so the next layer makes a pearl once one has been
            // spent.
            l = LAYERS - 1;
            break;
        }
        layers.put(o, l);
        showPearls(p.method_51469(), p, false);
    }

    private void completed(class_3222 p, TalentStats st, int n) {
        class_3218 sl = p.method_51469();
        fx(sl, "nacre_pearl_form", p.method_19538(), new class_243(p.method_5628(), n, 0), 0, 1.0);
        // Each new pearl releases a radius-4 tide.
        if (has(st, "nacre_tide")) tide(sl, p, p.method_19538(), 4.0, (float) (3.0 * mult(p)), 1.0);
    }

    /** 范围潮汐: 伤害、减速并向外击退. */
    private void tide(class_3218 sl, class_3222 p, class_243 at, double r, float dmg, double push) {
        fx(sl, "nacre_tide", at, new class_243(r, 0, 0), 0, 1.0);
        // Damage lands 3 ticks after the effect, using the monster list from that moment.
        later(3, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, r)) {
                // hit++ >= 10 stops after ten monsters.
                if (hit++ >= 10) break;
                hurt(m, p, dmg);
                m.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true));
                class_243 d = m.method_19538().method_1020(at);
                // Monsters standing horizontally on the centre get no knockback, which avoids a
                // zero direction; others are pushed outward.
                if (d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350 > 1.0E-4) m.method_6005(push, -d.field_1352, -d.field_1350);
            }
        });
    }

    /** 珠爆: 范围伤害并施加虚弱. */
    private void burst(class_3218 sl, class_3222 p, TalentStats st, class_243 at) {
        // Damage is fixed from mult at call time, before the delayed hits.
        float dmg = (float) (5.0 * mult(p));
        fx(sl, "nacre_pearl_burst", at, new class_243(2.5, 0, 0), 0, 1.0);
        later(1, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 2.5)) {
                // At most eight monsters are hit.
                if (hit++ >= 8) break;
                hurt(m, p, dmg);
                m.method_6092(new class_1293(class_1294.field_5911, 60, 0, false, true));
            }
        });
        if (has(st, "nacre_iridescence") && p.method_5805()) p.method_6025(2.0F);
    }

    private void crown(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        boolean tsunami = has(st, "nacre_tsunami");
        // With nacre_tsunami the crown lasts 400 ticks and the cooldown ends 1300 ticks after it
        // starts; without it, 300 and 1500.
        int dur = tsunami ? 400 : 300;
        crownUntil.put(o, now + dur);
        crownCd.put(o, now + dur + (tsunami ? 900 : 1200));
        fx(sl, "nacre_crown", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1.0);
        p.method_6092(new class_1293(class_1294.field_5900, dur, 0, true, false, true));
    }

    private void uncrown(class_3218 sl, class_3222 p) {
        UUID o = p.method_5667();
        // All pearls and layers are spent on a radius-6 tide at 8 times mult.
        pearls.remove(o);
        layers.remove(o);
        tide(sl, p, p.method_19538(), 6.0, (float) (8.0 * mult(p)), 1.4);
        fx(sl, "nacre_wave", p.method_19538(), new class_243(6.0, 0, 0), 0, 1.0);
    }

    /** 每秒: 水喷射、战斗中积层、加冕时齐射. */
    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp, double mult, boolean inCombat) {
        UUID o = p.method_5667();
        // Without the base talent, all of this owner's state is dropped.
        if (!has(st, "nacre_layers")) { forget(o); return; }
        class_3218 sl = p.method_51469();
        boolean king = crowned(o);
        // crownUntil stays in the map after expiry as a marker, so the first perSecond after the
        // deadline removes it and runs uncrown once.
        if (!king && crownUntil.containsKey(o)) {
            crownUntil.remove(o);
            uncrown(sl, p);
        }
        boolean shot = false;
        // A jet can fire every 60 ticks in combat; it starts from the companion when one exists.
        if (has(st, "nacre_jet") && inCombat && now - jetAt.getOrDefault(o, -100L) >= 60L) {
            class_1309 origin = comp != null ? comp : p;
            if (jet(sl, p, origin, st, mult)) {
                jetAt.put(o, now);
                shot = true;
                if (comp != null) {
                    PetDef def = PetCatalog.get(comp.getPetId());
                    comp.playCastClip(def == null ? null : def.castBolt);
                }
            }
        }
        // An idle layer is added only in seconds without a jet, and at most once per 60 ticks on
        // its own stamp.
        if (inCombat && !shot && now - idleLayerAt.getOrDefault(o, -100L) >= 60L) {
            idleLayerAt.put(o, now);
            addLayers(p, st, 1);
        }
        if (king) volley(sl, p, mult);
        showPearls(sl, p, false);
    }

    private boolean jet(class_3218 sl, class_3222 p, class_1309 origin, TalentStats st, double mult) {
        List<class_1588> prey = monsters(sl, origin.method_19538(), 8.0);
        if (prey.isEmpty()) return false;
        // Grained monsters sort first; List.sort is stable, so other monsters keep their order.
        prey.sort((a, b) -> Boolean.compare(grained(b), grained(a)));
        // nacre_abyss allows two targets.
        int n = Math.min(has(st, "nacre_abyss") ? 2 : 1, prey.size());
        float dmg = (float) (2.5 * mult);
        class_243 from = chest(origin);
        for (int i = 0; i < n; i++) {
            class_1588 m = prey.get(i);
            fx(sl, "nacre_spout", from, chest(m).method_1020(from), 0, 1.0);
            // Each hit lands 4 ticks later, and only if the target is still alive.
            later(4, () -> {
                if (!m.method_5805()) return;
                hurt(m, p, dmg);
                m.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true));
            });
        }
        // A successful jet adds a layer even while its hits are still pending.
        addLayers(p, st, 1);
        return true;
    }

    private void volley(class_3218 sl, class_3222 p, double mult) {
        List<class_1588> prey = monsters(sl, p.method_19538(), 8.0);
        // One shot per pearl, at least one, limited by monsters in range; no pearls are spent.
        // With 3 pearls and 2 monsters, two shots fire, 4 and 5 ticks later.
        int n = Math.min(Math.max(1, pearls(p.method_5667())), prey.size());
        float dmg = (float) (3.0 * mult);
        class_243 from = p.method_19538().method_1031(0, 1.2, 0);
        for (int i = 0; i < n; i++) {
            class_1588 m = prey.get(i);
            fx(sl, "nacre_pearl_shot", from, chest(m).method_1020(from), 0, 1.0);
            later(4 + i, () -> { if (m.method_5805()) hurt(m, p, dmg); });
        }
    }

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner, class_1309 attacker, TalentStats st) {
        // Only server levels and positive damage are handled.
        if (!(victim.method_37908() instanceof class_3218 sl) || e.getNewDamage() <= 0) return;
        class_3222 p = player(sl, owner);
        if (p == null) return;
        // A monster that hits the owner gets a grain mark lasting 160 ticks; each hit refreshes
        // it, and the effect plays only when the mark is new.
        if (has(st, "nacre_irritant") && aggressor(attacker) && attacker instanceof class_1588
                && (grain.size() < MAX_TRACKED || grain.containsKey(attacker.method_5667()))) {
            boolean fresh = !grained(attacker);
            grain.put(attacker.method_5667(), now + 160L);
            grainOwner.put(attacker.method_5667(), owner);
            if (fresh) fx(sl, "nacre_grain", chest(attacker), new class_243(attacker.method_5628(), 160, 0), 0, 1.0);
        }
        // The remaining steps apply only when the victim is the owner player.
        if (victim != p) return;
        int n = pearls(owner);
        // Each pearl cuts damage by 4%: 3 pearls give x0.88, 4 pearls give x0.84.
        if (n > 0) e.setNewDamage(e.getNewDamage() * (1.0F - 0.04F * n));
        // The shell fires when the hit would leave the player below 30% of max health. Example:
        // max 20, health 8, damage 4 leaves 4, below 6, so one pearl is spent, damage drops to 1.6
        // and a 160-tick cooldown starts.
        if (has(st, "nacre_shell") && n > 0 && now >= shellCd.getOrDefault(owner, 0L)
                && p.method_6032() - e.getNewDamage() < p.method_6063() * 0.3F) {
            shellCd.put(owner, now + 160L);
            pearls.put(owner, n - 1);
            e.setNewDamage(e.getNewDamage() * 0.4F);
            p.method_6092(new class_1293(class_1294.field_5898, 100, 0, true, false, true));
            fx(sl, "nacre_shell", p.method_19538(), new class_243(p.method_5628(), 0, 0), 0, 1.0);
            if (aggressor(attacker)) {
                class_243 d = attacker.method_19538().method_1020(p.method_19538());
                if (d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350 > 1.0E-4) attacker.method_6005(1.2, -d.field_1352, -d.field_1350);
            }
            showPearls(sl, p, false);
        }
        // Being hurt adds at most one layer per 20 ticks.
        if (now - hurtLayerAt.getOrDefault(owner, -100L) >= 20L) {
            hurtLayerAt.put(owner, now);
            addLayers(p, st, 1);
        }
    }

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src, UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl) || !(victim instanceof class_1588) || !victim.method_5805()) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        // Grained monsters take 20% more damage.
        if (has(st, "nacre_irritant") && grained(victim)) amount *= 1.2F;
        // Only hits where both src and the source's method_5526 are the player count toward pearl
        // shots.
        if (src == p && e.getSource().method_5526() == p && has(st, "nacre_pearlshot")) {
            int c = throwCount.getOrDefault(owner, 0) + 1;
            // Every fourth counted hit spends a pearl; without pearls the count holds at 4, so the
            // next hit after a pearl forms fires at once.
            if (c >= 4 && pearls(owner) > 0) {
                throwCount.put(owner, 0);
                pearls.put(owner, pearls(owner) - 1);
                class_243 from = p.method_19538().method_1031(0, 1.2, 0);
                class_243 at = victim.method_19538();
                fx(sl, "nacre_pearl_shot", from, chest(victim).method_1020(from), 0, 1.3);
                // The burst point is captured now; the victim may move in the 4-tick delay.
                later(4, () -> burst(sl, p, st, at));
                showPearls(sl, p, false);
            } else throwCount.put(owner, Math.min(c, 4));
        }
        return amount;
    }

    private void grainDied(class_1309 dead) {
        UUID o = grainOwner.get(dead.method_5667());
        // Credit is given only while the mark is still active at death.
        if (o == null || !(dead.method_37908() instanceof class_3218 sl) || grain.getOrDefault(dead.method_5667(), 0L) <= now) return;
        class_3222 p = player(sl, o);
        // No stats are passed in, so they are looked up by owner.
        TalentStats st = stats(o);
        if (p == null || !has(st, "nacre_irritant")) return;
        fx(sl, "nacre_grain_pop", chest(dead), null, 0, 1.0);
        addLayers(p, st, 2);
    }

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        if (!has(st, "nacre_current") || !(pet.method_37908() instanceof class_3218 sl)) return;
        UUID o = rider.method_5667();
        // Slot 0 waits 8 ticks, then spends a pearl on a burst at the pet, or adds 2 layers if
        // there are none.
        if (slot == 0) {
            later(8, () -> {
                if (!pet.method_5805() || pet.method_37908() != sl) return;
                if (pearls(o) > 0) {
                    pearls.put(o, pearls(o) - 1);
                    burst(sl, rider, st, pet.method_19538());
                    showPearls(sl, rider, false);
                } else addLayers(rider, st, 2);
            });
        } else if (slot == 1) {
            // Slot 1 tops up to the next pearl: with 2 layers it adds 3, with 0 it adds 5; a crown
            // doubles this.
            addLayers(rider, st, Math.max(1, LAYERS - layers(o)));
        }
    }
}
