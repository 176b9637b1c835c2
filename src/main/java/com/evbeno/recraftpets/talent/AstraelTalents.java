package com.evbeno.recraftpets.talent;

import com.evbeno.recraftpets.world.BlackHole;

/**
 * Talents d'Astrael : comètes, marques, satellites, gravité.
 */
public final class AstraelTalents {
    private AstraelTalents() {
    }

    // ─────────────────────────────────────────────────────────────────────────────────────────
    // Planification différée : une file minimale de tâches à lancer dans N ticks.
    // ─────────────────────────────────────────────────────────────────────────────────────────

    private static long now; // ticks écoulés, avance une fois par appel à tick()
    /**
     * TASK_AT and TASKS are parallel lists, where index i of one belongs to index i of the other.
     * Every add and remove must touch both.
     */
    private static final java.util.List<long[]> TASK_AT = new java.util.ArrayList<>();
    private static final java.util.List<Runnable> TASKS = new java.util.ArrayList<>();

    private static void later(int ticks, Runnable r) {
        // A delay below 1 is raised to 1, so a task never runs in the pass that scheduled it. The
        // earliest it runs is the next tick() call.
        TASK_AT.add(new long[]{now + Math.max(1, ticks)});
        TASKS.add(r);
    }

    public static void tick() {
        now += 1;
        if (TASKS.isEmpty()) return;
        java.util.List<Runnable> due = new java.util.ArrayList<>();
        // Walking backwards keeps the indices still to visit valid after each removal.
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            if (TASK_AT.get(i)[0] <= now) {
                due.add(TASKS.remove(i));
                TASK_AT.remove(i);
            }
        }
        // On exécute après avoir vidé la file : une tâche qui en replanifie une autre
        // ne doit pas être évaluée dans la même passe.
        for (int i = due.size() - 1; i >= 0; i--) {
            // A failing task is dropped silently so the rest of the pass still runs.
            try {
                due.get(i).run();
            } catch (Exception ignored) {
            }
        }
    }

    // Marques : propriétaire → (mob marqué → tick de pose). Expirent après MARK_LIFE ticks.
    private static final java.util.Map<java.util.UUID, java.util.Map<java.util.UUID, Long>> MARKS =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final int MARK_LIFE = 300;

    // Satellites : charges qui bloquent une attaque. Régénération lente.
    private static final java.util.Map<java.util.UUID, Integer> SATELLITES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<java.util.UUID, Long> SATELLITE_REGEN = new java.util.concurrent.ConcurrentHashMap<>();

    // Compteur de frappes pour les étoiles filantes.
    private static final java.util.Map<java.util.UUID, Integer> HITS = new java.util.concurrent.ConcurrentHashMap<>();
    // Éruption : tick de fin de recharge par propriétaire.
    private static final java.util.Map<java.util.UUID, Long> FLARE_CD = new java.util.concurrent.ConcurrentHashMap<>();
    // Sillage des comètes : chaque mob n'est touché qu'une fois par comète.
    private static final java.util.Map<net.minecraft.class_1297, java.util.Set<java.util.UUID>> WAKE =
            new java.util.WeakHashMap<>();

    /**
     * Purge des données d'un propriétaire. Sans ça les maps grossissent avec un UUID de
     * plus par propriétaire croisé dans la session.
     */
    public static void forget(java.util.UUID owner) {
        MARKS.remove(owner);
        SATELLITES.remove(owner);
        SATELLITE_REGEN.remove(owner);
        HITS.remove(owner);
        FLARE_CD.remove(owner);
    }

    /** Stats de talents du joueur, ou {@code null}. */
    private static TalentStats stats(java.util.UUID owner) {
        return owner == null ? null : TalentEngine.playerStats(owner);
    }

    /** Vrai si le joueur possède la signature {@code sig}. */
    private static boolean has(java.util.UUID owner, String sig) {
        TalentStats s = stats(owner);
        return s != null && s.signatures.contains(sig);
    }

    /** Vrai pendant une frappe infligée ici, pour que {@link #onOwnerHit} ne se redéclenche pas. */
    private static boolean driven;

    private static void hurt(net.minecraft.class_1309 target, net.minecraft.class_1657 owner, float dmg) {
        if (!(target.method_37908() instanceof net.minecraft.class_3218 level)) return;
        net.minecraft.class_1282 src = owner != null
                ? level.method_48963().method_48815(owner, owner)
                : level.method_48963().method_48831();
        // The try/finally keeps a throwing hit from leaving driven set, which would make
        // onOwnerHit skip every later hit.
        driven = true;
        try {
            target.method_5643(src, dmg);
        } finally {
            driven = false;
        }
    }

    /** Poitrine d'une cible : où les effets s'accrochent. */
    private static net.minecraft.class_243 chest(net.minecraft.class_1309 t) {
        return t.method_19538().method_1031(0, t.method_17682() * 0.5, 0);
    }

    // ─── Nuit ─────────────────────────────────────────────────────────────────────────────────

    /** Vrai la nuit, ou quand le ciel n'est pas visible au-dessus de {@code at}. */
    public static boolean inTheDark(net.minecraft.class_1937 level, net.minecraft.class_243 at) {
        net.minecraft.class_2338 pos = net.minecraft.class_2338.method_49638(at);
        return level.method_23886() || !level.method_8311(pos.method_10084());
    }

    /** Multiplicateur de nuit : +25 % dans le noir avec la signature {@code astrael_night}. */
    public static double nightMult(java.util.UUID owner, net.minecraft.class_1937 level, net.minecraft.class_243 at) {
        return has(owner, "astrael_night") && inTheDark(level, at) ? 1.25 : 1.0;
    }

    /** Salve : 3 comètes, 4 dans le noir avec la signature {@code astrael_night}. */
    public static int salvo(java.util.UUID owner, net.minecraft.class_1937 level, net.minecraft.class_243 at) {
        return has(owner, "astrael_night") && inTheDark(level, at) ? 4 : 3;
    }

    /** Puissance des comètes : +50 % par point de {@code star_power}, multipliée la nuit. */
    public static double cometPower(java.util.UUID owner, net.minecraft.class_1937 level, net.minecraft.class_243 at) {
        TalentStats s = stats(owner);
        // Worked: star_power 2 gives 1 + 2 × 0.5 = 2.0, or 2.5 in the dark with astrael_night.
        double power = 1.0 + (s == null ? 0 : s.power("star_power", 0.0)) * 0.5;
        return power * nightMult(owner, level, at);
    }

    /** Puissance du trou noir : +20 % par point de {@code gravity_power}, multipliée la nuit. */
    public static double wellPower(java.util.UUID owner, net.minecraft.class_1937 level, net.minecraft.class_243 at) {
        TalentStats s = stats(owner);
        // Worked: gravity_power 3 gives 1 + 3 × 0.2 = 1.6, or 2.0 in the dark with astrael_night.
        double power = 1.0 + (s == null ? 0 : s.power("gravity_power", 0.0)) * 0.2;
        return power * nightMult(owner, level, at);
    }

    // ─── Étoile double ────────────────────────────────────────────────────────────────────────

    /** Étoile double : vrai si le joueur a la signature {@code astrael_binary}. */
    public static boolean binary(java.util.UUID owner) {
        return has(owner, "astrael_binary");
    }

    /**
     * Sillage des comètes : les mobs traversés subissent 2.5 × power, brûlent et luisent.
     * Chaque mob n'est touché qu'une fois par comète.
     */
    public static void wake(net.minecraft.class_1297 comet, net.minecraft.class_1657 owner, double power) {
        if (owner == null || !(comet.method_37908() instanceof net.minecraft.class_3218 level)) return;
        if (!has(owner.method_5667(), "astrael_wake")) return;
        java.util.Set<java.util.UUID> done = WAKE.computeIfAbsent(comet, k -> new java.util.HashSet<>());
        for (net.minecraft.class_1588 m : level.method_8390(net.minecraft.class_1588.class,
                comet.method_5829().method_1014(1.8), net.minecraft.class_1309::method_5805)) {
            // done.add is false for a mob this comet already hit, which keeps the
            // one-hit-per-comet rule across calls.
            if (!done.add(m.method_5667())) continue;
            hurt(m, owner, (float) (2.5 * power));
            m.method_5639(3);
            m.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5912, 100, 0, true, false, false));
            com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_wake", chest(m), null, 0, 1);
        }
    }

    /** Syzygie : vrai si un trou noir du joueur se trouve à moins de 8 blocs de {@code at}. */
    public static boolean syzygy(net.minecraft.class_3218 level, net.minecraft.class_243 at,
                                 net.minecraft.class_1657 owner) {
        return owner != null && has(owner.method_5667(), "astrael_syzygy")
                && BlackHole.ownWellNear(level, at, owner.method_5667(), 8.0);
    }

    /** Supernova : l'impact libère une vague (gros dégâts, onde de choc, recul). */
    public static boolean grandSupernova(net.minecraft.class_1657 owner) {
        return owner != null && has(owner.method_5667(), "astrael_grand_supernova");
    }

    /**
     * Les conséquences d'un impact de comète.
     *
     * @param supernova l'impact est une supernova
     * @param radius    rayon de l'impact (blocs)
     */
    public static void onCometImpact(net.minecraft.class_3218 level, net.minecraft.class_243 at,
                                     net.minecraft.class_1657 owner, double power, boolean supernova, double radius) {
        if (owner == null) return;
        java.util.UUID id = owner.method_5667();
        if (has(id, "astrael_split")) {
            // Scission : des éclats frappent les 3 mobs les plus proches.
            java.util.List<net.minecraft.class_1588> near = level.method_8390(net.minecraft.class_1588.class,
                    new net.minecraft.class_238(at, at).method_1014(10),
                    net.minecraft.class_1309::method_5805);
            // Nearest first, so the counter below keeps only the 3 closest mobs within 10 blocks.
            near.sort(java.util.Comparator.comparingDouble(m -> m.method_5707(at)));
            int shot = 0;
            for (net.minecraft.class_1588 m : near) {
                if (shot++ >= 3) break;
                net.minecraft.class_243 to = chest(m).method_1020(at);
                com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_shard", at.method_1031(0, 0.6, 0), to.method_1023(0, 0.6, 0), 0, 1);
                // The shard lands 6 ticks later, and the mob may have died meanwhile, hence the
                // check. power is the value at impact.
                later(6, () -> { if (m.method_5805()) hurt(m, owner, (float) (3.5 * power)); });
            }
        }
        if (supernova && grandSupernova(owner)) {
            // Onde de choc retardée : dégâts et recul dans 1.5 × le rayon de l'impact.
            later(12, () -> {
                // Worked: an impact of radius 6 reaches 9 blocks with an effect scale of 1.0. From
                // radius 9.6 up, the scale caps at 1.6.
                double radius2 = radius * 1.5;
                com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_shockwave", at, null, 0, Math.min(1.6, radius / 6.0));
                for (net.minecraft.class_1588 m : level.method_8390(net.minecraft.class_1588.class,
                        new net.minecraft.class_238(at, at).method_1014(radius2),
                        net.minecraft.class_1309::method_5805)) {
                    hurt(m, owner, (float) (4.0 * power));
                    net.minecraft.class_243 away = m.method_19538().method_1020(at).method_1029();
                    m.method_6005(1.4, -away.field_1352, -away.field_1350);
                }
            });
        }
    }

    /** Masse critique : +30 % par mob capturé, au plus +150 %. */
    public static double criticalMass(java.util.UUID owner, int captured) {
        // Worked: 3 captured mobs give 1.9, and 5 or more cap at 2.5.
        return has(owner, "astrael_critical_mass") ? 1.0 + Math.min(1.5, 0.3 * captured) : 1.0;
    }

    /** À la clôture de la bulle : projette les mobs de la zone vers le haut. */
    public static void fling(net.minecraft.class_3218 level, java.util.UUID owner, net.minecraft.class_243 center, double r) {
        if (!has(owner, "astrael_critical_mass")) return;
        // Runs 2 ticks after the bubble closes. Players and companions are never launched.
        later(2, () -> {
            for (net.minecraft.class_1309 m : level.method_8390(net.minecraft.class_1309.class,
                    new net.minecraft.class_238(center, center).method_1014(r),
                    mm -> mm.method_5805() && !(mm instanceof net.minecraft.class_1657) && !(mm instanceof com.evbeno.recraftpets.entity.CompanionEntity))) {
                m.method_18800(m.method_18798().field_1352 * 0.2, 1.3, m.method_18798().field_1350 * 0.2); // amorti, presque vertical
                m.field_6037 = true; // la nouvelle vélocité est envoyée au client
                com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_launch", m.method_19538(), null, 0, 1);
            }
        });
    }

    /** Effets offensifs quand un monstre est frappé par le propriétaire ou son compagnon. */
    public static float onOwnerHit(com.evbeno.recraftpets.platform.event.LivingDamageEvent.Pre event,
                                   net.minecraft.class_1309 target, net.minecraft.class_1297 src,
                                   java.util.UUID owner, TalentStats s, float dmg) {
        // hurt() raises damage events of its own. Without this guard, those hits would count
        // toward stars and marks and could chain without end.
        if (driven) return dmg;
        if (!(target.method_37908() instanceof net.minecraft.class_3218 level)) return dmg;
        if (!(target instanceof net.minecraft.class_1588 m)) return dmg;
        // pop() and hurt() both accept a null player.
        net.minecraft.class_3222 player = level.method_8503().method_3760().method_14602(owner);
        boolean fromPet = src instanceof com.evbeno.recraftpets.entity.CompanionEntity;
        java.util.Map<java.util.UUID, Long> marks = MARKS.computeIfAbsent(owner, k -> new java.util.concurrent.ConcurrentHashMap<>());
        // Les marques expirent : un mob marqué une fois et oublié ne doit pas peser dans
        // le cumul du Zodiaque.
        marks.values().removeIf(t -> now - t > MARK_LIFE);

        // Zodiaque : +20 % dès que 3 marques sont posées.
        if (s.signatures.contains("astrael_zodiac") && marks.size() >= 3) {
            dmg *= 1.20f;
            event.setNewDamage(dmg);
        }
        // Étoiles filantes : une chute d'étoile toutes les 4 frappes du joueur ; avec la pluie,
        // toutes les 2 frappes, celles du compagnon comprises.
        if (s.signatures.contains("astrael_shooting_star")) {
            boolean starfall = s.signatures.contains("astrael_starrain");
            if (!fromPet || starfall) {
                int every = starfall ? 2 : 4;
                // Worked: without starrain, the 4th player hit triggers and the count resets to 0.
                // With it, every 2nd hit triggers, pet hits included.
                if (HITS.merge(owner, 1, Integer::sum) >= every) {
                    HITS.put(owner, 0);
                    starfall(level, m, player, cometPower(owner, level, m.method_19538()));
                }
            }
        }
        // Marque : la 2e frappe la fait éclater ; la liaison enchaîne sur les autres mobs marqués.
        if (s.signatures.contains("astrael_mark")) {
            // A mob that is already marked loses its mark here. It is removed before chain() runs,
            // so chain() cannot pop it a second time.
            if (marks.remove(m.method_5667()) != null) {
                // 60 % of the damage, after any Zodiac bonus.
                pop(level, m, dmg * 0.6f, player, s);
                if (s.signatures.contains("astrael_link")) chain(level, m, marks, dmg * 0.6f, player, s);
            } else {
                marks.put(m.method_5667(), now);
                // Marque affichée au-dessus de la tête.
                com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_mark", m.method_19538().method_1031(0, m.method_17682() + 0.4, 0), null, 0, 1);
            }
        }
        // The Zodiac bonus reaches the game only through setNewDamage. The return value carries
        // the same figure.
        return dmg;
    }

    /** Éclatement de marque : dégâts, et 2 PV rendus au joueur avec le Zodiaque. */
    private static void pop(net.minecraft.class_3218 level, net.minecraft.class_1309 m, float dmg,
                            net.minecraft.class_3222 player, TalentStats s) {
        hurt(m, player, dmg);
        com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_mark_pop", chest(m), null, 0, 1);
        if (player != null && s.signatures.contains("astrael_zodiac")) player.method_6025(2.0f);
    }

    /**
     * Réaction en chaîne de la liaison : chaque mob marqué à 12 blocs au plus perd sa marque
     * et éclate à son tour, avec un délai croissant.
     */
    private static void chain(net.minecraft.class_3218 level, net.minecraft.class_1309 from,
                              java.util.Map<java.util.UUID, Long> marks, float dmg,
                              net.minecraft.class_3222 player, TalentStats s) {
        net.minecraft.class_243 prev = chest(from);
        int delay = 2;
        for (java.util.Iterator<java.util.UUID> it = marks.keySet().iterator(); it.hasNext(); ) {
            java.util.UUID id = it.next();
            // Marked mobs that are unloaded or dead are dropped from the owner's marks during the
            // walk.
            if (!(level.method_14190(id) instanceof net.minecraft.class_1309 m2) || !m2.method_5805()) {
                it.remove();
                continue;
            }
            // Squared distance: 144 is 12 blocks.
            if (m2.method_5858(from) > 144) continue; // > 12 blocs : hors d'atteinte
            it.remove();
            net.minecraft.class_243 cur = chest(m2);
            com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_link", prev, cur.method_1020(prev), 0, 1);
            // Pops are staggered 2, 4, 6… ticks apart in iteration order. The copy is needed
            // because delay keeps changing.
            final int d = delay;
            later(d, () -> {
                if (m2.method_5805()) pop(level, m2, dmg, player, s);
            });
            delay += 2;
        }
    }

    /** Chute d'étoile : dégâts de zone autour de la cible, 7 ticks plus tard. */
    private static void starfall(net.minecraft.class_3218 level, net.minecraft.class_1309 target,
                                 net.minecraft.class_1657 player, double power) {
        // The position is taken now, so if the target is dead when the star lands, it strikes the
        // spot where the target was hit.
        final net.minecraft.class_243 from = target.method_19538();
        com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_starfall", from, null, 0, 1);
        later(7, () -> {
            net.minecraft.class_243 at = target.method_5805() ? target.method_19538() : from;
            for (net.minecraft.class_1588 m : level.method_8390(net.minecraft.class_1588.class,
                    new net.minecraft.class_238(at, at).method_1014(2.5),
                    net.minecraft.class_1309::method_5805)) {
                hurt(m, player, (float) (5.0 * power));
            }
        });
    }

    // ─── Satellites : bouclier + riposte ─────────────────────────────────────────────────────

    /**
     * Bouclier : un satellite bloque l'attaque d'un être vivant, puis riposte sur l'attaquant.
     * Renvoie vrai si le coup est annulé.
     */
    public static boolean absorb(com.evbeno.recraftpets.platform.event.LivingIncomingDamageEvent event,
                                 net.minecraft.class_1309 victim, java.util.UUID owner) {
        if (!(victim instanceof net.minecraft.class_3222 player) || !has(owner, "astrael_orbit")) return false;
        net.minecraft.class_1297 attacker = event.getSource().method_5529();
        // Only a still-alive living attacker other than the victim is blocked. Otherwise the hit
        // goes through untouched.
        if (!(attacker instanceof net.minecraft.class_1309 atk) || atk == victim || !atk.method_5805()) return false;
        int charges = SATELLITES.getOrDefault(owner, 0);
        if (charges <= 0) return false;
        SATELLITES.put(owner, charges - 1);
        // A block restarts the regen clock, so the next charge comes 160 ticks after the last
        // block.
        SATELLITE_REGEN.put(owner, now);
        event.setCanceled(true);
        net.minecraft.class_3218 level = player.method_51469();
        net.minecraft.class_243 from = chest(player);
        com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_orbit_block", from, chest(atk).method_1020(from), 0, 1);
        later(6, () -> {
            if (!atk.method_5805()) return;
            // Power is read when the riposte lands, 6 ticks later, so darkness at that moment
            // decides the night bonus.
            hurt(atk, player, (float) (4.0 * cometPower(owner, level, player.method_19538())));
            atk.method_6005(0.6, player.method_23317() - atk.method_23317(), player.method_23321() - atk.method_23321());
        });
        return true;
    }

    /**
     * Éruption : PV du propriétaire passant sous 30 % → nova autour de lui
     * (recharge 1200 ticks). Appelée sur le pré-damage.
     */
    public static void onOwnerHurt(com.evbeno.recraftpets.platform.event.LivingDamageEvent.Pre event,
                                   net.minecraft.class_1309 victim, java.util.UUID owner) {
        if (!(victim instanceof net.minecraft.class_3222 player) || !has(owner, "astrael_flare")) return;
        // Fires only when this hit would leave less than 30 % of max health. Worked: with max 20
        // and health 10, damage 5 leaves 5, which is under 6, so it fires.
        if (player.method_6032() - event.getNewDamage() >= player.method_6063() * 0.3f) return;
        // No entry reads as 0, so the first flare is always ready.
        if (now < FLARE_CD.getOrDefault(owner, 0L)) return;
        FLARE_CD.put(owner, now + 1200L);
        net.minecraft.class_3218 level = player.method_51469();
        com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_flare", player.method_19538(), null, 0, 1);
        // Absorption III pendant 10 s.
        player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 200, 2, true, false, true));
        for (net.minecraft.class_1309 m : level.method_8390(net.minecraft.class_1588.class,
                player.method_5829().method_1014(6.0), net.minecraft.class_1309::method_5805)) {
            hurt(m, player, 4.0f);
            m.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5919, 80, 0, true, false, true));
            m.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 80, 1, true, false, true));
            m.method_5639(3);
            net.minecraft.class_243 away = m.method_19538().method_1020(player.method_19538()).method_1029();
            m.method_6005(1.6, -away.field_1352, -away.field_1350);
        }
    }

    /** Recharge d'un satellite au plus toutes les 160 ticks quand l'orbite est active. */
    public static void perSecond(net.minecraft.class_3222 player, TalentStats s) {
        java.util.UUID id = player.method_5667();
        if (!s.signatures.contains("astrael_orbit")) {
            // Losing the signature drops the charges. Regaining it starts from full, because a
            // missing entry defaults to max.
            SATELLITES.remove(id);
            return;
        }
        // Worked: orbit_extra 1.6 rounds to 2, giving 5 satellites.
        int max = 3 + (int) Math.round(s.power("orbit_extra", 0.0));
        int cur = SATELLITES.getOrDefault(id, max);
        // With no regen entry the clock reads 0, so a missing charge returns as soon as now
        // reaches 160.
        if (cur < max && now - SATELLITE_REGEN.getOrDefault(id, 0L) >= 160L) {
            cur += 1;
            SATELLITE_REGEN.put(id, now);
        }
        // Clamps the count when max shrinks, for example when orbit_extra is lowered.
        SATELLITES.put(id, Math.min(cur, max));
        if (cur > 0) {
            net.minecraft.class_3218 level = player.method_51469();
            com.evbeno.recraftpets.network.FxPacket.play(level, "astrael_orbit", player.method_19538(), new net.minecraft.class_243(player.method_5628(), cur, 0), 0, 1);
        }
    }
}
