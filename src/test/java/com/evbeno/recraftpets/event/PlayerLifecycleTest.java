/*
 * Joins, leaves and rejoins players through the harness. It checks entity add/remove lines, the
 * profile JSON written at logout, and what is read back at login. Between a leave and the next
 * join the test rewrites the file with edit, so a changed value seen after the join proves the
 * login read the disk. Further cases cover an equipped id missing from the catalog and a profile
 * file that cannot be parsed.
 */
package com.evbeno.recraftpets.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.data.PetProfileStore;

import org.junit.jupiter.api.Test;

/** A player leaves and comes back: the companion or the follower returns, the profile is written
 *  at logout and read back from disk at the next login; an equipped id gone from the catalog is unequipped. */
class PlayerLifecycleTest {
    private static Path file(String name) {
        // The name-based UUID, encoded as UTF-8, gives the profile file's name under
        // recraftpets/players.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Game.dir().resolve("recraftpets/players/" + id + ".json");
    }

    private static boolean has(List<String> out, String start) {
        return out.stream().anyMatch(l -> l.startsWith(start));
    }

    /** Edits the profile file while the player is away: what comes back at login was read from disk. */
    private static void edit(String name, String regex, String to) throws Exception {
        String json = Files.readString(file(name));
        Files.writeString(file(name), json.replaceFirst(regex, to));
    }

    @Test
    void companionAndFollowerComeBackAfterReconnecting() throws Exception {
        // LifeComp has a deployed companion while LifeFol keeps the ordinary follower, whose
        // entity type is pet.
        Game.run("join LifeComp", "join LifeFol", "/pet give LifeComp kitsune", "/pet give LifeFol mochi", "as LifeComp /pet summon", "tick 2");
        List<String> out = Game.run("leave LifeComp", "leave LifeFol");
        assertTrue(has(out, "entity removed: recraftpets:companion #") && has(out, "entity removed: recraftpets:pet #"), out.toString());
        // The deployed flag is in the file written at logout.
        assertTrue(Files.readString(file("LifeComp")).contains("\"deployed\": true"));
        // Sets the stored Essence to 777, whatever it was, while the player is offline.
        edit("LifeComp", "\"essence\": \\d+", "\"essence\": 777");

        out = Game.run("join LifeComp", "join LifeFol", "tick 1", "as LifeComp /pet eggs");
        assertTrue(has(out, "entity added: recraftpets:companion #") && has(out, "entity added: recraftpets:pet #"), out.toString());
        // Seeing 777 after rejoining shows the profile came from the edited file.
        assertTrue(has(out, "[LifeComp] chat: ! Essence : 777 "), out.toString());
        assertEquals("kitsune", PetProfileStore.getOrLoad(UUID.nameUUIDFromBytes("OfflinePlayer:LifeComp".getBytes()), "LifeComp").getEquipped());
        Game.run("leave LifeComp", "leave LifeFol");
    }

    @Test
    void unknownEquippedPetIsUnequippedAtLogin() throws Exception {
        Game.run("join LifeGone", "/pet give LifeGone galet", "leave LifeGone");
        assertTrue(Files.readString(file("LifeGone")).contains("\"equipped\": \"galet\""));
        // Replaces the equipped id with one that is not in the catalog.
        edit("LifeGone", "\"equipped\": \"galet\"", "\"equipped\": \"dragon\"");
        List<String> out = Game.run("join LifeGone", "tick 1", "leave LifeGone");
        // No follower spawns for the unknown id. The log line and the empty equipped string in the
        // file written at logout confirm it was unequipped and saved.
        assertTrue(!has(out, "entity added: recraftpets:pet #"), out.toString());
        assertTrue(Game.log().contains("LifeGone equipait 'dragon', absent du catalogue : desequipe."));
        assertTrue(Files.readString(file("LifeGone")).contains("\"equipped\": \"\""));
    }

    @Test
    void unreadableProfileIsKeptAside() throws Exception {
        Game.run("join LifeBad", "/pet give LifeBad galet", "leave LifeBad");
        // Overwrites the profile with truncated JSON that cannot be parsed.
        Files.writeString(file("LifeBad"), "{\"essence\": ");
        Game.run("join LifeBad", "leave LifeBad");
        // The unparsable content survives byte for byte in a sibling file named after the full
        // file name with ".corrupt" appended.
        assertEquals("{\"essence\": ", Files.readString(file("LifeBad").resolveSibling(file("LifeBad").getFileName() + ".corrupt")));
    }
}
