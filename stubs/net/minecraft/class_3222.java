// Stand-in for Minecraft 1.20.1's ServerPlayerEntity (class_3222): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

/** Messages sent to the player are kept (chat and action bar) so the host can print them. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> actionBar = new ArrayList<>();
    int permissionLevel;
    private boolean disconnected;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, new class_2338(0, 0, 0), 0.0F, profile);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    public void method_43496(class_2561 message) {
        chat.add(message);
    }

    /** Chat messages received so far (the host prints and clears them). */
    public List<class_2561> chatMessages() {
        return chat;
    }

    /** Action-bar messages received so far (the host prints and clears them). */
    public List<class_2561> actionBarMessages() {
        return actionBar;
    }

    public boolean method_14239() {
        return disconnected;
    }

    public void method_14231() {
        this.disconnected = true;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /**
     * Compares a stored level here; Minecraft asks the server for the profile's level.
     */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }
}
