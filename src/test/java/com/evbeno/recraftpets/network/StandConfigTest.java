package com.evbeno.recraftpets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evbeno.recraftpets.Game;
import com.evbeno.recraftpets.block.PetStandBlock;
import com.evbeno.recraftpets.block.PetStandBlockEntity;
import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.block.StandStyle;
import com.evbeno.recraftpets.platform.Platform;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** Issue 10 item 11: the stand's "Valider" (StandConfigPacket) from the local client sets the placed stand's pet,
 *  pose, scale, yaw and style; an unowned pet and a stranger (neither owner nor operator) are refused. */
class StandConfigTest {
    private static PetStandBlockEntity stand(class_2338 pos) {
        return (PetStandBlockEntity) Platform.server().method_30002().method_8321(pos);
    }

    @Test
    void configSetsTheStandAndAStrangerIsRefused() {
        class_2338 mine = new class_2338(3, 0, -4), theirs = new class_2338(-3, 0, -4);
        Game.run("join Stan", "/pet give Dev givre", "/pet revoke Dev wisp",
                "use block 3 0 -4 recraftpets:pet_stand", "as Stan use block -3 0 -4 recraftpets:pet_stand");
        assertEquals(List.of("Dev", "Stan"), List.of(stand(mine).ownerName(), stand(theirs).ownerName()));

        PetNetwork.toServer(new StandConfigPacket(mine, "givre", "assis", 1.2f, 450f, "cristal"));
        PetNetwork.toServer(new StandConfigPacket(mine, "wisp", "endormi", 1f, 0f, "or"));   // not Dev's pet: refused
        Game.run("tick 1");
        PetStandBlockEntity s = stand(mine);
        assertEquals(List.of("givre", StandPose.ASSIS, 1.2f, 90f), List.of(s.petId(), s.pose(), s.scale(), s.yaw()));
        assertEquals(StandStyle.CRISTAL, Platform.server().method_30002().method_8320(mine).method_11654(PetStandBlock.STYLE));

        // Dev without operator rights is a stranger to Stan's stand.
        class_3222 dev = Platform.server().method_3760().method_14566("Dev");
        dev.setPermissionLevel(0);
        try {
            PetNetwork.toServer(new StandConfigPacket(theirs, "givre", "assis", 1f, 0f, "or"));
            Game.run("tick 1");
        } finally {
            dev.setPermissionLevel(4);
        }
        assertTrue(!stand(theirs).hasPet());
        assertEquals(StandStyle.STONE, Platform.server().method_30002().method_8320(theirs).method_11654(PetStandBlock.STYLE));
    }
}
