// Stand-in for Minecraft 1.20.1's World (class_1937): a level holding its block states (stone below y = 0), block entities, entities and time.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1924 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, new class_2960("overworld"));
    private static final int BOTTOM_Y = -64;
    private static final int TOP_Y = 320;

    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> key;
    private final Map<Long, class_2680> states = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    protected long time;

    /** Launcher hook: told when an entity enters (true) or leaves (false) this level. */
    public BiConsumer<class_1297, Boolean> entityListener = (entity, added) -> {};

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public MinecraftServer method_8503() {
        return null;
    }

    public class_5819 method_8409() {
        return field_9229;
    }

    public long method_8510() {
        return time;
    }

    /** Night from dusk (13000) to dawn (23000) of each 24000-tick day. */
    public boolean method_23886() {
        long day = time % 24000L;
        return day >= 13000L && day < 23000L;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public boolean method_8477(class_2338 pos) {
        // Only height is checked, against bounds fixed for every level; Minecraft also rejects x
        // or z beyond thirty million and takes the heights from the dimension.
        return pos.method_10264() >= BOTTOM_Y && pos.method_10264() < TOP_Y;
    }

    // ---------------------------------------------------------------- blocks

    private static long key(class_2338 pos) {
        return ((long) pos.method_10263() & 0x3FFFFFFL) << 38 | ((long) pos.method_10260() & 0x3FFFFFFL) << 12 | (pos.method_10264() & 0xFFFL);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(key(pos));
        return state != null ? state : (pos.method_10264() < 0 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(key(pos));
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** Sets the state (flags are not used: there are no neighbours to update) and keeps the block entity in step. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_8477(pos)) return false;
        long k = key(pos);
        class_2680 old = method_8320(pos);
        // Unlike Minecraft, neither the old state's replaced hook nor the new state's added hook
        // runs here; only the block entity is kept in step below.
        if (state.method_26215() && pos.method_10264() >= 0) states.remove(k);
        else states.put(k, state);
        if (old.method_26204() == state.method_26204()) {
            class_2586 be = blockEntities.get(k);
            if (be != null) be.method_31664(state);
        } else {
            blockEntities.remove(k);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 be = provider.method_10123(pos.method_10062(), state);
                if (be != null) {
                    be.method_31662(this);
                    blockEntities.put(k, be);
                }
            }
        }
        return true;
    }

    /** Tells clients a block changed: nothing to tell here. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** Sky visible when no block stands above the position. */
    public boolean method_8311(class_2338 pos) {
        for (Map.Entry<Long, class_2680> e : states.entrySet()) {
            long k = e.getKey();
            int x = (int) (k >> 38), z = (int) (k << 26 >> 38), y = (int) (k << 52 >> 52);
            if (x == pos.method_10263() && z == pos.method_10260() && y >= pos.method_10264()) return false;
        }
        return true;
    }

    /** Lighting is not simulated: full daylight under the open sky by day, dark otherwise. */
    public int method_22339(class_2338 pos) {
        return method_8311(pos) && !method_23886() ? 15 : 0;
    }

    /** No block of the box's blocks has a collision shape overlapping it. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // The entity argument is ignored and only block shapes are tested; Minecraft also checks
        // other entities' hard collision boxes and the world border.
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++) {
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++) {
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = method_8320(pos);
                    if (!state.method_26215() && state.method_26220(this, pos).overlaps(box.field_1323 - x, box.field_1322 - y,
                            box.field_1321 - z, box.field_1320 - x, box.field_1325 - y, box.field_1324 - z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean method_17892(class_1297 entity) {
        return method_8587(entity, entity.method_5829());
    }

    // ---------------------------------------------------------------- entities

    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity) || entity.method_31481()) return false;
        entities.add(entity);
        entityListener.accept(entity, true);
        return true;
    }

    /** Drops the entities that were removed since the last call, telling the listener. */
    protected void pruneRemoved() {
        for (int i = entities.size() - 1; i >= 0; i--) {
            class_1297 e = entities.get(i);
            if (e.method_31481()) {
                entities.remove(i);
                entityListener.accept(e, false);
            }
        }
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) {
            if (!e.method_31481() && e.method_5628() == id) return e;
        }
        return null;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 e : entities) {
            if (e instanceof class_1657 p && !e.method_31481() && e.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> true);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, e -> e != except && predicate.test(e));
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        // Spectators are included here, while Minecraft's two-argument form leaves them out.
        return method_8333(except, box, e -> true);
    }

    // ---------------------------------------------------------------- sounds and particles (nothing visible)

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
                            boolean useDistance) {
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void method_8466(class_2394 particle, boolean alwaysSpawn, double x, double y, double z, double vx, double vy,
                            double vz) {
    }
}
