// Stand-in for Fabric API's networking internals: the channels' receivers and the in-JVM link between the local client and the integrated server.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class LocalNetwork {
    private static final Map<class_2960, ServerPlayNetworking.PlayChannelHandler> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_2960, ClientPlayNetworking.PlayChannelHandler> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static final PacketSender SENDER = new PacketSender() {};

    /** The server the local client plays on, and its player's handler there; null while not in game. */
    private static volatile MinecraftServer server;
    private static volatile class_3244 serverHandler;

    /** The local client joins {@code s} as the player of {@code handler} (launcher hook). */
    public static void connect(MinecraftServer s, class_3244 handler) {
        server = s;
        serverHandler = handler;
    }

    /** The local client leaves the game (launcher hook). */
    public static void disconnect() {
        serverHandler = null;
        server = null;
    }

    public static boolean registerServer(class_2960 channel, ServerPlayNetworking.PlayChannelHandler h) {
        return SERVER_RECEIVERS.putIfAbsent(channel, h) == null;
    }

    public static boolean registerClient(class_2960 channel, ClientPlayNetworking.PlayChannelHandler h) {
        return CLIENT_RECEIVERS.putIfAbsent(channel, h) == null;
    }

    /** Client to server: the server's receiver for the channel gets the buffer, from the local player. */
    public static void toServer(class_2960 channel, class_2540 buf) {
        class_3244 handler = serverHandler;
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.PlayChannelHandler h = SERVER_RECEIVERS.get(channel);
        // Runs the receiver at once on the caller's thread; Fabric API runs it later on the
        // receiving side's network thread.
        if (h != null) h.receive(server, handler.field_14140, handler, buf, SENDER);
    }

    /** Server to client: only the local player has a client here; its receiver for the channel gets the buffer. */
    public static void toClient(class_3222 player, class_2960 channel, class_2540 buf) {
        class_3244 handler = serverHandler;
        if (handler == null || handler.field_14140 != player) return;
        ClientPlayNetworking.PlayChannelHandler h = CLIENT_RECEIVERS.get(channel);
        class_310 client = class_310.method_1551();
        if (h != null) h.receive(client, client.method_1562(), buf, SENDER);
    }

    /** Whether the client may send on the channel: in game, and the server listens on it. */
    public static boolean canSend(class_2960 channel) {
        return serverHandler != null && SERVER_RECEIVERS.containsKey(channel);
    }
}
