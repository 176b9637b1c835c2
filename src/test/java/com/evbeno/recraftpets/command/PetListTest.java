package com.evbeno.recraftpets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.evbeno.recraftpets.Game;

import org.junit.jupiter.api.Test;

/** Job 2: /pet list, /pet eggs and /pet top as a player with an empty profile sees them. */
class PetListTest {
    @Test
    void emptyProfile() {
        Game.run("join Eve");
        assertEquals(List.of("[Eve] chat: ! Tu n'as aucun familier. Ouvre des œufs (/pet open <œuf>) ou passe par la boutique !"),
                Game.run("as Eve /pet list"));
        assertEquals(List.of("[Eve] chat: ! Essence : 0 · Pity : 0/50",
                "[Eve] chat: Aucun œuf. Vote pour le serveur pour en gagner !"), Game.run("as Eve /pet eggs"));
    }
}
