/*
 * Announces that a pet moved from one stage to another at a world position, with an rgb colour.
 * broadcast picks the recipients from a server level's players. Receivers queue the message and
 * pass it to ClientPacketHandler.evolve when Platform.isClient() is true.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientPacketHandler;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** S2C — a pet evolved a stage; sent to players in range and to its owner. */
public class EvolvePacket implements CustomPacketPayload {
    public static final Type<EvolvePacket> TYPE =
            new Type<>(new class_2960("recraftpets", "evolve"));
    public static final StreamCodec<class_2540, EvolvePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10797(msg.owner);
                // petId is written and read with the same limit of 64, so both sides must change
                // together.
                buf.method_10788(msg.petId, 64);
                buf.method_10804(msg.oldStage);
                buf.method_10804(msg.newStage);
                buf.writeInt(msg.rgb);
                buf.writeDouble(msg.x);
                buf.writeDouble(msg.y);
                buf.writeDouble(msg.z);
            },
            buf -> new EvolvePacket(buf.method_10790(), buf.method_10800(64), buf.method_10816(), buf.method_10816(),
                    buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

    /**
     * broadcast compares this against a squared distance, so the test needs no square root: 96 *
     * 96 = 9216.
     */
    private static final double RANGE = 96.0;

    public final UUID owner;
    public final String petId;
    public final int oldStage, newStage;
    public final int rgb;
    public final double x, y, z;

    public EvolvePacket(UUID owner, String petId, int oldStage, int newStage, int rgb,
                        double x, double y, double z) {
        this.owner = owner;
        this.petId = petId;
        this.oldStage = oldStage;
        this.newStage = newStage;
        this.rgb = rgb;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void broadcast(class_3218 level, EvolvePacket msg) {
        for (class_3222 p : level.method_18456()) {
            // The owner test is OR-ed in, so the owner is sent the packet even beyond the range.
            // An owner inside the range still gets it only once, since each player is visited
            // once.
            if (p.method_5649(msg.x, msg.y, msg.z) < RANGE * RANGE || p.method_5667().equals(msg.owner)) {
                com.evbeno.recraftpets.network.PetNetwork.toClient(p, msg);
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EvolvePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (Platform.isClient()) {
                toClient(msg);
            }
        });
    }

    private static void toClient(EvolvePacket msg) {
        ClientPacketHandler.evolve(msg);
    }
}
