package com.evbeno.recraftpets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The Dex actions the local client (Dev) sends through PetNetwork.toServer reach PetDexService on
 *  the server's next tick and a fresh snapshot comes back to the open Dex; the refusals. The actions the Dex's card and
 *  shop send by click (equip, unequip, mode, feed, variant, shiny, deploy, buy) are driven in client/PetDexTest, the
 *  egg opened without a Dex in client/fx/ScenesTest. */
class DexActionTest {
    private static PetProfile dev() {
        // The test keeps this profile and reads it after actions, which only works if it is the
        // same object the server changes.
        return PetProfileStore.getOrLoad(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    }

    private static boolean has(List<String> out, String start) {
        return out.stream().anyMatch(l -> l.startsWith(start));
    }

    /** Whatever screen is open closes, then /pet opens the Dex. */
    private static void openDex() {
        // Closing first ensures /pet opens a fresh Dex.
        class_310.method_1551().method_1507(null);
        Game.run("/pet", "tick 1");
    }

    /** One Essence more by command (no snapshot follows it), then the packets, then one tick: the open Dex must show
     *  the server's Essence afterwards, so a snapshot came back after the action. */
    private static List<String> send(ActionPacket... packets) {
        // This Essence change sends no snapshot, so the Dex can only show the new value if an
        // action's snapshot arrived.
        Game.run("/pet essence Dev 1");
        for (ActionPacket p : packets) PetNetwork.toServer(p);
        List<String> out = Game.run("tick 1");
        // The Dex's text widgets print as "  text: <value> @..."; the Essence line must match the
        // server's current value.
        assertTrue(has(out, "  text: " + dev().getEssence() + " @"), "Dex not refreshed: " + out);
        return out;
    }

    @Test
    void actionsReachTheServerAndRefreshTheDex() {
        // A fresh nacre (level 1, not following: its evolution would play the scene), one voucher of each kind.
        Game.run("/pet revoke Dev nacre", "/pet give Dev nacre", "/pet unequip", "/pet voucher Dev dye", "/pet voucher Dev shiny",
                "/pet treat Dev treat_feast 8", "tick 600");
        openDex();
        PetProfile p = dev();
        // Mode 7 is out of range and is clamped to 2.
        send(new ActionPacket(ActionPacket.SET_MODE, "", 7));
        assertEquals(2, p.getMode());                                    // clamped to shoulder

        int dye = p.getDyeVouchers(), shiny = p.getShinyVouchers();
        List<String> out = send(new ActionPacket(ActionPacket.USE_DYE, "nacre", "glacier", 0), new ActionPacket(ActionPacket.USE_SHINY, "nacre", 0));
        PetProfile.OwnedPet nacre = p.getOwned("nacre");
        assertTrue(out.contains("[Dev] chat: ! Couleur débloquée : glacier sur nacre.")
                && out.contains("[Dev] chat: ! Variante shiny débloquée sur nacre."), out.toString());
        assertTrue(nacre.variantsUnlocked.contains("glacier") && nacre.shinyUnlocked);
        assertEquals(List.of(dye - 1, shiny - 1), List.of(p.getDyeVouchers(), p.getShinyVouchers()));

        // 8 feasts reach level 40 (stage 1), then the evolution in the same tick: the action's, not the
        // auto-evolution (that one waits for the next tick).
        ActionPacket[] feasts = new ActionPacket[9];
        // The same packet object fills all eight feast slots; each send still counts as a separate
        // feed.
        Arrays.fill(feasts, new ActionPacket(ActionPacket.FEED_TREAT, "nacre", "treat_feast", 0));
        // The ninth packet asks for the evolution in the same tick as the feasts.
        feasts[8] = new ActionPacket(ActionPacket.EVOLVE, "nacre", 0);
        out = send(feasts);
        assertTrue(out.contains("[Dev] chat: ! nacre a évolué !"), out.toString());
        assertEquals(1, nacre.stage);
        // Closes the Dex so that no screen stays open after this test.
        class_310.method_1551().method_1507(null);
    }

    @Test
    void refusalsChangeNothingButStillRefresh() {
        Game.run("/pet recall", "/pet revoke Dev vesper", "/pet give Dev vesper", "/pet revoke Dev kaiju", "tick 600");
        openDex();
        PetProfile p = dev();
        // Essence drops to 0 here; send adds 1 back, so it ends at 1, as asserted below.
        p.spendEssence(p.getEssence());                                  // too little for any shop item
        // A copy of the eggs, so that any change to the live map would show in the comparison.
        Map<String, Integer> eggs = new HashMap<>(p.eggs());
        // Nothing equipped to deploy; not owned: kaiju; not unlocked (and below level 100): vesper's shiny, variant and
        // tint; too little Essence; no such egg tier; no such action.
        send(new ActionPacket(ActionPacket.UNEQUIP, "", 0), new ActionPacket(ActionPacket.TOGGLE_COMPANION, "", 0),
                new ActionPacket(ActionPacket.EQUIP, "kaiju", 0), new ActionPacket(ActionPacket.SET_SHINY, "vesper", 1),
                new ActionPacket(ActionPacket.SET_VARIANT, "vesper", "glacier", 0), new ActionPacket(ActionPacket.SET_TINT, "vesper", 0xFF336699),
                new ActionPacket(ActionPacket.BUY_ESSENCE, "egg_commun", 0), new ActionPacket(ActionPacket.OPEN_EGG, "legendary", 0),
                new ActionPacket(13, "", 0));
        PetProfile.OwnedPet vesper = p.getOwned("vesper");
        assertNull(p.getEquipped());
        // A tint of -1 is the value of a freshly given pet; it must still hold after the refused
        // SET_TINT.
        assertTrue(!p.isDeployed() && !p.isOwned("kaiju") && !vesper.shiny && vesper.variant.isEmpty() && vesper.customTint == -1);
        assertEquals(List.of(1, eggs), List.of(p.getEssence(), p.eggs()));

        // The Dex's own switch cooldown: another pet within 30 s.
        send(new ActionPacket(ActionPacket.EQUIP, "vesper", 0));
        // Given by command, which the Dex switch cooldown does not govern.
        Game.run("/pet give Dev kaiju");
        List<String> out = send(new ActionPacket(ActionPacket.EQUIP, "kaiju", 0));
        assertTrue(has(out, "[Dev] chat: ! Changement de familier dans 30s."), out.toString());
        assertEquals("vesper", p.getEquipped());
    }
}
