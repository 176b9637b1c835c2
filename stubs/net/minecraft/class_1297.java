// Stand-in for Minecraft 1.20.1's Entity (class_1297): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    /** RemovalReason. */
    public enum class_5529 {
        field_26998, // killed
        field_26999; // discarded

        public boolean method_31486() {
            return true;
        }
    }

    /** PositionUpdater (passenger placement callback). */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private final class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private class_238 box;
    private class_4048 dimensions;
    private boolean onGround = true;
    private class_5529 removalReason;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean sneaking;
    private int fireTicks;
    private class_2561 customName;

    public double field_6014, field_6036, field_5969;
    public double field_6038, field_5971, field_5989;
    public float field_5982, field_6004;
    public int field_6012;
    public float field_6017;
    public boolean field_6037;
    public boolean field_5960;
    public boolean field_5976;
    public boolean field_5985;
    protected boolean field_5953 = true;
    protected boolean field_6007;
    protected boolean field_23807;
    private int frozenTicks;
    protected final class_5819 field_5974 = class_5819.method_43047();
    protected final class_2945 field_6011;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.method_18386();
        this.field_6011 = new class_2945(this);
        method_5693();
        method_5814(0, 0, 0);
    }

    protected void method_5693() {
    }

    public void method_5674(class_2940<?> key) {
    }

    protected abstract void method_5749(class_2487 tag);

    protected abstract void method_5652(class_2487 tag);

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    // --- identity ---

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    // --- position, rotation, velocity ---

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = dimensions.field_18067 / 2.0F;
        this.box = new class_238(x - w, y, z - w, x + w, y + dimensions.field_18068, z + w);
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.field_6014 = this.field_6038 = x;
        this.field_6036 = this.field_5971 = y;
        this.field_5969 = this.field_5989 = z;
        method_36456(yaw);
        method_36457(pitch);
        this.field_5982 = yaw;
        this.field_6004 = pitch;
    }

    public void method_5859(double x, double y, double z) {
        method_24203(x, y, z);
    }

    protected void method_5710(float yaw, float pitch) {
        method_36456(yaw % 360.0F);
        method_36457(pitch % 360.0F);
    }

    public void method_24203(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_5705(float partialTick) {
        return partialTick == 1.0F ? yaw : field_5982 + (yaw - field_5982) * partialTick;
    }

    public class_243 method_30950(float partialTick) {
        return new class_243(field_6014 + (x - field_6014) * partialTick, field_6036 + (y - field_6036) * partialTick,
                field_5969 + (z - field_5969) * partialTick);
    }

    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double c = Math.cos(p);
        return new class_243(Math.sin(w) * c, -Math.sin(p), Math.cos(w) * c);
    }

    public class_243 method_5828(float partialTick) {
        // The tick delta is ignored here, while Minecraft builds the vector from the pitch and yaw
        // interpolated by it.
        return method_5720();
    }

    /** Traces blocks along the look direction up to {@code maxDistance}. */
    public class_239 method_5745(double maxDistance, float partialTick, boolean includeFluids) {
        class_243 eye = method_33571();
        class_243 end = eye.method_1019(method_5828(partialTick).method_1021(maxDistance));
        // Unlike Minecraft, which picks the trace's fluid handling from includeFluids, this stub
        // ignores that argument and always traces with one fixed fluid handling.
        return world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 v) {
        this.velocity = v;
    }

    public void method_18800(double vx, double vy, double vz) {
        this.velocity = new class_243(vx, vy, vz);
    }

    public void method_5762(double dx, double dy, double dz) {
        this.velocity = velocity.method_1031(dx, dy, dz);
    }

    /** Moves by the given offset; a fall stops on a solid block below, and the landing calls the fall-damage hook. */
    public void method_5784(class_1313 type, class_243 d) {
        // Unlike Minecraft, which sweeps the whole bounding box against block shapes and entities,
        // this stub only tests the one block at the destination when falling. It then sets the
        // feet on that block's top as if it were a full cube, adds the drop to the fall distance
        // and passes it to the fall-damage hook with a multiplier of 1. Sideways and upward moves
        // never collide.
        double ny = y + d.field_1351;
        if (d.field_1351 < 0 && world != null && !world.method_8320(class_2338.method_49637(x + d.field_1352, ny, z + d.field_1350)).method_26215()) {
            ny = Math.floor(ny) + 1.0;
            field_6017 += (float) (y - ny);
            onGround = true;
            if (field_6017 > 0.0F) {
                method_5747(field_6017, 1.0F, world.method_48963().fall());
                field_6017 = 0.0F;
            }
        } else if (d.field_1351 < 0) {
            field_6017 -= (float) d.field_1351;
            onGround = false;
        } else if (d.field_1351 > 0) {
            field_6017 = 0.0F;
            onGround = false;
        }
        method_5814(x + d.field_1352, ny, z + d.field_1350);
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    /** Step height: movement here does not climb steps. */
    public void method_49477(float stepHeight) {
    }

    // --- size ---

    public class_238 method_5829() {
        return box;
    }

    public class_4048 method_18377(class_4050 pose) {
        return type.method_18386();
    }

    public class_4050 method_18376() {
        // Always the same pose here, while Minecraft reads it from the tracked pose.
        return class_4050.field_18076;
    }

    public void method_18382() {
        this.dimensions = method_18377(method_18376());
        method_5814(x, y, z);
    }

    public float method_17681() {
        return dimensions.field_18067;
    }

    public float method_17682() {
        return dimensions.field_18068;
    }

    public float method_5751() {
        return dimensions.field_18068 * 0.85F;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    // --- distances ---

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- tick ---

    public void method_5773() {
        // Minecraft's Entity tick only runs the base tick. This stub also moves the entity by its
        // velocity every tick, with no gravity or drag, and repositions its passengers.
        method_5670();
        if (!velocity.equals(class_243.field_1353)) {
            method_5784(class_1313.field_6308, velocity);
        }
        updatePassengers();
    }

    /** Keeps the passengers in their seats after this entity moved. */
    protected void updatePassengers() {
        for (class_1297 p : passengers) method_5865(p, class_1297::method_5814);
    }

    /** A player's right-click on this entity. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_5670() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        if (fireTicks > 0) fireTicks--;
    }

    // --- life ---

    public boolean method_5805() {
        return removalReason == null;
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) removalReason = reason;
        method_5772();
        method_5848();
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5768() {
        method_5650(class_5529.field_26998);
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5679(class_1282 source) {
        // Unlike Minecraft, this stub does not let damage from a creative-mode player through
        // invulnerability; only the bypass tag is checked.
        return removalReason != null || invulnerable && !source.method_48789(class_8103.field_42242);
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        return false;
    }

    // --- flags ---

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    public int method_20802() {
        return fireTicks;
    }

    public void method_20803(int ticks) {
        this.fireTicks = ticks;
    }

    public void method_5639(int seconds) {
        // Minecraft first shortens the burn of a living entity by its fire protection, while this
        // stub compares the full seconds times 20.
        if (fireTicks < seconds * 20) fireTicks = seconds * 20;
    }

    public void method_5646() {
        fireTicks = 0;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public boolean method_18276() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_7325() {
        return false;
    }

    public int method_32312() {
        return frozenTicks;
    }

    public void method_32317(int ticks) {
        this.frozenTicks = ticks;
    }

    public int method_32315() {
        return 140;
    }

    public boolean method_5777(class_6862<class_3611> fluid) {
        // Always false in this stub, while Minecraft answers from the fluid the entity is
        // submerged in.
        return false;
    }

    public boolean method_31746() {
        return true;
    }

    public boolean method_48155() {
        return false;
    }

    public boolean method_5799() {
        return false;
    }

    public boolean method_5771() {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_5732() {
        return false;
    }

    public boolean method_5822() {
        return true;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_5753() {
        return false;
    }

    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    protected void method_5623(double dy, boolean onGround, class_2680 state, class_2338 pos) {
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Unlike Minecraft, a silent entity still plays the sound here, and the category is fixed
        // rather than taken from the entity.
        if (world != null) {
            world.method_43128(null, x, y, z, sound, class_3419.field_15254, volume, pitch);
        }
    }

    // --- names ---

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    // --- tags ---

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // --- passengers and vehicle ---

    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public class_1309 method_5642() {
        return null;
    }

    public boolean method_5626(class_1297 e) {
        return passengers.contains(e);
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_1297 method_5668() {
        class_1297 e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean method_5804(class_1297 target) {
        return method_5873(target, false);
    }

    public boolean method_5873(class_1297 target, boolean force) {
        if (target == this || target.method_5668() == this) return false;
        if (!force && !target.method_5818(this)) return false;
        method_5848();
        vehicle = target;
        target.passengers.add(this);
        target.method_5865(this, class_1297::method_5814);
        return true;
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    public void method_5848() {
        if (vehicle != null) {
            class_1297 v = vehicle;
            vehicle = null;
            v.passengers.remove(this);
        }
    }

    public void method_5772() {
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }

    protected void method_5865(class_1297 passenger, class_4738 positioner) {
        positioner.accept(passenger, x, y + method_17682() * 0.75, z);
    }

    // --- NBT ---

    public class_2487 method_5647(class_2487 tag) {
        // These keys differ from Minecraft's. Position, motion and rotation go under separate
        // scalar keys instead of the Pos, Motion and Rotation lists. The custom name is plain text
        // instead of JSON. The tags go into a compound keyed by index instead of a string list.
        // method_5651 reads back only this layout.
        tag.method_10549("X", x);
        tag.method_10549("Y", y);
        tag.method_10549("Z", z);
        tag.method_10548("Yaw", yaw);
        tag.method_10548("Pitch", pitch);
        tag.method_10549("VX", velocity.field_1352);
        tag.method_10549("VY", velocity.field_1351);
        tag.method_10549("VZ", velocity.field_1350);
        tag.method_25927("UUID", uuid);
        tag.method_10556("OnGround", onGround);
        tag.method_10556("NoGravity", noGravity);
        tag.method_10556("Invulnerable", invulnerable);
        tag.method_10569("Fire", fireTicks);
        if (customName != null) tag.method_10582("CustomName", customName.getString());
        class_2487 t = new class_2487();
        int i = 0;
        for (String s : tags) t.method_10582(Integer.toString(i++), s);
        tag.method_10566("Tags", t);
        method_5652(tag);
        return tag;
    }

    public void method_5651(class_2487 tag) {
        method_5808(tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"),
                tag.method_10583("Yaw"), tag.method_10583("Pitch"));
        velocity = new class_243(tag.method_10574("VX"), tag.method_10574("VY"), tag.method_10574("VZ"));
        if (tag.method_25928("UUID")) uuid = tag.method_25926("UUID");
        onGround = tag.method_10577("OnGround");
        noGravity = tag.method_10577("NoGravity");
        invulnerable = tag.method_10577("Invulnerable");
        fireTicks = tag.method_10550("Fire");
        customName = tag.method_10545("CustomName") ? class_2561.method_43470(tag.method_10558("CustomName")) : null;
        tags.clear();
        class_2487 t = tag.method_10562("Tags");
        for (int i = 0; t.method_10545(Integer.toString(i)); i++) tags.add(t.method_10558(Integer.toString(i)));
        method_5749(tag);
    }

    /** Saves type id and data; false when the entity can't be saved (removed, or a passenger). */
    public boolean method_5662(class_2487 tag) {
        return vehicle == null && method_5786(tag);
    }

    public boolean method_5786(class_2487 tag) {
        class_2960 id = class_1299.method_5890(type);
        if (id == null || removalReason != null) return false;
        tag.method_10582("id", id.toString());
        method_5647(tag);
        return true;
    }
}
