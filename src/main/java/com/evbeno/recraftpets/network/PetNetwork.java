/*
 * Central registry for the mod's packets. register fills CODECS with every packet's codec by type
 * id, stores server-to-client packets as decode-and-handle consumers in CLIENT_BOUND, and hooks
 * client-to-server packets into Fabric's global server receivers. Outgoing messages in either
 * direction go through encode, which looks up the codec by the message's type id, writes into a
 * new buffer, and hands it to ServerPlayNetworking or ClientNet. register must run before any
 * toClient or toServer call, or encode throws for the unknown id.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientNet;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Enregistrement des canaux réseau et envois vers client / serveur. */
public final class PetNetwork {

    private PetNetwork() {}

    /**
     * Diffusion table-driven : aucun branchement sur le type de paquet. Chaque
     * paquet mappe son id à son codec et, s'il est client-bound, à son handler
     * (méthode {@code handle}).
     */
    private static final Map<class_2960, StreamCodec<class_2540, ?>> CODECS =
            new LinkedHashMap<>();
    /**
     * Insertion-ordered, so forEachClientBound visits handlers in the order register adds them.
     */
    private static final Map<class_2960,
            BiConsumer<class_2540, IPayloadContext>> CLIENT_BOUND =
            new LinkedHashMap<>();

    // S2C : on tient codec + handler client. Le codec sert aussi à l'encodage.
    private static <T extends CustomPacketPayload> void toClientChannel(
            CustomPacketPayload.Type<T> type, StreamCodec<class_2540, T> codec,
            BiConsumer<T, IPayloadContext> handle) {
        CODECS.put(type.id(), codec);
        // Decoding is deferred until the stored consumer receives a buffer, and the handler then
        // gets the typed message.
        CLIENT_BOUND.put(type.id(), (buf, ctx) -> handle.accept(codec.decode(buf), ctx));
    }

    // C2S : récepteur Fabric serveur. Le handler redispatche sur le thread serveur
    // via ctx.enqueueWork.
    private static <T extends CustomPacketPayload> void toServerChannel(
            CustomPacketPayload.Type<T> type, StreamCodec<class_2540, T> codec,
            BiConsumer<T, IPayloadContext> handle) {
        CODECS.put(type.id(), codec);
        // The message is decoded inside the receiver callback, and the handle methods then push
        // their real work to server.execute through enqueueWork.
        ServerPlayNetworking.registerGlobalReceiver(type.id(),
                (server, player, listener, buf, sender) -> {
                    T msg = codec.decode(buf);
                    handle.accept(msg, new IPayloadContext() {
                        @Override public void enqueueWork(Runnable work) { server.execute(work); }
                        // Returns the player the packet arrived from.
                        @Override public class_1657 player() { return player; }
                    });
                });
    }

    /**
     * Both directions put their codec in CODECS, so C2S packets can be encoded by toServer and S2C
     * ones by toClient.
     */
    public static void register() {
        // S2C
        toClientChannel(OpenDexPacket.TYPE, OpenDexPacket.STREAM_CODEC, OpenDexPacket::handle);
        toClientChannel(EggResultPacket.TYPE, EggResultPacket.STREAM_CODEC, EggResultPacket::handle);
        toClientChannel(CooldownPacket.TYPE, CooldownPacket.STREAM_CODEC, CooldownPacket::handle);
        toClientChannel(OpenStandPacket.TYPE, OpenStandPacket.STREAM_CODEC, OpenStandPacket::handle);
        toClientChannel(FxPacket.TYPE, FxPacket.STREAM_CODEC, FxPacket::handle);
        toClientChannel(EvolvePacket.TYPE, EvolvePacket.STREAM_CODEC, EvolvePacket::handle);
        // C2S
        toServerChannel(ActionPacket.TYPE, ActionPacket.STREAM_CODEC, ActionPacket::handle);
        toServerChannel(MountAttackPacket.TYPE, MountAttackPacket.STREAM_CODEC, MountAttackPacket::handle);
        toServerChannel(MountAbilityPacket.TYPE, MountAbilityPacket.STREAM_CODEC, MountAbilityPacket::handle);
        toServerChannel(MouthTunePacket.TYPE, MouthTunePacket.STREAM_CODEC, MouthTunePacket::handle);
        toServerChannel(StandConfigPacket.TYPE, StandConfigPacket.STREAM_CODEC, StandConfigPacket::handle);
    }

    /** Transmet chaque handler client-bound enregistré, avec son id, au {@code sink}. */
    public static void forEachClientBound(
            BiConsumer<class_2960,
                    BiConsumer<class_2540, IPayloadContext>> sink) {
        CLIENT_BOUND.forEach(sink);
    }

    /** Encode un paquet via son codec enregistré. */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> class_2540 encode(T msg) {
        StreamCodec<class_2540, T> codec =
                (StreamCodec<class_2540, T>) CODECS.get(msg.type().id());
        // A packet whose type was never registered fails here rather than sending an empty
        // payload.
        if (codec == null) throw new IllegalStateException("Unregistered packet " + msg.type().id());
        // Each call gets a fresh unpooled buffer, so separate sends do not share one buffer.
        class_2540 buf = new class_2540(Unpooled.buffer());
        codec.encode(buf, msg);
        return buf;
    }

    public static void toClient(class_3222 player, CustomPacketPayload msg) {
        ServerPlayNetworking.send(player, msg.type().id(), encode(msg));
    }

    public static void toServer(CustomPacketPayload msg) {
        // Client-to-server sends reuse the same encode path, so the codec lookup rules are
        // identical in both directions.
        ClientNet.send(msg.type().id(), encode(msg));
    }

}
