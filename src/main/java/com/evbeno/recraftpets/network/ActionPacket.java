/*
 * Carries one action code, two string arguments and one integer argument from a player to the
 * handler. The handler queues the work and passes all four fields to PetDexService.handleAction,
 * but only when the context player is a class_3222. The codec writes the fields and reads them
 * back in one fixed order: action, arg, arg2, intArg.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class ActionPacket implements CustomPacketPayload {
    /**
     * These action codes travel as the first field. The numbers themselves are what
     * PetDexService.handleAction receives, so renumbering one changes which action an incoming
     * packet means.
     */
    public static final int EQUIP = 0;
    public static final int UNEQUIP = 1;
    public static final int SET_MODE = 2;
    public static final int OPEN_EGG = 3;
    public static final int EVOLVE = 4;
    public static final int FEED_TREAT = 5;
    public static final int SET_VARIANT = 6;
    public static final int SET_TINT = 7;
    public static final int SET_SHINY = 8;
    public static final int TOGGLE_COMPANION = 9;
    public static final int BUY_ESSENCE = 10;
    public static final int USE_DYE = 11;
    public static final int USE_SHINY = 12;

    public static final Type<ActionPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "action"));
    /**
     * The write order must match the read lambda below, which passes four reads straight into the
     * four-argument constructor in the order action, arg, arg2, intArg.
     */
    public static final StreamCodec<class_2540, ActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10804(msg.action);
                buf.method_10814(msg.arg);
                buf.method_10814(msg.arg2);
                buf.method_10804(msg.intArg);
            },
            buf -> new ActionPacket(buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_10816()));

    private final int action;
    private final String arg;
    private final String arg2;
    private final int intArg;

    /**
     * Use this form for actions that need only one string; arg2 becomes the empty string.
     */
    public ActionPacket(int action, String arg, int intArg) {
        this(action, arg, "", intArg);
    }

    public ActionPacket(int action, String arg, String arg2, int intArg) {
        this.action = action;
        // Null strings become empty so the codec never has to write null.
        this.arg = arg == null ? "" : arg;
        this.arg2 = arg2 == null ? "" : arg2;
        this.intArg = intArg;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ActionPacket msg, IPayloadContext ctx) {
        // The action runs later through enqueueWork rather than during the handler call. Any
        // player that is not a class_3222 is ignored without a reply.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof class_3222 sp) {
                PetDexService.handleAction(sp, msg.action, msg.arg, msg.arg2, msg.intArg);
            }
        });
    }
}
