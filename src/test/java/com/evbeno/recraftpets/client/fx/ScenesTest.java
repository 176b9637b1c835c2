package com.evbeno.recraftpets.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.client.egg.EggScene;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.network.ActionPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.pet.PetManager;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** The evolution's scene (EvolvePacket) and the egg's scene (EggResultPacket) run to their end. */
class ScenesTest {
    private static List<String> hud() {
        // Draws the HUD into a 960×540 context and collects its texts.
        class_332 context = new class_332(960, 540);
        EvolveScene.renderHud(context, 0F);
        List<String> texts = new ArrayList<>();
        for (class_332.Drawn d : context.drawn()) texts.add(d.text());
        return texts;
    }

    @Test
    void evolveSceneRunsItsHundredTicks() {
        // Griffon at level 56 (all pets shiny), fed to 60 while it follows Dev (no companion out): it evolves to stage 2.
        Game.run("sneak off", "/pet recall", "tick 600", "/pet give Dev all true", "/pet equip griffon", "/pet treat Dev treat_feast 2");
        for (int i = 0; i < 2; i++) PetNetwork.toServer(new ActionPacket(ActionPacket.FEED_TREAT, "griffon", "treat_feast", 0));
        List<String> out = Game.run("tick 10");
        assertTrue(out.contains("[Dev] chat: ! griffon a évolué !"), out.toString());
        PetEntity pet = PetManager.petOf(Platform.server().method_3760().method_14566("Dev").method_5667());
        EvolveScene.Look look = EvolveScene.look(pet, 0F);
        assertNotNull(look);
        assertEquals(1, look.stage(), "the old shape before the flicker");
        assertEquals(List.of("Accroupis-toi pour passer"), hud(), "the owner's cinematic bars");

        // With the 10 ticks above, 105 in all: past the hundred ticks, so the scene has ended.
        Game.run("tick 65");
        assertEquals(2, EvolveScene.look(pet, 0F).stage(), "the new shape after the flash");
        Game.run("tick 30");
        assertNull(EvolveScene.look(pet, 0F));
        assertEquals(List.of(), hud());
    }

    /** With no Dex open, the egg result plays the egg scene, and the refresh that follows opens no screen. */
    @Test
    void eggSceneRunsToItsShowcaseAndEnds() throws InterruptedException {
        // Timed on the clock (about 6 s in all): each client tick moves it on once its state's time is up.
        class_310.method_1551().method_1507(null);
        EggScene.clear();
        Game.run("/pet egg Dev commun");
        PetNetwork.toServer(new ActionPacket(ActionPacket.OPEN_EGG, "commun", 0));
        Game.run("tick 1");
        // The egg result opens no screen when no Dex is open.
        assertNull(class_310.method_1551().field_1755);
        List<EggScene.State> seen = new ArrayList<>();
        // At most 100 rounds of 100 ms, about 10 s, well above the scene's 6 s.
        for (int i = 0; i < 100 && EggScene.isActive(); i++) {
            EggScene.State s = EggScene.active().state();
            // Records a state only when it changes; every state is expected, in declaration order.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) seen.add(s);
            Thread.sleep(100);
            Game.run("tick 1");
        }
        assertEquals(List.of(EggScene.State.values()), seen);
        assertTrue(!EggScene.isActive());
    }
}
