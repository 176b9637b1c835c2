package com.evbeno.recraftpets.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.network.StandConfigPacket;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** Job 4 (issue 11): the pet stand placed from its item belongs to its placer; the owner's sneak-right-click opens
 *  StandScreen, whose "Valider" puts the chosen pet on the stand; a stranger is refused. */
class PetStandTest {
    /** A spot {@code dx, dz} from Dev, who may have moved in an earlier test. */
    private static class_2338 nearDev(int dx, int dz) {
        return Platform.server().method_3760().method_14566("Dev").method_24515().method_10069(dx, 0, dz);
    }

    private static String at(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /** The screen shows this pet's name on the pet row. */
    private static boolean shows(List<String> out, String name) {
        return out.stream().anyMatch(l -> l.matches("  text: " + name + " @\\d+,279"));
    }

    private static PetStandBlockEntity stand(class_2338 pos) {
        return (PetStandBlockEntity) Platform.server().method_30002().method_8321(pos);
    }

    @Test
    void ownerConfiguresStrangerRefused() {
        Game.run("sneak off", "/pet give Dev kitsune", "join Sten");
        class_2338 pos = nearDev(3, 4);
        List<String> out = Game.run("use block " + at(pos) + " recraftpets:pet_stand", "sneak on", "use block " + at(pos));
        assertEquals("Dev", stand(pos).ownerName());
        assertTrue(out.contains("screen StandScreen \"Presentoir\"") && out.contains("  text: Socle vide @450,213"), out.toString());

        // ">" picks the first owned pet (sorted by id), "+" grows it, "Valider" sends it and closes.
        out = Game.run("click 600 280", "click 600 330", "click 480 378");
        assertEquals("screen closed", out.get(out.size() - 1));
        PetStandBlockEntity be = stand(pos);
        assertTrue(be.hasPet() && shows(out, be.petId()), be.petId() + " " + out);
        assertEquals(1.1F, be.scale(), 1e-4);
        // Shown again on the next opening.
        assertTrue(shows(Game.run("use block " + at(pos)), be.petId()));

        List<String> refused = Game.run("as Sten sneak on", "as Sten use block " + at(pos), "as Sten sneak off", "sneak off");
        assertTrue(refused.contains("[Sten] actionbar: ! Ce présentoir est à Dev."), refused.toString());
    }

    @Test
    void scaleAndReachRules() {
        Game.run("sneak off", "/pet give Dev nimbus");
        class_2338 pos = nearDev(-4, 5), far = nearDev(30, -30);
        Game.run("use block " + at(pos) + " recraftpets:pet_stand", "use block " + at(far) + " recraftpets:pet_stand");
        // The scale is kept within 0.5..1.5; a stand more than 8 blocks away is left alone.
        PetNetwork.toServer(new StandConfigPacket(pos, "nimbus", "assis", 9F, 0F, "stone"));
        PetNetwork.toServer(new StandConfigPacket(far, "nimbus", "assis", 1F, 0F, "stone"));
        Game.run("tick 1");
        assertEquals("nimbus", stand(pos).petId());
        assertEquals(1.5F, stand(pos).scale());
        assertFalse(stand(far).hasPet());
    }
}
