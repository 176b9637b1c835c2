// Stand-in for Fabric API's ServerPlayNetworking: server receivers per channel, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    /** False when the channel already has a receiver (the first one stays). */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return LocalNetwork.registerServer(channel, handler);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        LocalNetwork.toClient(player, channel, buf);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf,
                     PacketSender responseSender);
    }
}
