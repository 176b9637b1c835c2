/*
 * Reports the outcome of opening an egg: pet id, rarity, whether the pet is new, essence gained,
 * pity, and the shiny and variant flags. It can be built from a GachaService.Result, which stores
 * the rarity as its ordinal. On receipt the work is queued and handed to
 * ClientPacketHandler.eggResult when Platform.isClient() is true.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientPacketHandler;
import com.evbeno.recraftpets.gacha.GachaService;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public class EggResultPacket implements CustomPacketPayload {
    public static final Type<EggResultPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "egg_result"));
    /**
     * Nine fields are written in constructor-parameter order so the read lambda can pass its reads
     * straight into the constructor. Java evaluates those arguments left to right, so reordering
     * either side breaks decoding.
     */
    public static final StreamCodec<class_2540, EggResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10814(msg.petId);
                // Only the ordinal travels, so the receiver must map it back using the same enum
                // order. Adding or reordering rarity constants changes which rarity a number
                // means.
                buf.method_10804(msg.rarityOrdinal);
                buf.writeBoolean(msg.isNew);
                buf.method_10804(msg.essenceGained);
                buf.writeBoolean(msg.pity);
                buf.writeBoolean(msg.shiny);
                buf.method_10814(msg.variant);
                buf.writeBoolean(msg.variantNew);
                buf.writeBoolean(msg.shinyNew);
            },
            buf -> new EggResultPacket(
                    buf.method_19772(), buf.method_10816(), buf.readBoolean(), buf.method_10816(),
                    buf.readBoolean(), buf.readBoolean(), buf.method_19772(), buf.readBoolean(), buf.readBoolean()));

    public final String petId;
    public final int rarityOrdinal;
    public final boolean isNew;
    public final int essenceGained;
    public final boolean pity;
    public final boolean shiny;        // the pulled instance is shiny
    public final String variant;        // "" when there is no variant
    public final boolean variantNew;
    public final boolean shinyNew;

    public EggResultPacket(String petId, int rarityOrdinal, boolean isNew, int essenceGained, boolean pity,
                           boolean shiny, String variant, boolean variantNew, boolean shinyNew) {
        this.petId = petId;
        this.rarityOrdinal = rarityOrdinal;
        this.isNew = isNew;
        this.essenceGained = essenceGained;
        this.pity = pity;
        this.shiny = shiny;
        // A null variant becomes empty, matching the field's no-variant convention and keeping the
        // codec from writing null. petId gets no such check.
        this.variant = variant == null ? "" : variant;
        this.variantNew = variantNew;
        this.shinyNew = shinyNew;
    }

    public EggResultPacket(GachaService.Result r) {
        // pityTriggered is stored as pity; otherwise the arguments follow the main constructor's
        // order.
        this(r.petId, r.rarity.ordinal(), r.isNew, r.essenceGained, r.pityTriggered, r.shiny,
                r.variant, r.variantNew, r.shinyNew);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EggResultPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (Platform.isClient()) {
                toClient(msg);
            }
        });
    }

    private static void toClient(EggResultPacket msg) {
        ClientPacketHandler.eggResult(msg);
    }
}
