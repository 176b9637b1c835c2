package com.evbeno.recraftpets.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.client.CooldownStore;
import com.evbeno.recraftpets.network.ActionPacket;
import com.evbeno.recraftpets.network.MountAbilityPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4019;
import net.minecraft.class_702;

import org.junit.jupiter.api.Test;

/** Right-click mounts Dev's companion at its last stage; while riding, the right-click bite and
 *  the R / V powers of several species reach the server, their cooldowns fill the HUD's store and refuse a second use;
 *  the seat and mouth tune keys write their files. */
class MountTest {
    /**
     * Keys are pressed through the harness's "key" command, using the keybinding's name.
     */
    static final String R = "key key.recraftpets.mount_ability1";
    static final String V = "key key.recraftpets.mount_ability2";

    static class_3222 dev() {
        return Platform.server().method_3760().method_14566("Dev");
    }

    /** Dev's companion {@code pet} at level 60 (stage 2): all pets shiny (+55 levels), two feasts sent as the Dex sends
     *  them, the evolution's ceremony played out, then the companion summoned. Returns its entity id. */
    static String summon60(String pet) {
        // Sneak is turned off so the later right-click mounts instead of toggling sitting. The 600
        // ticks (30 s) let any earlier switch cooldown expire before the equip.
        Game.run("sneak off", "/pet recall", "tick 600", "/pet give Dev all true", "/pet equip " + pet, "/pet treat Dev treat_feast 2");
        // Feasts go in as Dex action packets, not by command, so the levelling runs the same way
        // it does from the Dex.
        for (int i = 0; i < 2; i++) PetNetwork.toServer(new ActionPacket(ActionPacket.FEED_TREAT, pet, "treat_feast", 0));
        // The 101 ticks let the evolution ceremony finish before the summon.
        List<String> out = Game.run("tick 101", "/pet summon");
        // Takes the last companion added, because the recall and summon may add more than one.
        String added = out.stream().filter(l -> l.startsWith("entity added: recraftpets:companion #")).reduce((a, b) -> b).orElseThrow();
        // Splitting "entity added: recraftpets:companion #N ..." on '#' and space gives "entity",
        // "added:", "recraftpets:companion", "", N, so the id is at index 4.
        return added.split("[# ]")[4];
    }

    /** Dev right-clicks the companion {@link #summon60} gave: he rides it. */
    static void ride(String pet) {
        Game.run("use entity " + summon60(pet));
    }

    @Test
    void rideBiteAndPowers() {
        ride("kitsune");
        class_1297 mount = dev().method_5854();
        // Passes only if the ridden entity is the kitsune companion and it accepts a rider now.
        assertTrue(mount instanceof CompanionEntity c && c.getPetId().equals("kitsune") && c.isRideableNow(), String.valueOf(mount));

        // The right-click bites the mob in front (Dev looks south, +Z).
        class_4019 fox = class_1299.field_17943.method_5883(mount.method_37908());
        // Placed 1.5 blocks along +Z, the direction Dev faces, inside the bite's reach.
        fox.method_5814(mount.method_23317(), mount.method_23318(), mount.method_23321() + 1.5);
        mount.method_37908().method_8649(fox);
        Game.run("use");
        assertTrue(fox.method_6032() < fox.method_6063(), "bitten");

        // R (dash) then V (fox pack): each one's cooldown reaches the HUD's store, the FX reach FxDirector.
        class_702 particles = class_310.method_1551().field_1713;
        // A rise in asked after R shows the dash requested its effects.
        int before = particles.asked;
        Game.run(R);
        // Cooldown slot 0 belongs to R and slot 1 to V.
        int left = CooldownStore.remaining(0);
        assertTrue(left > 0 && particles.asked > before, left + " " + particles.asked);
        assertTrue(Game.run(V).stream().filter(l -> l.startsWith("entity added: minecraft:fox")).count() > 0);
        assertTrue(CooldownStore.remaining(1) > 0);

        // R again on cooldown: the client sends nothing; a packet sent anyway is ignored by the server.
        Game.run(R);
        // Sent straight to the server, skipping the client's own cooldown check, so the
        // server-side refusal is what gets tested.
        PetNetwork.toServer(new MountAbilityPacket(0, 0));
        Game.run("tick 1");
        // Three ticks have passed since left was read. A re-armed cooldown would read near its
        // full length instead.
        assertEquals(left - 3, CooldownStore.remaining(0), "not re-armed: three ticks since");
    }

    @Test
    void sneakingOwnerAndStrangerDoNotRide() {
        String id = summon60("nimbus");
        CompanionEntity nimbus = (CompanionEntity) dev().method_37908().method_8469(Integer.parseInt(id));
        // Cleared so that values left by earlier tests cannot make the zero check pass or fail.
        CooldownStore.clear();
        Game.run(R);
        assertEquals(0, CooldownStore.remaining(0), "R unmounted: no power");
        // Sneaking, the owner's right-click only toggles sitting; a stranger's does nothing.
        boolean sitting = nimbus.method_24345();
        // The owner uses it while sneaking, then a second player who is not the owner uses it.
        Game.run("sneak on", "use entity " + id, "sneak off", "join Rita", "as Rita use entity " + id);
        assertEquals(List.of(!sitting, false), List.of(nimbus.method_24345(), nimbus.method_5782()));
    }

    @Test
    void seatAndMouthTuningKeysWriteTheirFiles() {
        // The tune keys act while riding; with no model manifest here, only the fallback readouts show.
        ride("cerf");
        Path overrides = Platform.configDir().resolve("recraftpets/rig_overrides.json");
        Path dump = Game.dir().resolve("recraftpets-seat-offsets.json");
        List<String> out = Game.run("key key.recraftpets.seat_up", "key key.recraftpets.seat_up");
        // Two presses moved the seat by 0.05 each, giving seatUp = 0.10.
        assertTrue(out.contains("[Dev] actionbar: ! cerf  (pas de siège au manifeste)  seatUp=0.10"), out.toString());
        assertTrue(Files.isRegularFile(overrides));
        out = Game.run("key key.recraftpets.tune_target", "key key.recraftpets.seat_left", "key key.recraftpets.tune_target");
        assertTrue(out.contains("[Dev] actionbar: ! Aucune gueule au manifeste pour cerf."), out.toString());
        out = Game.run("key key.recraftpets.seat_dump");
        assertTrue(out.contains("[Dev] chat: ! Selles exportées dans " + dump.toAbsolutePath() + "."), out.toString());
        assertTrue(Files.isRegularFile(dump));
    }

    @Test
    void channelledPowers() {
        // Wyrmling's R is a held breath (begin, release), mochi's V a held gatling: the cooldown comes on release.
        ride("wyrmling");
        // The cooldown starts only when the channel ends, so one tick follows the key.
        Game.run(R, "tick 1");
        assertTrue(CooldownStore.remaining(0) > 0);
        ride("mochi");
        Game.run(V, "tick 1");
        assertTrue(CooldownStore.remaining(1) > 0);
    }

    @Test
    void ballModeEndsWhenTheRiderGetsOff() {
        // Repoke's V curls it into a ball that hides its rider; getting off opens the ball again.
        ride("repoke");
        Game.run(V);
        assertTrue(dev().method_5767());
        // The rider gets off directly, without a key, and the tick lets the server see the
        // dismount.
        dev().method_5848();
        Game.run("tick 1");
        assertTrue(!dev().method_5767());
    }
}
