/*
 * Boots the game once through Game.dir, then checks four things: the mod's startup line in the
 * log, each listed entry under the mod's id in its registry, at least one particle type and sound
 * event in the mod's namespace, and progression.json in the game directory after one tick.
 */
package com.evbeno.recraftpets;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The start loads the mod, fills its registries and writes its default config on the first tick
 *  (gacha.json at its first use: command/PetDebugReloadTest). */
class StartTest {
    @Test
    void startLoadsTheMod() {
        Path dir = Game.dir();
        assertTrue(Game.log().contains("[EvbenoPets] Initialisation du mod."), "log line");
        for (String[] entry : new String[][] {{"entity_type", "pet"}, {"entity_type", "companion"}, {"entity_type", "summon"},
                {"entity_type", "polymorph_butterfly"}, {"entity_type", "stone_golem"}, {"block", "pet_stand"},
                {"item", "pet_stand"}, {"block_entity_type", "pet_stand"}}) {
            // The first element of each pair picks the registry by its id and the second names the
            // entry in the mod's namespace; a failure message names the pair.
            class_2378<?> registry = class_7923.field_41167.method_10223(new class_2960(entry[0]));
            assertNotNull(registry.method_10223(new class_2960(EvbenoPets.MODID, entry[1])), entry[0] + " " + entry[1]);
        }
        for (String name : List.of("particle_type", "sound_event")) {
            @SuppressWarnings("unchecked")
            class_2378<Object> registry = (class_2378<Object>) class_7923.field_41167.method_10223(new class_2960(name));
            long ours = 0;
            for (Object o : registry) if (registry.method_10221(o).method_12836().equals(EvbenoPets.MODID)) ours++;
            assertTrue(ours > 0, name);
        }
        // The default config is written on the first tick, not at boot, so a tick must run before
        // checking for the file.
        Game.run("tick 1");
        assertTrue(Files.isRegularFile(dir.resolve("config/recraftpets/progression.json")), "default config");
    }
}
