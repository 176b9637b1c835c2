/*
 * Sends an ability index and mode from a player to the handler. The handler queues the work and
 * calls useMountAbility on the entity returned by method_5854(). That happens only when the
 * context player is a class_3222 and that entity is a CompanionEntity.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** C2S — the player used an ability of the pet they are riding. */
public class MountAbilityPacket implements CustomPacketPayload {
    public static final Type<MountAbilityPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "mount_ability"));
    /**
     * The index goes first and the mode second, and the two-argument constructor reads them back
     * in the same order.
     */
    public static final StreamCodec<class_2540, MountAbilityPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10804(msg.index);
                buf.method_10804(msg.mode);
            },
            buf -> new MountAbilityPacket(buf.method_10816(), buf.method_10816()));

    private final int index;
    /** defaults to 0 */
    private final int mode;

    /**
     * Use this form for abilities that take no mode.
     */
    public MountAbilityPacket(int index) {
        this(index, 0);
    }

    public MountAbilityPacket(int index, int mode) {
        this.index = index;
        this.mode = mode;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MountAbilityPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Both checks run when the queued work executes, not when the packet arrives. If
            // either fails, the packet does nothing and sends no reply.
            if (ctx.player() instanceof class_3222 p && p.method_5854() instanceof CompanionEntity comp) {
                comp.useMountAbility(p, msg.index, msg.mode);
            }
        });
    }
}
