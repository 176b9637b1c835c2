/*
 * A client-to-server message with no fields: the codec writes nothing and reads back a fresh
 * instance, and handle turns its arrival into a bite attempt by the ridden pet.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** C2S — the player attacks (bites) with the pet they are riding. Empty payload. */
public class MountAttackPacket implements CustomPacketPayload {
    public static final Type<MountAttackPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "mount_attack"));
    public static final StreamCodec<class_2540, MountAttackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new MountAttackPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MountAttackPacket msg, IPayloadContext ctx) {
        // The check runs inside the work queued on ctx, not during decoding; if the sender is not
        // a class_3222 or rides something other than a CompanionEntity, nothing happens.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof class_3222 p && p.method_5854() instanceof CompanionEntity comp) {
                comp.tryMountBite(p);
            }
        });
    }
}
