/*
 * Delivers a DexSnapshot from server to client, either to open the Dex screen or to refresh one
 * already open, as set by the snapshot's open flag from PetDexService. Encoding and decoding are
 * left entirely to the snapshot, and handle passes it to ClientPacketHandler.openOrUpdate on the
 * queued work.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientPacketHandler;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class OpenDexPacket implements CustomPacketPayload {
    public static final Type<OpenDexPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "open_dex"));

    public static final StreamCodec<class_2540, OpenDexPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.snapshot.encode(buf),
            buf -> new OpenDexPacket(DexSnapshot.decode(buf))
    );

    public final DexSnapshot snapshot;

    public OpenDexPacket(DexSnapshot snapshot) { this.snapshot = snapshot; }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Registered as client-bound in PetNetwork, so this runs once the packet has been decoded on
     * the receiving side.
     */
    public static void handle(OpenDexPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (Platform.isClient()) toClient(msg); // class client seulement si on est client
        });
    }

    private static void toClient(OpenDexPacket msg) {
        ClientPacketHandler.openOrUpdate(msg.snapshot);
    }
}
