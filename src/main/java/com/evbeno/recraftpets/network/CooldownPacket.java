/*
 * Tells the receiving side how many ticks remain on the cooldown of one numbered slot. On receipt
 * the work is queued and forwarded to ClientPacketHandler.cooldown, but only when
 * Platform.isClient() is true.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientPacketHandler;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/** S2C — per-slot remaining cooldown in ticks. */
public class CooldownPacket implements CustomPacketPayload {
    public static final Type<CooldownPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "cooldown"));
    public static final StreamCodec<class_2540, CooldownPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10804(msg.index);
                // Negative tick counts are clamped to 0 on the wire, so a receiver never reads a
                // negative remainder. For example, ticks -5 goes out as 0, while the sender's
                // object still holds -5.
                buf.method_10804(Math.max(0, msg.ticks));
            },
            buf -> new CooldownPacket(buf.method_10816(), buf.method_10816()));

    public final int index;
    public final int ticks;

    public CooldownPacket(int index, int ticks) {
        this.index = index;
        this.ticks = ticks;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CooldownPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // This guard keeps the client handler from running when the platform is not a client;
            // the message is then dropped.
            if (Platform.isClient()) {
                toClient(msg);
            }
        });
    }

    private static void toClient(CooldownPacket msg) {
        ClientPacketHandler.cooldown(msg);
    }
}
