/*
 * Carries a pet stand's settings from client to server: block position, pet id, pose name, scale,
 * yaw and style name. The codec writes and reads these fields in one fixed order. handle queues
 * its work and runs a chain of guards that each just return on failure. When every guard passes,
 * it updates the stand's block entity, and changes the block's STYLE property only if it differs.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.block.PetStandBlock;
import com.evbeno.recraftpets.block.PetStandBlockEntity;
import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.block.StandStyle;
import com.evbeno.recraftpets.data.PetProfile;
import com.evbeno.recraftpets.data.PetProfileStore;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Client → serveur : met à jour l'animal exposé + pose/échelle/rotation + style. */
public record StandConfigPacket(class_2338 pos, String petId, String pose, float scale, float yaw,
                                String style) implements CustomPacketPayload {

    public static final Type<StandConfigPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "stand_config"));

    /**
     * The writer's order must match the reader's constructor arguments; the three strings share a
     * type, so swapping two of them would mix fields without an error.
     */
    public static final StreamCodec<class_2540, StandConfigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10807(msg.pos);
                buf.method_10814(msg.petId);
                buf.method_10814(msg.pose);
                buf.writeFloat(msg.scale);
                buf.writeFloat(msg.yaw);
                buf.method_10814(msg.style);
            },
            buf -> new StandConfigPacket(buf.method_10811(), buf.method_19772(), buf.method_19772(),
                    buf.readFloat(), buf.readFloat(), buf.method_19772())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StandConfigPacket msg, IPayloadContext ctx) {
        // Every guard below returns silently, so a rejected request gets no reply.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof class_3222 sp)) return;
            class_1937 level = sp.method_37908();
            if (!level.method_8477(msg.pos)) return;
            // The test point is the block's centre; a stand at 10, 64, 10 is checked at 10.5,
            // 64.5, 10.5, and the request is dropped above 64.0.
            if (sp.method_5649(msg.pos.method_10263() + 0.5, msg.pos.method_10264() + 0.5, msg.pos.method_10260() + 0.5) > 64.0) return;

            class_2586 be = level.method_8321(msg.pos);
            if (!(be instanceof PetStandBlockEntity stand)) return;
            // Verrou de réglage : seul le propriétaire ou un admin (op).
            if (!stand.mayConfigure(sp.method_5667(), sp.method_5687(2))) return;

            // The sender's own profile is used, so an op configuring another player's stand can
            // only show pets the op owns.
            PetProfile profile = PetProfileStore.getOrLoad(sp.method_5667(), sp.method_7334().getName());
            if (msg.petId != null && !msg.petId.isEmpty()) {
                PetProfile.OwnedPet o = profile.getOwned(msg.petId);
                if (o == null) return;   // anti-triche : on n'expose qu'un pet possédé
                stand.setPet(msg.petId, o.variant, o.shiny, o.stage, o.level);
            } else {
                // Clearing stores an empty id and variant, not shiny, stage 0 and level 1.
                stand.setPet("", "", false, 0, 1);   // vide
            }
            // Pose, scale and yaw are applied whether a pet was set or cleared.
            stand.setDisplay(StandPose.byName(msg.pose), msg.scale, msg.yaw);
            class_2680 state = level.method_8320(msg.pos);
            if (state.method_26204() instanceof PetStandBlock) {
                StandStyle wanted = styleByName(msg.style);
                // The block state is written only when the style actually changes.
                if (state.method_11654(PetStandBlock.STYLE) != wanted) {
                    // Flag 3 : notifie + rendu client.
                    level.method_8652(msg.pos, state.method_11657(PetStandBlock.STYLE, wanted), 3);
                }
            }
        });
    }

    /**
     * Matching ignores case, so "STONE" and "stone" resolve alike; a null or unknown name falls
     * back to STONE.
     */
    private static StandStyle styleByName(String s) {
        for (StandStyle st : StandStyle.values()) {
            if (st.method_15434().equalsIgnoreCase(s)) return st;
        }
        return StandStyle.STONE;
    }
}
