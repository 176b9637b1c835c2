/*
 * Drives the game harness as the operator Dev to grant Alice a pet, three rare eggs and 500
 * Essence. It checks the chat lines both sides get, that a pet entity spawns, and that the profile
 * JSON on disk holds the grants. Unknown pet ids and egg tiers are answered to the operator with
 * an error. The same grant issued as Alice fails while the command is parsed.
 */
package com.evbeno.recraftpets.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;

import org.junit.jupiter.api.Test;

/** An operator's grants reach the target's chat and profile; mistakes are told; a non-operator is refused. */
class AdminGrantTest {
    /**
     * Checks only that each expected line appears somewhere in the output, in any order; on
     * failure the message shows the whole output.
     */
    private static void seen(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in " + out);
    }

    @Test
    void grantsMistakesAndRefusal() throws Exception {
        Game.run("join Alice");
        List<String> out = Game.run("/pet give Alice kitsune", "/pet egg Alice rare 3", "/pet essence Alice 500");
        seen(out, "[Alice] chat: ! Tu as reçu le familier kitsune ! (équipé)", "[Dev] chat: ! Familier kitsune donné à Alice.",
                "[Alice] chat: ! Tu as reçu 3× œuf rare ! Ouvre avec /pet open rare", "[Alice] chat: ! Tu as reçu 500 Essence.");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("entity added: recraftpets:pet #")), out.toString());
        // The profile file is named by the name-based UUID built from "OfflinePlayer:" plus the
        // player name, so the test computes it instead of asking the server.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
        String profile = Files.readString(Game.dir().resolve("recraftpets/players/" + alice + ".json"));
        assertTrue(profile.contains("\"kitsune\"") && profile.contains("\"essence\": 500"), profile);

        seen(Game.run("/pet give Alice dragon", "/pet egg Alice legendary"),
                "[Dev] chat: ! Familier inconnu : dragon. Voir /pet reload ou catalog.json.",
                "[Dev] chat: ! Tier d'œuf inconnu : legendary.");
        // Only the first output line is checked: for a non-operator the grant never runs and the
        // parser reports the argument.
        assertTrue(Game.run("as Alice /pet give Alice kitsune").get(0).startsWith("[Alice] chat: Incorrect argument for command"));
    }
}
