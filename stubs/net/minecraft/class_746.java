// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (class_746): the local player; its chat and action-bar messages are kept for the launcher.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> actionBar = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile) { super(world, profile); }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    public List<class_2561> chat() { return chat; }

    public List<class_2561> actionBar() { return actionBar; }

    private class_1297 mirroredVehicle;

    /** Takes the server player's position, rotation, sneaking and vehicle (launcher hook, after each tick and action:
     *  in one JVM nothing syncs them otherwise). */
    public void mirror(class_1657 serverPlayer) {
        method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                serverPlayer.method_36454(), serverPlayer.method_36455());
        method_5660(serverPlayer.method_5715());
        mirroredVehicle = serverPlayer.method_5854();
    }

    /**
     * The server player's vehicle from the last mirror call, unlike Minecraft's actual vehicle.
     */
    @Override
    public class_1297 method_5854() { return mirroredVehicle; }
}
