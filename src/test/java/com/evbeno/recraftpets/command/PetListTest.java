/*
 * Runs /pet list and /pet eggs for a new player, Eve, and checks the exact replies. It then grants
 * two pets and two rare eggs, and checks key lines of list, eggs and top.
 */
package com.evbeno.recraftpets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;

import org.junit.jupiter.api.Test;

/** /pet list, /pet eggs and /pet top as a player sees them, on an empty then a filled profile. */
class PetListTest {
    @Test
    void emptyThenFilledProfile() {
        Game.run("join Eve");
        // With nothing owned the output is exactly these three lines: one from list, then the
        // Essence/pity line and the no-egg line from eggs.
        assertEquals(List.of("[Eve] chat: ! Tu n'as aucun familier. Ouvre des œufs (/pet open <œuf>) ou passe par la boutique !",
                "[Eve] chat: ! Essence : 0 · Pity : 0/50", "[Eve] chat: Aucun œuf. Vote pour le serveur pour en gagner !"),
                Game.run("as Eve /pet list", "as Eve /pet eggs"));

        Game.run("/pet give Eve kitsune", "/pet give Eve mochi", "/pet egg Eve rare 2");
        List<String> out = Game.run("as Eve /pet list", "as Eve /pet eggs", "as Eve /pet top");
        // Only membership is checked, so other lines such as the leaderboard entries are not
        // pinned. The first pet given, kitsune, is the one shown as equipped.
        for (String line : List.of("[Eve] chat: ! Tes familiers (2) :", "[Eve] chat:   - mochi", "[Eve] chat:   - kitsune (équipé)",
                "[Eve] chat:   - Œuf Rare x2 (/pet open rare)", "[Eve] chat: ! Top collectionneurs :")) {
            assertTrue(out.contains(line), line + " in " + out);
        }
    }
}
