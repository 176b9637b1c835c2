/*
 * Tunes passive XP by writing progression.json and reloading. It then advances ticks and reads the
 * live profile objects to check affinity, level and stage. Chat lines are counted to prove each
 * reward comes once, and DailyService is called directly for the mission rules. The after-each
 * hook deletes the file and reloads, since the settings stay in force for later tests in the same
 * game.
 */
package com.evbeno.recraftpets.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Progression over ticks (passive XP, levels, auto-evolution at the catalog's levels 40 and 60),
 *  daily missions, the collection rewards and Chroma. A progression.json is loaded by /pet reload for the XP rate. */
class ProgressionTickTest {
    private static Path config() {
        return Game.dir().resolve("config/recraftpets/progression.json");
    }

    /**
     * Creates the folder first, as it may not exist yet, and reloads at once so the new rate
     * applies before any tick.
     */
    private static void config(String json) throws IOException {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), json);
        Game.run("/pet reload");
    }

    /**
     * Runs after every test, even a failed one, so later tests start from the default rates.
     */
    @AfterEach
    void defaults() throws IOException {
        Files.deleteIfExists(config());
        Game.run("/pet reload");
    }

    /**
     * The assertions read fields after ticks, so this must hand back the same instance the game
     * updates.
     */
    private static PetProfile profile(String name) {
        return PetProfileStore.getOrLoad(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /**
     * Counts exact matches, so a test can prove a message appears once rather than merely appears.
     */
    private static long count(List<String> out, String line) {
        return out.stream().filter(line::equals).count();
    }

    @Test
    void passiveXpLevelsUpAndEvolvesAtFortyAndSixty() throws IOException {
        // 1 260 000 a minute with 20-tick (one-second) credits is 21 000 XP a credit; activity is
        // not required, so the idle player earns every time.
        config("{\"passiveXpPerMinute\": 1260000, \"passiveIntervalTicks\": 20, \"passiveRequiresActivity\": false}");
        Game.run("join ProgPia", "/pet give ProgPia kitsune");
        PetProfile.OwnedPet kitsune = profile("ProgPia").getOwned("kitsune");
        List<String> out = Game.run("tick 140");                     // 7 credits of 21 000 XP: level 43 at the 6th
        // 147 000 = 7 × 21 000; stage 1 follows the single evolution at 40.
        assertEquals(List.of(147_000, 47, 1), List.of(kitsune.affinity, kitsune.level, kitsune.stage));
        assertEquals(1, count(out, "[ProgPia] chat: ! kitsune a évolué !"), out.toString());
        out = Game.run("tick 100");                                  // level 60 at the 11th credit, 63 at the 12th
        // Five more credits, twelve in all; stage 2 follows level 60, with exactly one more evolve
        // message.
        assertEquals(List.of(63, 2), List.of(kitsune.level, kitsune.stage));
        assertEquals(1, count(out, "[ProgPia] chat: ! kitsune a évolué !"), out.toString());
        Game.run("leave ProgPia");
    }

    @Test
    void idlePlayerEarnsOnceUntilMovingOrTurning() throws IOException {
        config("{\"passiveXpPerMinute\": 1200, \"passiveIntervalTicks\": 20}");   // 20 XP a credit
        // Two intervals but one credit: the default must require activity, since this config
        // leaves that key out.
        Game.run("join ProgIdle", "/pet give ProgIdle kitsune", "tick 20", "tick 20");
        PetProfile.OwnedPet kitsune = profile("ProgIdle").getOwned("kitsune");
        assertEquals(20, kitsune.affinity);                          // first credit only: idle since
        var idle = Platform.server().method_3760().method_14566("ProgIdle");
        // Moving earns the next credit, bringing the total to 40.
        idle.method_5814(3, 0, 0);
        Game.run("tick 20");
        // Turning alone also counts; of the two following intervals only the first pays, giving
        // 60.
        idle.method_36456(90f);
        Game.run("tick 20", "tick 20");
        assertEquals(60, kitsune.affinity);
        Game.run("leave ProgIdle");
    }

    @Test
    void collectionRewardsOnceAndChromaAtTheFiveColourways() {
        List<String> out = Game.run("join ProgAll", "/pet give ProgAll all true", "tick 1");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[ProgAll] chat: ! Collection ") && l.contains(" complète ! +5 niveaux"))
                && out.contains("[ProgAll] chat: ! TOUS les shinies débloqués ! +50 niveaux sur tous tes familiers !"), out.toString());
        // Stage 1 matches level 56, past 40 and short of 60.
        assertEquals(List.of(56, 1), List.of(profile("ProgAll").getOwned("kitsune").level, profile("ProgAll").getOwned("kitsune").stage));
        // Giving a pet already collected awards neither bonus again.
        assertFalse(Game.run("/pet give ProgAll kitsune").stream().anyMatch(l -> l.contains("complète") || l.contains("shinies")));

        // Chroma at the login that finds all five colourways, once.
        Game.run("join ProgChroma", "/pet give ProgChroma mochi", "/pet voucher ProgChroma dye 5");
        for (String colour : List.of("verdant", "glacier", "sunset", "molten")) Game.run("as ProgChroma /pet dye mochi " + colour);
        // The fifth colour is dyed after this login, so the login check still counts four.
        Game.run("leave ProgChroma", "join ProgChroma", "as ProgChroma /pet dye mochi sakura");
        assertFalse(profile("ProgChroma").isOwned("chroma"), "four at the login");
        // The first of these logins sees five and grants Chroma; the second must not repeat the
        // message.
        out = Game.run("leave ProgChroma", "join ProgChroma", "leave ProgChroma", "join ProgChroma");
        assertEquals(1, out.stream().filter(l -> l.startsWith("[ProgChroma] chat: ! Chroma rejoint votre collection")).count(), out.toString());
        assertTrue(profile("ProgChroma").isOwned("chroma"));
        Game.run("leave ProgAll", "leave ProgChroma");
    }

    @Test
    void dailyMissionsClaimOnceAtTheirTarget() {
        Game.run("join ProgDaily", "/pet give ProgDaily kitsune");
        PetProfile p = profile("ProgDaily");
        // Three distinct families a day; a mount challenge (day 2 has one) only for a player with a mount.
        assertEquals("ability", DailyService.objectivesFor(2).get(0).type());
        // With the profile, each of eight days in a row gives three different types and never the
        // mount challenge.
        for (long day = 0; day < 8; day++) {
            List<DailyService.Obj> mine = DailyService.objectivesFor(day, p);
            assertEquals(3, mine.stream().map(DailyService.Obj::type).distinct().count(), "day " + day);
            assertFalse(mine.stream().anyMatch(o -> o.type().equals("ability")), "day " + day);
        }

        List<DailyService.Obj> today = DailyService.objectivesFor(DailyService.today(), p);
        boolean deploy = today.stream().anyMatch(o -> o.type().equals("deploy"));
        // Two summons but at most one payout, and only when deploy is among today's types.
        List<String> out = Game.run("as ProgDaily /pet summon", "as ProgDaily /pet recall", "as ProgDaily /pet summon");
        assertEquals(deploy ? 1 : 0, count(out, "[ProgDaily] chat: ! Mission accomplie ! (+25 Essence, +130 XP)"), out.toString());

        var player = Platform.server().method_3760().method_14566("ProgDaily");
        for (DailyService.Obj o : today) {
            if (o.type().equals("deploy")) continue;
            int essence = p.getEssence();
            if (o.type().equals("give_item")) {                      // the day's item only, once
                assertFalse(DailyService.tryGiveItem(player, new class_2960("minecraft:wrong_item")));
                assertTrue(DailyService.tryGiveItem(player, DailyService.dailyItem(DailyService.today())));
                assertFalse(DailyService.tryGiveItem(player, DailyService.dailyItem(DailyService.today())));
            } else {
                // One short of the target pays nothing; reaching it pays once, and the extra step
                // pays nothing more.
                DailyService.progress(player, o.type(), o.target() - 1);
                assertEquals(essence, p.getEssence(), o.id());
                DailyService.progress(player, o.type(), 1);
                DailyService.progress(player, o.type(), 1);
            }
            // Essence grows by exactly the objective's reward, whichever branch ran.
            assertEquals(essence + o.essence(), p.getEssence(), o.id());
        }
        DailyService.progress(player, "evolve", 1);                     // not a daily family
        // Every objective of the day is claimed, and the evolve call added none.
        assertEquals(today.size(), p.dailyClaimed().size());
        // Pushing the stored day back makes the next progress call, whatever its type, clear both
        // the claimed and progress records.
        p.setDailyDay(DailyService.today() - 1);                      // a new day starts afresh
        DailyService.progress(player, "nothing", 1);
        assertTrue(p.dailyClaimed().isEmpty() && p.dailyProgress().isEmpty());
        Game.run("leave ProgDaily");
    }
}
