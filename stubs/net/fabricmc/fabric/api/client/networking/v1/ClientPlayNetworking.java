// Stand-in for Fabric API's ClientPlayNetworking: client receivers per channel, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    /** False when the channel already has a receiver (the first one stays). */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return LocalNetwork.registerClient(channel, handler);
    }

    public static void send(class_2960 channel, class_2540 buf) {
        LocalNetwork.toServer(channel, buf);
    }

    public static boolean canSend(class_2960 channel) {
        return LocalNetwork.canSend(channel);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
