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

/** Issue 10 item 11: the Dex actions the local client (Dev) sends through PetNetwork.toServer, as the Dex screen does,
 *  reach PetDexService on the server's next tick and a fresh snapshot comes back to the open Dex; the refusals. */
class DexActionTest {
    private static PetProfile dev() {
        return PetProfileStore.getOrLoad(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    }

    private static boolean has(List<String> out, String start) {
        return out.stream().anyMatch(l -> l.startsWith(start));
    }

    /** Whatever screen is open closes, then /pet opens the Dex. */
    private static void openDex() {
        class_310.method_1551().method_1507(null);
        Game.run("/pet", "tick 1");
    }

    /** One Essence more by command (no snapshot follows it), then the packets, then one tick: the open Dex must show
     *  the server's Essence afterwards, so a snapshot came back after the action. */
    private static List<String> send(ActionPacket... packets) {
        Game.run("/pet essence Dev 1");
        for (ActionPacket p : packets) PetNetwork.toServer(p);
        List<String> out = Game.run("tick 1");
        assertTrue(has(out, "  text: " + dev().getEssence() + " @"), "Dex not refreshed: " + out);
        return out;
    }

    @Test
    void eachActionReachesTheServerAndRefreshesTheDex() {
        Game.run("/pet give Dev mochi", "/pet give Dev nacre", "/pet voucher Dev dye", "/pet voucher Dev shiny",
                "/pet egg Dev commun", "/pet treat Dev treat_feast 8", "/pet essence Dev 200", "tick 600");
        openDex();
        PetProfile p = dev();

        List<String> out = send(new ActionPacket(ActionPacket.EQUIP, "nacre", 0), new ActionPacket(ActionPacket.SET_MODE, "", 7));
        assertEquals("nacre", p.getEquipped());
        assertEquals(2, p.getMode());                                    // clamped to shoulder
        assertTrue(has(out, "entity added: recraftpets:pet #"), out.toString());
        assertTrue(has(send(new ActionPacket(ActionPacket.TOGGLE_COMPANION, "", 0)), "entity added: recraftpets:companion #"));
        assertTrue(p.isDeployed());
        assertTrue(has(send(new ActionPacket(ActionPacket.TOGGLE_COMPANION, "", 0)), "entity removed: recraftpets:companion #"));
        assertTrue(!p.isDeployed());
        send(new ActionPacket(ActionPacket.UNEQUIP, "", 0));
        assertNull(p.getEquipped());

        int dye = p.getDyeVouchers(), shiny = p.getShinyVouchers();
        out = send(new ActionPacket(ActionPacket.USE_DYE, "mochi", "glacier", 0),
                new ActionPacket(ActionPacket.SET_VARIANT, "mochi", "glacier", 0),
                new ActionPacket(ActionPacket.USE_SHINY, "mochi", 0), new ActionPacket(ActionPacket.SET_SHINY, "mochi", 1));
        PetProfile.OwnedPet mochi = p.getOwned("mochi");
        assertTrue(out.contains("[Dev] chat: ! Couleur débloquée : glacier sur mochi.")
                && out.contains("[Dev] chat: ! Variante shiny débloquée sur mochi."), out.toString());
        assertEquals("glacier", mochi.variant);
        assertTrue(mochi.shinyUnlocked && mochi.shiny);
        assertEquals(List.of(dye - 1, shiny - 1), List.of(p.getDyeVouchers(), p.getShinyVouchers()));

        int smalls = p.treats().getOrDefault("treat_small", 0), essence = p.getEssence() + 1;
        send(new ActionPacket(ActionPacket.BUY_ESSENCE, "treat_small", 0));
        assertEquals(List.of(smalls + 1, essence - 156), List.of(p.treats().get("treat_small"), p.getEssence()));

        // 8 feasts reach level 40 (stage 1), then the evolution in the same tick: the action's, not the
        // auto-evolution (that one waits for the next tick).
        ActionPacket[] feasts = new ActionPacket[9];
        Arrays.fill(feasts, new ActionPacket(ActionPacket.FEED_TREAT, "mochi", "treat_feast", 0));
        feasts[8] = new ActionPacket(ActionPacket.EVOLVE, "mochi", 0);
        out = send(feasts);
        assertTrue(out.contains("[Dev] chat: ! mochi a évolué !"), out.toString());
        assertEquals(1, mochi.stage);
        assertEquals(0, p.treats().getOrDefault("treat_feast", 0));

        // An egg: the result comes back too, and the open Dex plays its roulette.
        int eggs = p.eggs().get("commun");
        PetNetwork.toServer(new ActionPacket(ActionPacket.OPEN_EGG, "commun", 0));
        out = Game.run("tick 1");
        assertTrue(has(out, "  text: Ouverture commun @"), out.toString());
        assertEquals(eggs - 1, p.eggs().getOrDefault("commun", 0));
        class_310.method_1551().method_1507(null);
    }

    @Test
    void refusalsChangeNothingButStillRefresh() {
        Game.run("/pet give Dev vesper", "/pet revoke Dev kaiju", "/pet voucher Dev dye", "/pet voucher Dev shiny", "tick 600");
        openDex();
        PetProfile p = dev();
        p.spendEssence(p.getEssence());                                  // too little for any shop item
        int dye = p.getDyeVouchers(), shiny = p.getShinyVouchers(), owned = p.owned().size();
        Map<String, Integer> eggs = new HashMap<>(p.eggs());
        int smalls = p.treats().getOrDefault("treat_small", 0);
        send(new ActionPacket(ActionPacket.UNEQUIP, "", 0), new ActionPacket(ActionPacket.BUY_ESSENCE, "egg_commun", 0),
                new ActionPacket(ActionPacket.BUY_ESSENCE, "treat_small", 0), new ActionPacket(13, "", 0));
        assertEquals(List.of(1, smalls), List.of(p.getEssence(), p.treats().getOrDefault("treat_small", 0)));

        // Not owned: kaiju; not recolourable (and below level 100): vesper; nothing equipped to deploy; no such egg tier.
        send(new ActionPacket(ActionPacket.EQUIP, "kaiju", 0), new ActionPacket(ActionPacket.USE_DYE, "kaiju", "glacier", 0),
                new ActionPacket(ActionPacket.USE_SHINY, "kaiju", 0), new ActionPacket(ActionPacket.SET_SHINY, "vesper", 1),
                new ActionPacket(ActionPacket.SET_VARIANT, "vesper", "glacier", 0), new ActionPacket(ActionPacket.SET_TINT, "vesper", 0xFF336699),
                new ActionPacket(ActionPacket.TOGGLE_COMPANION, "", 0), new ActionPacket(ActionPacket.OPEN_EGG, "legendary", 0));
        PetProfile.OwnedPet vesper = p.getOwned("vesper");
        assertNull(p.getEquipped());
        assertTrue(!p.isDeployed() && !p.isOwned("kaiju") && !vesper.shiny && vesper.variant.isEmpty() && vesper.customTint == -1);
        assertEquals(List.of(dye, shiny, owned, eggs), List.of(p.getDyeVouchers(), p.getShinyVouchers(), p.owned().size(), p.eggs()));

        // Switching to another pet within 30 s.
        send(new ActionPacket(ActionPacket.EQUIP, "vesper", 0));
        Game.run("/pet give Dev kaiju");
        List<String> out = send(new ActionPacket(ActionPacket.EQUIP, "kaiju", 0));
        assertTrue(has(out, "[Dev] chat: ! Changement de familier dans 30s."), out.toString());
        assertEquals("vesper", p.getEquipped());
    }
}
