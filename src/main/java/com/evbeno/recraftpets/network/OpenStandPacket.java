/*
 * Sends the server-side state of a display stand to the client: the stand's position, its current
 * pet, pose, scale, yaw and style, plus one Entry per pet the player owns. The codec writes the
 * fixed fields first, then a count followed by each entry, and the decoder reads them back in
 * exactly that order. handle opens StandScreen with the decoded record on the queued work, but
 * only when the platform reports a client.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.StandScreen;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/** Ouvre le panneau du socle (écran) avec les familiers possédés + config courants. */
public record OpenStandPacket(class_2338 pos, String petId, String pose, float scale, float yaw, String style,
                              List<OpenStandPacket.Entry> owned) implements CustomPacketPayload {

    /**
     * One owned pet as listed on the stand screen; the field order here matches the per-entry wire
     * order.
     */
    public record Entry(String petId, String variant, boolean shiny, int stage, int level) {}

    public static final Type<OpenStandPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "open_stand"));

    public static final StreamCodec<class_2540, OpenStandPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10807(msg.pos);
                buf.method_10814(msg.petId);
                buf.method_10814(msg.pose);
                buf.writeFloat(msg.scale);
                buf.writeFloat(msg.yaw);
                buf.method_10814(msg.style);
                // Count prefix for the owned list; an empty list writes 0 and decodes to an empty
                // list.
                buf.method_10804(msg.owned.size());
                for (Entry e : msg.owned) {
                    buf.method_10814(e.petId());
                    buf.method_10814(e.variant());
                    buf.writeBoolean(e.shiny());
                    buf.method_10804(e.stage());
                    buf.method_10804(e.level());
                }
            },
            buf -> {
                class_2338 pos = buf.method_10811();
                String petId = buf.method_19772();
                String pose = buf.method_19772();
                float scale = buf.readFloat();
                float yaw = buf.readFloat();
                String style = buf.method_19772();
                int n = buf.method_10816();
                List<Entry> owned = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right, so the reads run petId,
                    // variant, shiny, stage, level, matching the writes above.
                    owned.add(new Entry(buf.method_19772(), buf.method_19772(), buf.readBoolean(),
                            buf.method_10816(), buf.method_10816()));
                }
                return new OpenStandPacket(pos, petId, pose, scale, yaw, style, owned);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenStandPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (Platform.isClient()) openScreen(msg); // class client seulement si on est client
        });
    }

    private static void openScreen(OpenStandPacket msg) {
        StandScreen.open(msg);
    }
}
