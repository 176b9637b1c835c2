package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.block.PetStandBlock;
import com.evbeno.recraftpets.block.PetStandBlockEntity;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.pet.PetCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/** Ouvre la GUI du socle : liste triée des pets possédés (id, variante, shiny, stade, niveau)
 *  + réglages actuels. */
public final class StandNetwork {

    private StandNetwork() {}

    public static void openStand(class_3222 player, class_2338 pos, PetStandBlockEntity be) {
        PetProfile profile = PetProfileStore.getOrLoad(player.method_5667(), player.method_7334().getName());
        List<OpenStandPacket.Entry> owned = new ArrayList<>();
        // Ids missing from the catalog or the profile are skipped, so the client never receives
        // them.
        for (String id : profile.ownedIds()) {
            if (PetCatalog.get(id) == null) continue;     // pet désactivé/absent : jamais exposé
            PetProfile.OwnedPet o = profile.getOwned(id);
            if (o == null) continue;
            owned.add(new OpenStandPacket.Entry(id, o.variant, o.shiny, o.stage, o.level));
        }
        // Sorting by id without regard to case makes the list order independent of how the profile
        // stores its pets.
        owned.sort((a, b) -> a.petId().compareToIgnoreCase(b.petId()));
        // Style actuel du socle ("stone" si le bloc n'est pas un socle).
        class_2680 state =
                player.method_37908().method_8320(pos);
        String style = state.method_26204() instanceof PetStandBlock
                ? state.method_11654(PetStandBlock.STYLE).method_15434()
                : "stone";
        // Pose, scale and yaw come from the block entity. Style comes from the block state read
        // above.
        PetNetwork.toClient(player, new OpenStandPacket(pos, be.petId(), be.pose().method_15434(),
                be.scale(), be.yaw(), style, owned));
    }
}
