/*
 * Sets up owners with /pet give and ticks, then checks talent effects from outside. It reads
 * TalentEngine's per-player stats and the health of both sides after hits dealt through the damage
 * method. It also checks the cancelled flag returned by ModHooks posts and the combat window
 * TalentEvents keeps.
 */
package com.evbeno.recraftpets.talent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.LivingDamageEvent;
import com.evbeno.recraftpets.platform.event.LivingDeathEvent;
import com.evbeno.recraftpets.platform.event.LivingFallEvent;
import com.evbeno.recraftpets.platform.event.ModHooks;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Passive talents through TalentEvents as EvbenoPets wires it: stats on the tick, hits, deaths, falls, logout.
 *  Nothing at the start can hit a player, so hits go through the player's damage path; the hooks the mixin would post
 *  (DAMAGE, DEATH, FALL) are posted as LivingEntityMixin posts them. */
class TalentEventsTest {
    /**
     * Finds the joined player by name through the running server.
     */
    private static class_3222 player(String name) {
        return Platform.server().method_3760().method_14566(name);
    }

    /**
     * A damage source attributed to the attacker, built from the attacker's world.
     */
    private static class_1282 hitBy(class_3222 attacker) {
        return attacker.method_37908().method_48963().method_48812(attacker);
    }

    @Test
    void equippedPetStatsOnTheTickDroppedOnUnequip() throws Exception {
        // Twenty ticks give the tick-based stats pass time to run.
        Game.run("join TalStats", "/pet give TalStats cerf", "tick 20");
        TalentStats st = TalentEngine.playerStats(player("TalStats").method_5667());
        assertTrue(st != null && st.signatures.contains("cerf_rebirth"), String.valueOf(st));
        // The talent config written under Game.dir must also name the signature.
        String cfg = Files.readString(Game.dir().resolve("config/recraftpets/talents.json"));
        assertTrue(cfg.contains("\"cerf_rebirth\""), cfg);

        Game.run("as TalStats /pet unequip", "tick 20");
        assertNull(TalentEngine.playerStats(player("TalStats").method_5667()));
    }

    @Test
    void hitOnOwnerAbsorbedByAstraelSatellites() {
        Game.run("join TalAst", "join TalAstFoe", "/pet give TalAst astrael", "tick 20");
        class_3222 p = player("TalAst"), foe = player("TalAstFoe");
        for (int i = 0; i < 3; i++) {
            // A false result from method_5643 means the hit was absorbed; 20 ticks pass between
            // hits.
            assertFalse(p.method_5643(hitBy(foe), 4f), "satellite " + i);
            Game.run("tick 20");
        }
        assertEquals(20f, p.method_6032());
        // 20 − 3 × 4 = 8, so each riposte returns the full 4.
        assertEquals(8f, foe.method_6032(), "three ripostes");
        assertTrue(p.method_5643(hitBy(foe), 4f), "no satellite left");
        // The fourth hit lands: 20 − 4 = 16.
        assertEquals(16f, p.method_6032());
    }

    @Test
    void mixinHooksReachKits() {
        Game.run("join TalFlare", "join TalMochi", "/pet give TalFlare astrael", "/pet give TalMochi mochi", "tick 20");
        class_3222 p = player("TalFlare");
        ModHooks.DAMAGE.post(new LivingDamageEvent.Pre(p, p.method_37908().method_48963().method_48831(), 10f));
        assertFalse(p.method_6059(class_1294.field_5898), "20 - 10 stays above 30 %");
        // A 16-point hit would leave 4 of 20, which is 20 %, under the 30 % line.
        ModHooks.DAMAGE.post(new LivingDamageEvent.Pre(p, p.method_37908().method_48963().method_48831(), 16f));
        assertTrue(p.method_6059(class_1294.field_5898), "flare: absorption under 30 %");

        class_3222 m = player("TalMochi");
        // Only the larger first float, 5 rather than 2, gets the fall cancelled.
        assertFalse(ModHooks.FALL.post(new LivingFallEvent(m, 2f, 1f)).isCanceled());
        assertTrue(ModHooks.FALL.post(new LivingFallEvent(m, 5f, 1f)).isCanceled(), "springfall");
    }

    @Test
    void deathSavedOnceThenCooldown() {
        Game.run("join TalMolt", "/pet give TalMolt faucheur", "tick 20");
        class_3222 p = player("TalMolt");
        class_1282 src = p.method_37908().method_48963().method_48831();
        // Health is zeroed so the heal to 6 is visible.
        p.method_6033(0f);
        assertTrue(ModHooks.DEATH.post(new LivingDeathEvent(p, src)).isCanceled());
        assertEquals(6f, p.method_6032(), "molt heals to 6");
        // No ticks pass, so the cooldown has not run out.
        p.method_6033(0f);
        assertFalse(ModHooks.DEATH.post(new LivingDeathEvent(p, src)).isCanceled(), "molt on cooldown");
    }

    @Test
    void combatWindowAndForgetOnLeave() {
        Game.run("join TalLeave", "join TalLeaveFoe", "/pet give TalLeave cerf", "tick 20");
        class_3222 p = player("TalLeave"), foe = player("TalLeaveFoe");
        assertFalse(TalentEvents.recentlyFought(p));
        // One hit marks both the victim and the attacker.
        p.method_5643(hitBy(foe), 1f);
        assertTrue(TalentEvents.recentlyFought(p) && TalentEvents.recentlyFought(foe));
        // 200 ticks are past the window's end.
        Game.run("tick 200");
        assertFalse(TalentEvents.recentlyFought(p), "window over");

        p.method_5643(hitBy(foe), 1f);
        assertTrue(TalentEvents.recentlyFought(p));
        // Leaving forgets the fight and drops the talent stats, checked through the object taken
        // before.
        Game.run("leave TalLeave");
        assertFalse(TalentEvents.recentlyFought(p));
        assertNull(TalentEngine.playerStats(p.method_5667()));
    }
}
