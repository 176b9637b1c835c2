/*
 * Opens the Dex, clicks the card carrying the equipped mark and then its Talents button, and
 * checks three things: the Talents title, the kitsune header and a counter whose total is the
 * embedded kitsune line's nodes plus ascension entries. Retour must lead back to the Dex.
 */
package com.evbeno.recraftpets.client;

import static com.evbeno.recraftpets.client.Shown.click;
import static com.evbeno.recraftpets.client.Shown.shows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.talent.TalentConfig;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The Talents button of the equipped pet's card opens its talents from the shipped data; Back returns. */
class TalentsScreenTest {
    @Test
    void talentsOfTheEquippedPet() {
        class_310.method_1551().method_1507(null);
        Game.run("/pet unequip", "/pet give Dev kitsune");
        List<String> out = Game.run("/pet");
        int[] dot = Shown.at(out, "\u25cf");
        // The click lands 20 left of and 10 below the mark, on the card itself, so its buttons are
        // drawn before Talents is clicked.
        out = click(Game.run("click " + (dot[0] - 20) + " " + (dot[1] + 10)), "Talents");
        TalentConfig.Line line = TalentConfig.embedded().line("kitsune");
        int total = line.nodes.size() + line.ascension.size();
        assertTrue(out.contains("screen TalentsScreen \"Talents\"") && shows(out, "Talents : kitsune")
                && out.stream().anyMatch(l -> l.matches("  text: \\d+ / " + total + " @.*")), out.toString());
        assertTrue(click(out, "Retour").contains("screen PetDexScreen \"Familiers de Evbeno\""));
        // Closes the screen so later tests start with none open.
        class_310.method_1551().method_1507(null);
    }
}
