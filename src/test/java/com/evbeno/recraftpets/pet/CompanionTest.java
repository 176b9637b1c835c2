/*
 * Walks CompKo through four steps: summon with nothing equipped, summon with kitsune, recall, then
 * a knock-out. The knock-out starts a 60 s respawn, during which recall is refused and after which
 * the companion returns. Results are checked through chat lines, entity add/remove lines, and the
 * active state PetManager and CompanionManager keep under the player's UUID.
 */
package com.evbeno.recraftpets.pet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;

import org.junit.jupiter.api.Test;

/** /pet summon deploys the companion, /pet recall puts it away; knocked out, it comes back after the cooldown. */
class CompanionTest {
    /**
     * Name-based UUID for CompKo, used as the key for the manager lookups.
     */
    private static final UUID KO = UUID.nameUUIDFromBytes("OfflinePlayer:CompKo".getBytes());

    private static void seen(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in " + out);
    }

    private static boolean added(List<String> out, String type) {
        return out.stream().anyMatch(l -> l.startsWith("entity added: recraftpets:" + type + " #"));
    }

    @Test
    void summonRecallKnockOutRespawn() {
        Game.run("join CompKo");
        seen(Game.run("as CompKo /pet summon"), "[CompKo] chat: ! Équipe un familier d'abord (/pet equip <id>).");
        Game.run("/pet give CompKo kitsune", "tick 1");
        List<String> out = Game.run("as CompKo /pet summon");
        seen(out, "[CompKo] chat: ! Compagnon kitsune déployé ! (/pet recall pour le ranger)");
        // Deploying swaps the follower for the companion: a companion entity is added, the pet
        // entity is removed, and PetManager no longer holds an active pet.
        assertTrue(added(out, "companion") && out.stream().anyMatch(l -> l.startsWith("entity removed: recraftpets:pet #")), out.toString());
        assertFalse(PetManager.hasActive(KO));

        out = Game.run("as CompKo /pet recall");
        seen(out, "[CompKo] chat: ! Compagnon rangé.");
        // Recall reverses the swap: a pet entity is added and CompanionManager drops the
        // companion.
        assertTrue(added(out, "pet") && !CompanionManager.hasActive(KO), out.toString());

        Game.run("as CompKo /pet summon");
        CompanionManager.active(KO).method_5768(); // killed, as /kill does
        // The knock-out is reported on the next tick after the kill.
        seen(Game.run("tick 1"), "[CompKo] chat: ! Ton compagnon est KO ! Réapparition dans 60s.");
        seen(Game.run("as CompKo /pet recall"), "[CompKo] chat: ! Compagnon KO : impossible de le ranger (réapparition dans 60s).");
        // At 1 + 1190 = 1191 ticks after the kill, the 60 s (1200 ticks at 20 per second) have not
        // run out. Ten more ticks reach 1201, and the companion returns.
        assertFalse(Game.run("tick 1190").contains("[CompKo] chat: ! Ton compagnon est de retour !"));
        out = Game.run("tick 10");
        seen(out, "[CompKo] chat: ! Ton compagnon est de retour !");
        assertTrue(added(out, "companion") && CompanionManager.hasActive(KO), out.toString());
    }
}
