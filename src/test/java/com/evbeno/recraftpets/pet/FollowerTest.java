/*
 * Drives a scripted game through Game.run, where each string joins a player, ticks, gives a pet or
 * runs a command "as" a player, and the returned list holds the chat and entity lines produced. It
 * then reads the live pet through PetManager. One test equips, re-equips during the cooldown and
 * unequips. The other sets the orbit and follow modes and measures where the pet stands against
 * its owner after set numbers of ticks.
 */
package com.evbeno.recraftpets.pet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.entity.PetEntity;

import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** /pet equip spawns the follower beside the player, the switch cooldown, /pet unequip, /pet mode; the follower keeps to its owner. */
class FollowerTest {
    /**
     * Same name-based UUID the game gives the offline player, so PetManager lookups find the
     * joined player's pet.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    /**
     * Order and extra lines are ignored; a failure prints the whole output.
     */
    private static void seen(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " in " + out);
    }

    @Test
    void equipCooldownUnequip() {
        Game.run("join FolEquip", "/pet give FolEquip kitsune", "/pet give FolEquip mochi", "tick 1");
        List<String> out = Game.run("as FolEquip /pet equip mochi");
        seen(out, "[FolEquip] chat: ! Familier mochi équipé.");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("entity added: recraftpets:pet #")), out.toString());
        PetEntity pet = PetManager.petOf(id("FolEquip"));
        assertEquals("mochi", pet.getPetId());
        // The distance between the two method_19538 values must be under 1.0, so the pet appears
        // right beside its owner.
        assertTrue(pet.method_19538().method_1022(pet.getOwner().method_19538()) < 1.0);

        Game.run("tick 10");
        seen(Game.run("as FolEquip /pet equip kitsune"), "[FolEquip] chat: ! Changement de familier dans 30s.");
        seen(Game.run("as FolEquip /pet equip mochi"), "[FolEquip] chat: ! Familier mochi équipé."); // the same pet: no wait
        seen(Game.run("as FolEquip /pet equip rexy"), "[FolEquip] chat: ! Tu ne possèdes pas le familier rexy.");
        // 10 + 590 = 600 ticks, 30 s at 20 ticks a second, after the first equip; the switch must
        // pass by then, so neither the mochi repeat nor the refused rexy may stretch the wait.
        Game.run("tick 590");
        seen(Game.run("as FolEquip /pet equip kitsune"), "[FolEquip] chat: ! Familier kitsune équipé.");
        assertEquals("kitsune", PetManager.petOf(id("FolEquip")).getPetId());

        out = Game.run("as FolEquip /pet unequip");
        seen(out, "[FolEquip] chat: ! Familier rentré.");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("entity removed: recraftpets:pet #")), out.toString());
        assertFalse(PetManager.hasActive(id("FolEquip")));
    }

    @Test
    void modesMoveTheFollower() {
        // No /pet equip here: the test relies on the given kitsune already being out after one
        // tick.
        Game.run("join FolMode", "/pet give FolMode kitsune", "tick 1");
        PetEntity pet = PetManager.petOf(id("FolMode"));
        class_1657 owner = pet.getOwner();
        seen(Game.run("as FolMode /pet mode orbit"), "[FolMode] chat: ! Mode orbit appliqué.");
        Game.run("tick 20");
        class_243 before = pet.method_19538();
        // Two samples five ticks apart, each with the horizontal gap between 1.0 and 1.6 and
        // field_1351 between 0.8 and 1.6 above the owner.
        for (int i = 0; i < 2; i++) {
            class_243 d = pet.method_19538().method_1020(owner.method_19538());
            assertTrue(Math.hypot(d.field_1352, d.field_1350) > 1.0 && Math.hypot(d.field_1352, d.field_1350) < 1.6, d.toString());
            assertTrue(d.field_1351 > 0.8 && d.field_1351 < 1.6, d.toString());
            Game.run("tick 5");
        }
        // Ten ticks after the settled sample, the pet must have moved more than 0.3, so it does
        // not hover in place.
        assertTrue(pet.method_19538().method_1022(before) > 0.3, "circles its owner");

        seen(Game.run("as FolMode /pet mode fly"), "[FolMode] chat: ! Mode inconnu : fly (follow | orbit | shoulder).");
        // A rejected mode leaves orbit in place.
        assertEquals(PetEntity.MODE_ORBIT, pet.getMode());

        // Follow: a far owner is joined at once, a near one within a few ticks.
        Game.run("as FolMode /pet mode follow");
        owner.method_5814(40.5, 0, 0.5);
        Game.run("tick 1");
        // The rest offset is hypot(0.75, 1.5), about 1.68 from the owner, to within 0.01.
        assertEquals(Math.hypot(0.75, 1.5), pet.method_19538().method_1022(owner.method_19538()), 0.01);
        owner.method_5814(40.5, 0, 4.5);
        Game.run("tick 1");
        // A 4-block step is followed over several ticks, not in one jump.
        assertTrue(pet.method_19538().method_1022(owner.method_19538()) > 2.0);
        Game.run("tick 10");
        assertEquals(Math.hypot(0.75, 1.5), pet.method_19538().method_1022(owner.method_19538()), 0.01);
    }
}
