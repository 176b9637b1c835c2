package com.evbeno.recraftpets.gacha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbeno.recraftpets.config.GachaConfig;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.progression.ChromaReward;
import com.evbeno.recraftpets.talent.PetKits;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shipped catalogue, the egg pulls it feeds, and the Chroma reward for the five colourways. */
class CatalogGachaTest {
    private static String gameDir;

    // gacha.json and the saved profile go to a game directory of their own, away from the booted game's.
    @BeforeAll
    static void ownGameDir() {
        gameDir = System.getProperty("fabric.gameDir");
        System.setProperty("fabric.gameDir", "target/test-game");
    }

    @AfterAll
    static void restoreGameDir() {
        if (gameDir == null) System.clearProperty("fabric.gameDir");
        else System.setProperty("fabric.gameDir", gameDir);
    }

    /** A fresh profile, as PetProfileStore.getOrLoad makes one, kept out of its cache. */
    private static PetProfile profile() {
        PetProfile p = new PetProfile(UUID.randomUUID(), "Collector");
        p.normalize();
        return p;
    }

    @Test
    void catalogHoldsTheTwentyThreeSpecies() {
        assertEquals(23, PetCatalog.ids().size());
        assertEquals(new HashSet<>(PetKits.PET_IDS), new HashSet<>(PetCatalog.ids()));
    }

    @Test
    void eggsPullEveryAvailableSpeciesButNeverChroma() {
        Random doubles = new Random(7);
        int[] next = {0};
        class_5819 random = new class_5819() {
            public int method_43048(int bound) { return next[0]++ % bound; } // walks every slot of the pool
            public long method_43055() { return doubles.nextLong(); }
            public boolean method_43056() { return doubles.nextBoolean(); }
            public float method_43057() { return doubles.nextFloat(); }
            public double method_43058() { return doubles.nextDouble(); }
            public double method_43059() { return doubles.nextGaussian(); }
        };
        Set<String> expected = new HashSet<>(PetKits.PET_IDS);
        expected.remove(ChromaReward.CHROMA_ID);
        for (String tier : GachaConfig.get().eggs.keySet()) {
            PetProfile p = profile();
            Set<String> pulled = new HashSet<>();
            for (int i = 0; i < 100; i++) pulled.add(GachaService.open(p, tier, random).petId);
            assertEquals(expected, pulled, tier);
        }
    }

    @Test
    void fiveColourwaysGrantChromaOnce() throws Exception {
        MinecraftServer server = new MinecraftServer();
        PetProfile p = profile();
        class_3222 player = new class_3222(server, server.method_30002(), new GameProfile(p.getPlayerId(), "Collector"));
        p.addOwned("mochi", false, "verdant");
        p.unlockVariant("mochi", "glacier");
        p.unlockVariant("mochi", "sunset");
        p.addOwned("kitsune", false, "molten");
        assertFalse(ChromaReward.checkAndGrant(player, p), "four colourways");
        assertFalse(p.isOwned(ChromaReward.CHROMA_ID));

        p.unlockVariant("kitsune", "sakura");
        assertTrue(ChromaReward.checkAndGrant(player, p));
        assertTrue(p.isOwned(ChromaReward.CHROMA_ID));
        assertTrue(Files.readString(Platform.gameDir().resolve("recraftpets/players/" + p.getPlayerId() + ".json"))
                .contains("\"chroma\""), "saved profile");
        assertEquals(1, player.chatMessages().size());
        assertTrue(player.chatMessages().get(0).getString().contains("Chroma rejoint votre collection"));

        assertFalse(ChromaReward.checkAndGrant(player, p), "granted once");
        assertEquals(1, player.chatMessages().size());
    }
}
