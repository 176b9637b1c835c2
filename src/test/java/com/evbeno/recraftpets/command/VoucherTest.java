/*
 * Tries /pet dye and /pet shiny for DyeVouch before and after vouchers are granted. Replies are
 * read through told, and the saved state through profile. The sequence is: both refused with zero
 * vouchers, 3 dye and 2 shiny vouchers granted, one of each spent on mochi, then four refused
 * attempts that must leave the counts at 2 and 1.
 */
package com.evbeno.recraftpets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** /pet dye and /pet shiny spend a voucher to unlock a colour or the shiny; without one, or to no avail, they refuse. */
class VoucherTest {
    private static JsonObject profile() throws Exception {
        // Derives the profile file name from the name-based UUID for "OfflinePlayer:DyeVouch".
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:DyeVouch".getBytes());
        return JsonParser.parseString(Files.readString(Game.dir().resolve("recraftpets/players/" + id + ".json"))).getAsJsonObject();
    }

    /** What the player was told (the start prints other things too: entities, the open screen). */
    private static List<String> told(String... lines) {
        // Keeps every line tagged with the player, in the order printed.
        return Game.run(lines).stream().filter(l -> l.startsWith("[DyeVouch] ")).toList();
    }

    @Test
    void dyeAndShinyVouchers() throws Exception {
        // The pet must be owned before it can be dyed; no vouchers exist yet, so both commands are
        // refused.
        Game.run("join DyeVouch", "/pet give DyeVouch mochi");
        assertEquals(List.of("[DyeVouch] chat: ! Aucune teinture universelle. La boutique en vend.",
                "[DyeVouch] chat: ! Aucune variante shiny universelle. La boutique en vend."),
                told("as DyeVouch /pet dye mochi sakura", "as DyeVouch /pet shiny mochi"));

        // Each successful use below spends one voucher: 3 − 1 leaves 2 dye vouchers and 2 − 1
        // leaves 1 shiny voucher, as the replies state.
        Game.run("/pet voucher DyeVouch dye 3", "/pet voucher DyeVouch shiny 2");
        assertEquals(List.of("[DyeVouch] chat: ! Couleur sakura débloquée sur mochi. Reste 2 teinture(s).",
                "[DyeVouch] chat: ! Variante shiny débloquée sur mochi. Reste 1 bon(s)."),
                told("as DyeVouch /pet dye mochi sakura", "as DyeVouch /pet shiny mochi"));
        // Reads the profile back from disk, so the unlock is checked on the stored owned-pet entry
        // and not only in the reply.
        JsonObject mochi = profile().getAsJsonObject("owned").getAsJsonObject("mochi");
        assertTrue(mochi.getAsJsonArray("variantsUnlocked").toString().contains("\"sakura\"") && mochi.get("shinyUnlocked").getAsBoolean(),
                mochi.toString());

        // Already unlocked, or a pet not owned: refused, and the voucher is kept.
        assertEquals(List.of("[DyeVouch] chat: ! Impossible : familier non possédé, ou couleur déjà débloquée.",
                "[DyeVouch] chat: ! Impossible : familier non possédé, ou couleur déjà débloquée.",
                "[DyeVouch] chat: ! Impossible : familier non possédé, ou shiny déjà débloqué.",
                "[DyeVouch] chat: ! Impossible : familier non possédé, ou shiny déjà débloqué."),
                told("as DyeVouch /pet dye mochi sakura", "as DyeVouch /pet dye kitsune sakura",
                        "as DyeVouch /pet shiny mochi", "as DyeVouch /pet shiny kitsune"));
        // The counts still equal those after the successful uses (2 and 1), so the four refusals
        // spent nothing.
        assertEquals(2, profile().get("dyeVouchers").getAsInt());
        assertEquals(1, profile().get("shinyVouchers").getAsInt());
    }
}
