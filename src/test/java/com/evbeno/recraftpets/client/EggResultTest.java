package com.evbeno.recraftpets.client;

import static com.evbeno.recraftpets.client.Shown.DEX_TABS;
import static com.evbeno.recraftpets.client.Shown.lastAt;
import static com.evbeno.recraftpets.client.Shown.shows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** An egg opened from the Dex shop rolls in the Dex and ends on its result (with no Dex open, the egg
 *  scene plays: client/fx/ScenesTest). */
class EggResultTest {
    @Test
    void eggBoughtInTheDexShowsItsResult() {
        // Closes any screen left open by an earlier test, so the Dex opens fresh.
        class_310.method_1551().method_1507(null);
        Game.run("/pet essence Dev 1000", "/pet");
        List<String> out = Game.run(DEX_TABS[2]);
        int y = Shown.at(out, "Œuf Commun")[1];
        // The buy button is just right of the last text on the egg's row.
        out = Game.run("click " + (lastAt(out, y)[0] + 2) + " " + (y + 2));
        // The roll may already have finished by the time the screen is printed.
        assertTrue(shows(out, "Ouverture commun") || shows(out, "Felicitations"), out.toString());
        // A click anywhere ends the roll.
        assertTrue(shows(Game.run("click 10 10"), "Felicitations")); // a click ends the roll
        out = Game.run(DEX_TABS[0]);
        assertTrue(out.stream().anyMatch(l -> l.matches("  text: (Nouveau|Version SHINY|Nouvelle teinte|Doublon) : .* \\[Commun\\].* @.*")),
                out.toString());
        // Closes again, so later tests start with no screen.
        class_310.method_1551().method_1507(null);
    }
}
