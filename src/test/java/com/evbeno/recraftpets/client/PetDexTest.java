package com.evbeno.recraftpets.client;

import static com.evbeno.recraftpets.client.Shown.DEX_TABS;
import static com.evbeno.recraftpets.client.Shown.click;
import static com.evbeno.recraftpets.client.Shown.lastAt;
import static com.evbeno.recraftpets.client.Shown.row;
import static com.evbeno.recraftpets.client.Shown.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.pet.CompanionManager;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** /pet opens the Dex; the card's buttons act through the server and the Dex shows its answer; the tabs;
 *  the shop sells what the Essence pays for and nothing else (the Dex stays as it was); the pet shop is not available here. */
class PetDexTest {
    private static int essence(List<String> out) {
        // Header row at y 95; its last text is the Essence count.
        List<String> header = row(out, 95);
        return Integer.parseInt(header.get(header.size() - 1));
    }

    @Test
    void dexCardButtonsTabsAndShop() {
        class_310.method_1551().method_1507(null);
        Game.run("/pet unequip", "/pet give Dev mochi verdant true", "/pet treat Dev treat_small 1", "/pet essence Dev 156");
        // The cooldown is in seconds; 20 ticks make one second.
        long wait = CompanionManager.equipCooldownLeft(Platform.server().method_3760().method_14566("Dev"));
        if (wait > 0) Game.run("tick " + wait * 20);
        List<String> out = Game.run("/pet");
        assertTrue(out.contains("screen PetDexScreen \"Familiers de Evbeno\""), out.toString());
        int[] dot = Shown.at(out, "\u25cf"); // the equipped card's mark, mochi's
        // The card is hit 20 px left of and 10 px below the equipped mark.
        String card = "click " + (dot[0] - 20) + " " + (dot[1] + 10);

        // A double click unequips, another equips again.
        out = Game.run(card + " 2");
        assertFalse(shows(out, "\u25cf"), out.toString());
        out = Game.run(card + " 2");
        assertTrue(shows(out, "\u25cf") && shows(out, "mochi"), out.toString());

        // Feed: the small treat from the header onto the card.
        int[] treat = lastAt(out, 114);
        int treats = Integer.parseInt(row(out, 114).get(0));
        // The treat's icon lies 15 px left of its count. Clicking it picks the treat, and clicking
        // the card then feeds it.
        Game.run("click " + (treat[0] - 15) + " 115");
        out = Game.run(card);
        assertEquals(List.of(String.valueOf(treats - 1)), row(out, 114));

        // Skin popup: a variant, the base skin, the shiny switch.
        List<String> buttons = row(out, 359); // Talents, skin, mode
        out = click(click(out, buttons.get(1)), "verdant");
        assertTrue(row(out, 359).get(1).startsWith("verdant"), out.toString());
        out = click(click(out, row(out, 359).get(1)), "Skin de base");
        String skin = row(out, 359).get(1);
        assertTrue(skin.startsWith("Skin"), out.toString());
        out = click(click(out, skin), "Shiny");
        // The shiny switch toggles the ✦ suffix on the skin button.
        assertNotEquals(skin.endsWith("\u2726"), row(out, 359).get(1).endsWith("\u2726"), out.toString());

        // Mode: follow -> orbit -> shoulder -> deployed -> follow, the companion deployed then recalled.
        List<String> seen = new ArrayList<>();
        List<String> modes = List.of("Mode : suivi", "Mode : orbite", "Mode : épaule", "Mode : déployé");
        for (int i = 0; i < 4; i++) {
            String mode = row(out, 359).get(2);
            out = click(out, mode);
            seen.addAll(out);
            // Modes cycle and wrap after the fourth.
            assertEquals(modes.get((modes.indexOf(mode) + 1) % 4), row(out, 359).get(2), out.toString());
        }
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("entity added: recraftpets:companion"))
                && seen.stream().anyMatch(l -> l.startsWith("entity removed: recraftpets:companion")), seen.toString());

        // Missions and leaderboard tabs.
        out = Game.run(DEX_TABS[1]);
        assertTrue(row(out, 95).get(0).matches("\\d / \\d") && out.stream().anyMatch(l -> l.matches("  text: \\d+ Essence   \\d+ XP @.*")),
                out.toString());
        out = Game.run(DEX_TABS[3]);
        assertTrue(out.stream().anyMatch(l -> l.matches("  text: \\d+ pts @.*")), out.toString()); // cached 30 s: maybe without Dev

        // Shop: the treat the Essence pays for is bought; what costs more cannot be.
        out = Game.run(DEX_TABS[2]);
        int before = essence(out);
        int y = Shown.at(out, "Petite friandise")[1];
        int cost = Integer.parseInt(row(out, y).get(1).replace(" Essence", ""));
        out = Game.run("click " + (lastAt(out, y)[0] + 2) + " " + (y + 2));
        assertEquals(before - cost, essence(out));
        int left = essence(out);
        // Stops at the first item that costs more than the Essence left.
        for (String name : List.of("Œuf Mythique", "Œuf Rare", "Œuf Commun", "Friandise moyenne")) {
            y = Shown.at(out, name)[1];
            if (Integer.parseInt(row(out, y).get(1).replace(" Essence", "")) > left) break;
        }
        List<String> refused = Game.run("click " + (lastAt(out, y)[0] + 2) + " " + (y + 2));
        // A refused purchase prints no screen, because the Dex text did not change.
        assertTrue(refused.stream().noneMatch(l -> l.startsWith("screen ")), "the Dex changed: " + refused);

        // The pet shop button.
        out = click(Game.run(DEX_TABS[0]), "Obtenir un pet");
        assertTrue(out.contains("[Dev] chat: ! La boutique n'est pas disponible ici."), out.toString());
        class_310.method_1551().method_1507(null);
    }
}
