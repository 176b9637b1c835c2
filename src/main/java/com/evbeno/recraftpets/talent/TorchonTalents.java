/*
 * Tracks a per-owner heat gauge for the torchon kit and turns it into bonus fire damage. Heat
 * comes from combat seconds, owner hits and owner damage taken, and decays out of combat. With the
 * right talents, full heat casts an ingot and the third ingot lights a timed furnace. When the
 * furnace ends, perSecond floods the area and spends the ingots. All state lives in maps keyed by
 * owner UUID that every hook shares, and `now` supplies the current tick for end times and
 * cooldowns.
 */
package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;

import java.util.HashMap;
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

/**
 * 토르숀 킷 — 열기 게이지, 주괴, 용광로, 쏟기.
 */
public final class TorchonTalents extends PetKit {
    public TorchonTalents() { super("torchon", "torchon_"); }

    /** 열기 최대치. */
    private static final int MAX_HEAT = 100;
    /**
     * Upper bound on stored ingots; castIngot only runs below it, and reaching it is what can
     * light the furnace.
     */
    private static final int MAX_INGOTS = 3;

    /** 열기 체감 임계. */
    private static final int HOT = 50, WHITE = 80;

    /**
     * Checked only against the size of the heat map; going over it wipes every owner's state at
     * once, not just stale entries.
     */
    private static final int MAX_OWNERS = 512;

    /** 열기 (0~100). */
    private final Map<UUID, Integer> heat = new HashMap<>();
    private final Map<UUID, Integer> ingots = new HashMap<>();
    private final Map<UUID, Integer> anvilCount = new HashMap<>();
    /**
     * The next four maps hold the tick of the last heat gain, cinder volley or backdraft. Their
     * -100 default lets the first event pass its cooldown.
     */
    private final Map<UUID, Long> hurtHeatAt = new HashMap<>();
    private final Map<UUID, Long> hitHeatAt = new HashMap<>();
    private final Map<UUID, Long> cinderAt = new HashMap<>();
    private final Map<UUID, Long> backdraftAt = new HashMap<>();
    /** 용광로 지속 종료 틱. */
    private final Map<UUID, Long> furnaceUntil = new HashMap<>();
    /**
     * Earliest tick at which the furnace may light again, counted from ignition rather than from
     * the furnace's end.
     */
    private final Map<UUID, Long> furnaceCd = new HashMap<>();
    /** 체감 임계 표시 상태. */
    private final Map<UUID, Integer> shownTier = new HashMap<>();

    /**
     * Drops the owner from all ten maps; perSecond calls this when the heat talent is missing.
     */
    @Override
    public void forget(UUID owner) {
        heat.remove(owner); ingots.remove(owner); anvilCount.remove(owner);
        hurtHeatAt.remove(owner); hitHeatAt.remove(owner);
        cinderAt.remove(owner); backdraftAt.remove(owner);
        furnaceUntil.remove(owner); furnaceCd.remove(owner); shownTier.remove(owner);
    }

    /** OOM 안전장치: 1분마다 검사해 주인 수가 상한을 넘으면 모든 맵을 비운다. */
    @Override
    public void tick() {
        // Runs once every 1200 ticks, so an overflow can persist for up to that long.
        if (now % 1200 != 0) return;
        if (heat.size() > MAX_OWNERS) {
            heat.clear(); ingots.clear(); anvilCount.clear(); hurtHeatAt.clear();
            hitHeatAt.clear(); cinderAt.clear(); backdraftAt.clear(); furnaceUntil.clear();
            furnaceCd.clear(); shownTier.clear();
        }
    }

    private int heat(UUID o) { return heat.getOrDefault(o, 0); }
    private int ingots(UUID o) { return ingots.getOrDefault(o, 0); }
    /**
     * Strictly greater, so on the end tick itself the furnace already counts as out.
     */
    private boolean furnace(UUID o) { return furnaceUntil.getOrDefault(o, 0L) > now; }

    /**
     * Maps heat to a display tier, e.g. 100→3, 85→2, 50→1, 49→0.
     */
    private static int tier(int h) {
        return h >= MAX_HEAT ? 3 : h >= WHITE ? 2 : h >= HOT ? 1 : 0;
    }

    /** 적 대상: 살아 있는 몬스터. */
    private static boolean foe(class_1309 e) {
        return e instanceof class_1588 && e.method_5805();
    }

    /** 보복 대상: 살아 있고 플레이어도 동료도 아닌 개체. */
    private static boolean aggressor(class_1309 e) {
        return e != null && e.method_5805() && !(e instanceof class_1657) && !(e instanceof CompanionEntity);
    }

    /**
     * Does nothing when heat and ingots are both zero. Otherwise it sends the player's entity id,
     * heat and ingot count as the vector, a furnace flag, and a final 1 when loud or 0.01 when
     * quiet.
     */
    private void showHeat(class_3218 sl, class_3222 p, boolean loud) {
        UUID o = p.method_5667();
        int h = heat(o), n = ingots(o);
        if (h <= 0 && n <= 0) return;
        fx(sl, "torchon_heat", p.method_19538(), new class_243(p.method_5628(), h, n),
                furnace(o) ? 1 : 0, loud ? 1 : 0.01);
    }

    /**
     * Ignored while the furnace burns. Bellows rounds up, so 2→3, 4→6 and 12→18, and the result is
     * capped at 100.
     */
    private void gainHeat(class_3222 p, TalentStats st, int n) {
        if (!has(st, "torchon_heat") || n <= 0) return;
        UUID o = p.method_5667();
        if (furnace(o)) return;
        if (has(st, "torchon_bellows")) n = (int) Math.ceil(n * 1.5);
        int h = Math.min(MAX_HEAT, heat(o) + n);
        heat.put(o, h);
        class_3218 sl = p.method_51469();
        // Reaching the cap with the ingot talent and room for an ingot casts one and skips the
        // tier display. With three ingots already stored, heat just stays at 100.
        if (h >= MAX_HEAT && has(st, "torchon_ingot") && ingots(o) < MAX_INGOTS) {
            castIngot(sl, p, st);
            return;
        }
        int t = tier(h);
        // Only a rising tier shows loudly; decay, casting and flooding lower shownTier so the next
        // climb shows again.
        if (t > shownTier.getOrDefault(o, 0)) {
            shownTier.put(o, t);
            showHeat(sl, p, true);
        }
    }

    /* ================= 주괴 → 용광로 → 범람 ================= */

    private void castIngot(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        int n = ingots(o) + 1;
        ingots.put(o, n);
        // Dropping to 70 means each further ingot takes 30 more heat.
        heat.put(o, 70);
        shownTier.put(o, tier(70));
        fx(sl, "torchon_ingot_cast", p.method_19538(), new class_243(p.method_5628(), n, 0), 0, 1);
        if (n >= MAX_INGOTS && has(st, "torchon_blastfurnace")
                && now >= furnaceCd.getOrDefault(o, 0L)) {
            ignite(sl, p, st);
        }
    }

    /**
     * Furnace lasts 240 ticks, or 320 with eternal forge. Its cooldown ends 1440 or 1220 ticks
     * after ignition. The status effect outlasts the furnace by 40 ticks, and the anvil counter
     * restarts for the shorter furnace cycle.
     */
    private void ignite(class_3218 sl, class_3222 p, TalentStats st) {
        UUID o = p.method_5667();
        boolean eternal = has(st, "torchon_eternal_forge");
        int dur = eternal ? 320 : 240;
        furnaceUntil.put(o, now + dur);
        furnaceCd.put(o, now + dur + (eternal ? 900 : 1200));
        heat.put(o, MAX_HEAT);
        anvilCount.remove(o);
        p.method_6092(new class_1293(class_1294.field_5918, dur + 40, 0, true, false, true));
        fx(sl, "torchon_furnace", p.method_19538(), new class_243(p.method_5628(), dur, 0), 0, 1);
    }

    /**
     * Takes every ingot and sets heat to 40. Damage is (3 + 2n)·mult, so three ingots give 9·mult.
     * The blast resolves 6 ticks later around the position captured now.
     */
    private void flood(class_3218 sl, class_3222 p) {
        UUID o = p.method_5667();
        int n = ingots(o);
        ingots.remove(o);
        heat.put(o, 40);
        shownTier.put(o, 0);
        class_243 at = p.method_19538();
        float dmg = (float) ((3 + 2 * n) * mult(p));
        fx(sl, "torchon_flood", at, new class_243(5.0, n, 0), 0, 1);
        later(6, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 5.0)) {
                // The counter is checked before the increment, so at most 12 monsters are hit.
                if (hit++ >= 12) break;
                hurt(m, p, dmg);
                m.method_5639(4);
                class_243 push = m.method_19538().method_1020(at);
                // Each monster's horizontal offset from the centre is passed negated. The length
                // test skips monsters standing almost on the centre, where the offset has no
                // usable direction.
                if (push.field_1352 * push.field_1352 + push.field_1350 * push.field_1350 > 1e-4) {
                    m.method_6005(0.9, -push.field_1352, -push.field_1350);
                }
            }
        });
    }

    /* ================= 플레이어 틱: 증발 · 그을음 ================= */

    @Override
    public void perSecond(class_3222 p, TalentStats st, CompanionEntity comp,
                          double mult, boolean inCombat) {
        UUID o = p.method_5667();
        if (!has(st, "torchon_heat")) { forget(o); return; }
        class_3218 sl = p.method_51469();
        boolean hot = furnace(o);
        // An end tick still stored but already passed marks an expired furnace. Removing it first
        // makes the flood fire once. Flood's heat of 40 then takes this call's combat gain or idle
        // decay, since hot is false.
        if (!hot && furnaceUntil.containsKey(o)) {
            furnaceUntil.remove(o);
            flood(sl, p);
        }
        if (hot) {
            // Heat is pinned at 100 for the whole furnace, because gainHeat ignores gains then.
            heat.put(o, MAX_HEAT);
            roar(sl, p, mult);
        } else if (inCombat) {
            gainHeat(p, st, 2);
        } else {
            int h = heat(o);
            if (h > 0) {
                // Out of combat, heat drains 15 per second, so 70 reaches 0 in five seconds, and
                // an empty gauge drops its entry.
                h = Math.max(0, h - 15); // 1초당 −15
                if (h == 0) heat.remove(o); else heat.put(o, h);
                shownTier.put(o, tier(h));
            }
        }
        // Volleys are at least 40 ticks apart, but the cooldown is only stamped when cinders found
        // a target.
        if (has(st, "torchon_cinders") && inCombat
                && now - cinderAt.getOrDefault(o, -100L) >= 40) {
            // Shots start from the companion when there is one, otherwise from the player.
            class_1309 origin = comp != null ? comp : p;
            if (cinders(sl, p, origin, st, mult)) {
                cinderAt.put(o, now);
                if (comp != null) {
                    PetDef def = PetCatalog.get(comp.getPetId());
                    comp.playCastClip(def == null ? null : def.castBolt);
                }
            }
        }
        showHeat(sl, p, false);
    }

    /** 그을음 — 주변 적에게 불씨를 날린다. 열기가 높으면 두 발. */
    private boolean cinders(class_3218 sl, class_3222 p, class_1309 origin,
                            TalentStats st, double mult) {
        List<class_1588> prey = monsters(sl, origin.method_19538(), 7.0);
        if (prey.isEmpty()) return false;
        int h = heat(p.method_5667());
        // Fires at the first one or two monsters in the list within 7 blocks, two at heat 50 or
        // more.
        int n = Math.min(h >= HOT ? 2 : 1, prey.size());
        double k = has(st, "torchon_whitehot") && h >= WHITE ? 1.5 : 1.0;
        // For example, at heat 80 with whitehot: (2 + 2.4)·mult·1.5 = 6.6·mult.
        float dmg = (float) ((2 + 0.03 * h) * mult * k);
        class_243 from = chest(origin).method_1031(0.0, 0.3, 0.0);
        for (int i = 0; i < n; i++) {
            class_1588 m = prey.get(i);
            fx(sl, "torchon_cinder", from, chest(m).method_1020(from), 0, h >= WHITE ? 1.3 : 1.0);
            // Hits land 5 and 7 ticks later and are skipped if the target has died meanwhile.
            later(5 + i * 2, () -> {
                if (!m.method_5805()) return;
                hurt(m, p, dmg);
                m.method_5639(2);
            });
        }
        return true;
    }

    /** 용광로 중 주인 주변에 매초 화염 피해. */
    private void roar(class_3218 sl, class_3222 p, double mult) {
        class_243 at = p.method_19538();
        fx(sl, "torchon_roar", at, new class_243(p.method_5628(), 4.0, 0), 0, 1);
        // Each second hits at most 8 monsters within 4 blocks for 3·mult.
        float dmg = (float) (3.0 * mult);
        int hit = 0;
        for (class_1588 m : monsters(sl, at, 4.0)) {
            if (hit++ >= 8) break;
            hurt(m, p, dmg);
            m.method_5639(3);
        }
    }

    /* ================= 피격: 역화 ================= */

    @Override
    public void onOwnerHurt(LivingDamageEvent.Pre e, class_1309 victim, UUID owner,
                            class_1309 attacker, TalentStats st) {
        if (!(victim.method_37908() instanceof class_3218 sl)) return;
        // 피해가 없는 피격은 열기를 주지 않는다.
        if (e.getNewDamage() <= 0) return;
        class_3222 p = player(sl, owner);
        if (p == null) return;
        // Being hurt gives +12 heat at most once per 10 ticks. The backdraft check below reads
        // heat after this gain, so this very hit can lift it to 50.
        if (now - hurtHeatAt.getOrDefault(owner, -100L) >= 10) {
            hurtHeatAt.put(owner, now);
            gainHeat(p, st, 12);
        }
        // Backdraft needs the attacker to be the damage source's own method_5526 entity, not an
        // indirect cause, and has a 20-tick cooldown.
        if (has(st, "torchon_backdraft") && heat(owner) >= HOT && aggressor(attacker)
                && e.getSource().method_5526() == attacker
                && now - backdraftAt.getOrDefault(owner, -100L) >= 20) {
            backdraftAt.put(owner, now);
            float dmg = (float) (2.0 * mult(p));
            fx(sl, "torchon_backdraft", chest(victim), chest(attacker).method_1020(chest(victim)), 0, 1);
            later(2, () -> {
                if (!attacker.method_5805()) return;
                hurt(attacker, p, dmg);
                attacker.method_5639(3);
                attacker.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true));
            });
        }
    }

    /* ================= 타격: 열기 보너스 · 모루 ================= */

    @Override
    public float onOwnerHit(LivingDamageEvent.Pre e, class_1309 victim, class_1297 src,
                            UUID owner, TalentStats st, float amount) {
        if (!(victim.method_37908() instanceof class_3218 sl)) return amount;
        if (!foe(victim)) return amount;
        class_3222 p = player(sl, owner);
        if (p == null) return amount;
        int h = heat(owner);
        // Integer division gives +4% per full 20 heat: heat 59 gives ×1.08, heat 100 gives ×1.20.
        // It uses heat from before this hit's gain.
        if (h > 0) amount *= 1F + 0.04F * (h / 20);
        if (has(st, "torchon_whitehot") && h >= WHITE) victim.method_5639(3);

        // Only the owner's own direct hits advance the anvil counter. A strike fires on every 4th,
        // or every 2nd during the furnace.
        if (src == p && e.getSource().method_5526() == p && has(st, "torchon_anvil")) {
            int c = anvilCount.getOrDefault(owner, 0) + 1;
            // 용광로 중에는 모루 주기가 절반.
            if (c >= (furnace(owner) ? 2 : 4)) {
                anvilCount.put(owner, 0);
                amount += anvil(sl, victim, p, st, h);
            } else {
                anvilCount.put(owner, c);
            }
        }
        // Hit heat (+4) is limited to once per 5 ticks and is separate from the anvil's own +8.
        if (now - hitHeatAt.getOrDefault(owner, -100L) >= 5) {
            hitHeatAt.put(owner, now);
            gainHeat(p, st, 4);
        }
        return amount;
    }

    /** 모루 내려찍기 — 본타격에 덧붙는 보너스 + 스플래시 + 담금질. */
    private float anvil(class_3218 sl, class_1309 victim, class_3222 p,
                        TalentStats st, int h) {
        UUID o = p.method_5667();
        double mult = mult(p);
        // Unlike the hit bonus, this division is real-valued: heat 50 adds 5.5·mult.
        float extra = (float) ((3 + h / 20.0) * mult);
        class_243 at = victim.method_19538();
        fx(sl, "torchon_anvil", chest(victim), new class_243(h, 0, 0), 0, 1);
        float splash = (float) (1.5 * mult);
        later(1, () -> {
            int hit = 0;
            for (class_1588 m : monsters(sl, at, 2.0)) {
                // The main target is skipped before the counter, so it doesn't use up one of the 5
                // splash slots.
                if (m == victim) continue;
                if (hit++ >= 5) break;
                hurt(m, p, splash);
            }
        });
        // Quench spends one stored ingot per anvil strike while any remain.
        if (has(st, "torchon_quench") && ingots(o) > 0) {
            ingots.put(o, ingots(o) - 1);
            quench(sl, victim, p, st);
        }
        gainHeat(p, st, 8);
        return extra;
    }

    /** 담금질 — 주괴 하나를 소모해 대상과 주변에 증기 피해. */
    private void quench(class_3218 sl, class_1309 victim, class_3222 p, TalentStats st) {
        boolean damascus = has(st, "torchon_damascus");
        double mult = mult(p);
        // Damascus raises the main hit from 6·mult to 9·mult and the radius from 2 to 3. The
        // status effect uses amplifier 1 for 40 ticks.
        float dmg = (float) (6.0 * mult * (damascus ? 1.5 : 1.0));
        float splash = (float) (3.0 * mult);
        double r = damascus ? 3.0 : 2.0;
        class_243 at = victim.method_19538();
        fx(sl, "torchon_quench", at, new class_243(r, 0, 0), 0, 1);
        later(2, () -> {
            if (victim.method_5805()) {
                hurt(victim, p, dmg);
                victim.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, true));
            }
            int hit = 0;
            for (class_1588 m : monsters(sl, at, r)) {
                if (m == victim) continue;
                if (hit++ >= 6) break;
                hurt(m, p, splash);
                m.method_5639(3);
            }
        });
    }

    /* ================= 탈것 능력: 쏟기 · 점화 ================= */

    @Override
    public void onMountPower(CompanionEntity pet, class_3222 rider, int slot, TalentStats st) {
        // Both mount slots need the pour talent; slot 1 still needs the heat talent inside
        // gainHeat.
        if (!has(st, "torchon_pour")) return;
        if (!(pet.method_37908() instanceof class_3218 sl)) return;
        UUID o = rider.method_5667();
        if (slot == 0) {
            // 쏟기 — 주괴가 없으면 대신 열기 +20.
            int n = ingots(o);
            if (n <= 0) { gainHeat(rider, st, 20); return; }
            ingots.remove(o);
            // Horizontal look direction, falling back to +z when looking straight up or down, then
            // normalised.
            class_243 look = rider.method_5720().method_18805(1, 0, 1);
            if (look.method_1027() < 1e-4) look = new class_243(0, 0, 1);
            look = look.method_1029();
            // One puddle per ingot, spaced 3 blocks apart ahead of the pet: three ingots give 3, 6
            // and 9 blocks.
            for (int i = 1; i <= n; i++) {
                puddle(sl, rider, pet.method_19538().method_1019(look.method_1021(3.0 * i)));
            }
            showHeat(sl, rider, false);
        } else if (slot == 1 && !furnace(o)) {
            // Fills the gauge in one step, which with the ingot talent casts an ingot right away.
            gainHeat(rider, st, MAX_HEAT);
        }
    }

    private void puddle(class_3218 sl, class_3222 p, class_243 at) {
        fx(sl, "torchon_puddle", at, null, 0, 1);
        float dmg = (float) (2.0 * mult(p));
        // Four pulses at 20, 40, 60 and 80 ticks. Each stops if the rider has died or left the
        // world, and hits up to 6 monsters within 1.8 blocks for 2·mult.
        for (int s = 1; s <= 4; s++) {
            later(s * 20, () -> {
                if (!p.method_5805() || p.method_51469() != sl) return;
                int hit = 0;
                for (class_1588 m : monsters(sl, at, 1.8)) {
                    if (hit++ >= 6) break;
                    hurt(m, p, dmg);
                    m.method_5639(2);
                }
            });
        }
    }
}
