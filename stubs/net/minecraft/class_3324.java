// Stand-in for Minecraft 1.20.1's PlayerManager (class_3324): the server's connected players, by UUID and name.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) {
            if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Connects a player: listed here and added to the level it stands in. */
    public void connect(class_3222 player) {
        players.add(player);
        ((class_3218) player.method_37908()).method_8649(player);
    }

    /** The Respawn button: a new player of the same profile, at the world's spawn, takes the old one's place and
     *  connection; then Fabric's respawn event. */
    public class_3222 method_14556(class_3222 old, boolean alive) {
        method_14611(old);
        class_3222 player = new class_3222(old.method_5682(), old.method_51469(), old.method_7334());
        // Only permission level and connection carry over here; Minecraft copies much more of the
        // old player.
        player.permissionLevel = old.permissionLevel;
        player.field_13987 = old.field_13987;
        player.field_13987.field_14140 = player;
        connect(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
        return player;
    }

    /** Disconnects a player: unlisted and removed from its level. */
    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_31472();
        player.method_37908().pruneRemoved();
    }
}
