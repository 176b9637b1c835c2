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
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The pet stand placed from its item belongs to its placer; the owner's sneak-right-click opens
 *  StandScreen, whose "Valider" puts the chosen pet on the stand; a stranger is refused. The rules of
 *  StandConfigPacket on the server. */
class PetStandTest {
    /** A spot {@code dx, dz} from Dev, who may have moved in an earlier test. */
    private static class_2338 nearDev(int dx, int dz) {
        // Positions are relative to Dev's current block, so they stay valid wherever earlier tests
        // left him.
        return Platform.server().method_3760().method_14566("Dev").method_24515().method_10069(dx, 0, dz);
    }

    private static String at(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /** The screen shows this pet's name on the pet row. */
    private static boolean shows(List<String> out, String name) {
        // The pet row is drawn at y 266; any x is accepted.
        return out.stream().anyMatch(l -> l.matches("  text: " + name + " @\\d+,266"));
    }

    private static PetStandBlockEntity stand(class_2338 pos) {
        return (PetStandBlockEntity) Platform.server().method_30002().method_8321(pos);
    }

    private static StandStyle style(class_2338 pos) {
        return Platform.server().method_30002().method_8320(pos).method_11654(PetStandBlock.STYLE);
    }

    @Test
    void ownerConfiguresStrangerRefused() {
        // Sneak off first, so the first use places the stand instead of opening it. Sten joins to
        // act as the stranger.
        Game.run("sneak off", "/pet give Dev kitsune", "join Sten");
        class_2338 pos = nearDev(3, 4);
        List<String> out = Game.run("use block " + at(pos) + " recraftpets:pet_stand", "sneak on", "use block " + at(pos));
        assertEquals("Dev", stand(pos).ownerName());
        assertTrue(out.contains("screen StandScreen \"Presentoir\"") && out.contains("  text: Socle vide @450,200"), out.toString());

        // ">" picks the first owned pet (sorted by id), "+" grows it, "Valider" sends it and closes.
        out = Game.run("click 600 267", "click 600 317", "click 480 392");
        assertEquals("screen closed", out.get(out.size() - 1));
        PetStandBlockEntity be = stand(pos);
        assertTrue(be.hasPet() && shows(out, be.petId()), be.petId() + " " + out);
        // One "+" from the default scale gives 1.1.
        assertEquals(1.1F, be.scale(), 1e-4);
        // Shown again on the next opening.
        assertTrue(shows(Game.run("use block " + at(pos)), be.petId()));

        // Both players end unsneaked, so later tests place blocks instead of opening them.
        List<String> refused = Game.run("as Sten sneak on", "as Sten use block " + at(pos), "as Sten sneak off", "sneak off");
        assertTrue(refused.contains("[Sten] actionbar: ! Ce présentoir est à Dev."), refused.toString());
    }

    /** StandConfigPacket sent from the client side as "Valider" sends it: pet, pose, style, scale kept
     *  within 0.5..1.5, yaw wrapped; refused for a pet not owned, a stand more than 8 blocks away, and a stranger's
     *  stand (neither owner nor operator). */
    @Test
    void configPacketRules() {
        // Wisp is revoked, so the packet for "other" names a pet Dev does not own.
        Game.run("sneak off", "join Stan", "/pet give Dev givre", "/pet revoke Dev wisp");
        class_2338 mine = nearDev(-4, 5), other = nearDev(-4, 3), far = nearDev(30, -30), theirs = nearDev(4, -5);
        Game.run("use block " + at(mine) + " recraftpets:pet_stand", "use block " + at(other) + " recraftpets:pet_stand",
                "use block " + at(far) + " recraftpets:pet_stand", "as Stan use block " + at(theirs) + " recraftpets:pet_stand");
        // Scale 9 must clamp to 1.5 and yaw 450 must wrap to 90, that is 450 − 360.
        PetNetwork.toServer(new StandConfigPacket(mine, "givre", "assis", 9F, 450F, "cristal"));
        PetNetwork.toServer(new StandConfigPacket(other, "wisp", "assis", 1F, 0F, "or"));
        PetNetwork.toServer(new StandConfigPacket(far, "givre", "assis", 1F, 0F, "or"));
        // Packets sent to the server are handled on the next tick.
        Game.run("tick 1");
        PetStandBlockEntity s = stand(mine);
        assertEquals(List.of("givre", StandPose.ASSIS, 1.5F, 90F), List.of(s.petId(), s.pose(), s.scale(), s.yaw()));
        assertEquals(StandStyle.CRISTAL, style(mine));
        // "other" is refused for the unowned pet, and "far" for being about 42 blocks away, beyond
        // 8.
        assertFalse(stand(other).hasPet() || stand(far).hasPet());

        // Dev without operator rights is a stranger to Stan's stand.
        class_3222 dev = Platform.server().method_3760().method_14566("Dev");
        // Level 0 takes away operator rights. The finally restores 4, so later tests keep them.
        dev.setPermissionLevel(0);
        try {
            PetNetwork.toServer(new StandConfigPacket(theirs, "givre", "assis", 1F, 0F, "or"));
            Game.run("tick 1");
        } finally {
            dev.setPermissionLevel(4);
        }
        assertFalse(stand(theirs).hasPet());
        // The style stays STONE, so the refused packet changed nothing on the stand.
        assertEquals(StandStyle.STONE, style(theirs));
    }
}
