/*
 * Exercises /pet reload against three gacha.json contents, then the /petdebug bypass, tempblocks
 * and clips subcommands. Each reload round writes a config, reloads as the operator, and reads the
 * pity ceiling back through a player's /pet eggs line. The debug test raises one player to
 * permission level 2 by hand and leaves a second at the default, so the command's visibility can
 * be compared. The finally block removes the config and reloads, so later tests start from the
 * default gacha settings.
 */
package com.evbeno.recraftpets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.world.TempBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** /pet reload rereads gacha.json (normalized, or the defaults when unreadable); /petdebug bypass,
 *  tempblocks and clips, for operators only. */
class PetDebugReloadTest {
    /**
     * Looks up a joined player by name in the running server's player list.
     */
    private static class_3222 player(String name) {
        return Platform.server().method_3760().method_14566(name);
    }

    /**
     * Keeps one player's chat lines and strips the "[name] chat: " prefix, which is name.length()
     * + 9 characters long: for "Dev" that is 3 + 9 = 12.
     */
    private static List<String> chat(List<String> out, String name) {
        return out.stream().filter(l -> l.startsWith("[" + name + "] chat: ")).map(l -> l.substring(name.length() + 9)).toList();
    }

    @Test
    void reloadRereadsTheGachaConfig() throws Exception {
        Path gacha = Game.dir().resolve("config/recraftpets/gacha.json");
        Game.run("join DbgGacha");
        try {
            String pity = null;
            // The order matters: a valid threshold, a zero threshold, then truncated JSON. The
            // expected line below shows 10 for the first, and 50 for both the zero and the
            // unreadable file.
            for (String json : List.of("{\"pityThreshold\": 10}", "{\"pityThreshold\": 0}", "{\"pityThreshold\": ")) {
                // The config directory may not exist before the first write.
                Files.createDirectories(gacha.getParent());
                Files.writeString(gacha, json);
                assertEquals(List.of("! Catalogue, config gacha et progression rechargés."), chat(Game.run("/pet reload"), "Dev"));
                // Joins each round's first eggs line with single spaces, so one assertion checks
                // all three rounds in order.
                pity = (pity == null ? "" : pity + " ") + chat(Game.run("as DbgGacha /pet eggs"), "DbgGacha").get(0);
            }
            assertEquals("! Essence : 0 · Pity : 0/10 ! Essence : 0 · Pity : 0/50 ! Essence : 0 · Pity : 0/50", pity);
            // The unreadable file is reported in the log and left on disk exactly as written.
            assertTrue(Game.log().contains("gacha.json illisible") && Files.readString(gacha).equals("{\"pityThreshold\": "));
        } finally {
            // Removing the file and reloading puts the default config back for any test run after
            // this one.
            Files.deleteIfExists(gacha);
            Game.run("/pet reload", "leave DbgGacha");
        }
    }

    @Test
    void debugToolsForOperatorsOnly() {
        Game.run("join DbgOp", "join DbgUser", "/pet give DbgOp kitsune", "/pet give DbgOp mochi");
        // Grants operator level 2 directly; DbgUser keeps the default level and is refused below.
        player("DbgOp").setPermissionLevel(2);
        // The switch cooldown (pet/FollowerTest) lifted while the bypass is on.
        List<String> out = Game.run("as DbgOp /pet equip mochi", "as DbgOp /petdebug bypass", "as DbgOp /pet equip kitsune",
                "as DbgOp /petdebug bypass");
        assertEquals(List.of("! Familier mochi équipé.", "! Contournement du délai d'équipement : activé.",
                "! Familier kitsune équipé.", "! Contournement du délai d'équipement : désactivé."), chat(out, "DbgOp"));

        // Reads the current count first, so the expected value is correct whatever temporary
        // blocks are already held.
        int held = TempBlocks.held();
        TempBlocks.place(player("DbgOp").method_51469(), new class_2338(900, 64, 900), class_2246.field_10114.method_9564(), 20);
        assertEquals(List.of("! Blocs temporaires tenus : " + (held + 1) + "."), chat(Game.run("as DbgOp /petdebug tempblocks"), "DbgOp"));

        // Moves DbgOp far away so the first clips query finds no summon within 16 blocks.
        player("DbgOp").method_5814(1000, 64, 1000);
        assertEquals(List.of("! Aucune invocation à moins de 16 blocs."), chat(Game.run("as DbgOp /petdebug clips"), "DbgOp"));
        // Spawns a meteor 3 blocks east of the player, well inside the 16-block radius that clips
        // searches.
        SummonEntity.spawn(player("DbgOp").method_51469(), "meteor", player("DbgOp"), new class_243(1003, 65, 1000), null, 80, 1, 0, 1);
        assertTrue(chat(Game.run("as DbgOp /petdebug clips"), "DbgOp").get(0).startsWith("! meteor : "));

        // Without the permission level, /petdebug is reported as an unknown command.
        assertTrue(chat(Game.run("as DbgUser /petdebug bypass"), "DbgUser").get(0).startsWith("Unknown command"));
        Game.run("leave DbgOp", "leave DbgUser");
    }
}
