package com.evbeno.recraftpets.client;

import static com.evbeno.recraftpets.client.Shown.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** /petlangue en and fr switch the Dex's text; de is refused and changes nothing (the start
 *  prints a screen again only when its text changed). */
class LangTest {
    @Test
    void petLangueSwitchesTheScreens() {
        // With no screen open, /pet prints the Dex again.
        class_310.method_1551().method_1507(null);
        try {
            List<String> out = Game.run("/petlangue en", "/pet");
            assertTrue(out.contains("[Dev] chat: ! Pet language: en.") && shows(out, "Get a pet"), out.toString());
            out = Game.run("/petlangue de", "/pet");
            // The start prints a screen only when its text changed, so only the chat line is
            // expected here.
            assertEquals(List.of("[Dev] chat: ! Unknown language: de. Available: fr, en."), out); // the Dex unchanged
            out = Game.run("/petlangue fr", "/pet");
            assertTrue(out.contains("[Dev] chat: ! Langue des familiers : fr.") && shows(out, "Obtenir un pet"), out.toString());
        } finally {
            // Puts French back even on failure; the other tests match French text.
            Lang.set("fr");
            class_310.method_1551().method_1507(null);
        }
    }

    /** English comes from the shipped table whatever the case of the code; a phrase it lacks stays French; "%" is only a
     *  format with arguments. */
    @Test
    void englishTableFallbackAndFormat() {
        try {
            // The code is accepted in upper case.
            assertTrue(Lang.set("EN"));
            // Without arguments, "%" is left as it is.
            assertEquals(List.of("Pet language: {en}.", "Phrase absente de la table", "100% garanti"), List.of(
                    Lang.t("Langue des familiers : %s.", "{en}"), Lang.t("Phrase absente de la table"), Lang.t("100% garanti")));
        } finally {
            Lang.set("fr");
        }
    }
}
