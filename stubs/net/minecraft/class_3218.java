// Stand-in for Minecraft 1.20.1's ServerWorld (class_3218): a server level: its players, entity lookup by UUID, ticking.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** One level tick: time goes on, every entity ticks, removed ones leave. */
    public void tick() {
        time++;
        pruneRemoved();
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481()) e.method_5773();
        }
        pruneRemoved();
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p && !e.method_31481()) players.add(p);
        }
        return players;
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : entities) {
            if (!e.method_31481() && e.method_5667().equals(uuid)) return e;
        }
        return null;
    }

    public Iterable<class_1297> method_18112() {
        List<class_1297> live = new ArrayList<>();
        for (class_1297 e : entities) {
            if (!e.method_31481()) live.add(e);
        }
        return live;
    }

    /** Particles sent to clients: nothing is shown here. Returns how many players would have received them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Counts every player here; Minecraft counts only players in range.
        return method_18456().size();
    }
}
