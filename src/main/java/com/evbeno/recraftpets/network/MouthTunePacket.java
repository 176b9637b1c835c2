/*
 * Carries a client's mouth-position tweak for one model bone to the server, where it becomes a
 * RigOverrides mouth entry. The codec writes model, bone and three doubles in that order and reads
 * them back in the same order. handle then defers validation and the update to the context's work
 * queue, and drops the packet if the model is blank or any coordinate is out of range.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.model.RigOverrides;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Réglage de la position de la bouche d'un modèle envoyé par le client :
 * on met à jour le <em>mouth tune</em> de ce modèle via {@link RigOverrides}.
 *
 * Aucun contrôle de permission ; coordonnées bornées,
 * {@code model}/{@code bone} limités en longueur.
 */
public class MouthTunePacket implements CustomPacketPayload {

    /**
     * Bound on each coordinate's magnitude: 256.0 and -256.0 pass, while 256.5 is rejected by
     * finite.
     */
    private static final double LIMIT = 256.0;

    public static final Type<MouthTunePacket> TYPE =
            new Type<>(new class_2960("recraftpets", "mouth_tune"));

    public static final StreamCodec<class_2540, MouthTunePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10788(msg.model, 64);
                buf.method_10788(msg.bone, 64);
                buf.writeDouble(msg.x);
                buf.writeDouble(msg.y);
                buf.writeDouble(msg.z);
            },
            buf -> new MouthTunePacket(
                    buf.method_10800(64),
                    buf.method_10800(64),
                    buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    private final String model;
    private final String bone;
    private final double x;
    private final double y;
    private final double z;

    public MouthTunePacket(String model, String bone, double x, double y, double z) {
        this.model = model;
        // A null bone is stored as the empty string so the encoder always has text, and handle
        // turns an empty bone back into null before calling setMouth.
        this.bone = bone == null ? "" : bone;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MouthTunePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (msg.model == null || msg.model.isBlank()) return;
            // One bad axis rejects all three, so (1, NaN, 2) or (0, 0, 300) leaves the override
            // untouched.
            if (!finite(msg.x) || !finite(msg.y) || !finite(msg.z)) return;
            RigOverrides.setMouth(msg.model, msg.bone.isEmpty() ? null : msg.bone,
                    new double[]{msg.x, msg.y, msg.z});
        });
    }

    private static boolean finite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && Math.abs(v) <= LIMIT;
    }
}
