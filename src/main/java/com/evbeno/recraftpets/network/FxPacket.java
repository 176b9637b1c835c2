/*
 * Describes a visual effect by id, position, direction, rgb colour and scale. play builds one from
 * vectors, using class_243.field_1353 when the direction is null, and sends it to each player
 * within 96 blocks. Receivers queue it and call ClientPacketHandler.fx when the platform is a
 * client. The codec packs the direction with writeDirection and unpacks it with readDirection,
 * between the position and the colour.
 */
package com.evbeno.recraftpets.network;

import com.evbeno.recraftpets.client.ClientPacketHandler;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.net.CustomPacketPayload;
import com.evbeno.recraftpets.platform.net.IPayloadContext;
import com.evbeno.recraftpets.platform.net.StreamCodec;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** S2C — spawn an effect on clients in range. */
public class FxPacket implements CustomPacketPayload {
    public static final Type<FxPacket> TYPE =
            new Type<>(new class_2960("recraftpets", "fx"));
    /**
     * The field order is id, x, y, z, packed direction, rgb, scale. The reader calls readInt and
     * readFloat as constructor arguments, which Java evaluates left to right, so they are read in
     * that order.
     */
    public static final StreamCodec<class_2540, FxPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.method_10788(msg.id, 64);
                buf.writeDouble(msg.x);
                buf.writeDouble(msg.y);
                buf.writeDouble(msg.z);
                writeDirection(buf, msg.dx, msg.dy, msg.dz);
                buf.writeInt(msg.rgb);
                buf.writeFloat(msg.scale);
            },
            buf -> {
                String id = buf.method_10800(64);
                double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
                double[] d = readDirection(buf);
                return new FxPacket(id, x, y, z, d[0], d[1], d[2], buf.readInt(), buf.readFloat());
            });

    /** Send radius in blocks around the effect centre. */
    private static final double RANGE = 96.0;
    public final String id;
    public final double x, y, z;
    /** effect direction; zero when none is given */
    public final double dx, dy, dz;
    public final int rgb;
    public final float scale;

    /** Whole-numbered axes go out as a varint and fractional ones as a float,
     *  flagged per axis in a leading bitmask byte. */
    private static void writeDirection(class_2540 buf, double... c) {
        int mask = 0;
        // Bit i marks axis i (0 = dx, 1 = dy, 2 = dz). For example, (0, 1.5, -2) gives mask 0b101
        // = 5, followed by method_10804 of 0, a float 1.5, and method_10804 of -2.
        for (int i = 0; i < 3; i++) if (isWhole(c[i])) mask |= 1 << i;
        buf.writeByte(mask);
        for (int i = 0; i < 3; i++) {
            if ((mask & (1 << i)) != 0) buf.method_10804((int) c[i]);
            else buf.writeFloat((float) c[i]);
        }
    }

    private static double[] readDirection(class_2540 buf) {
        // Only the low three bits are tested, so the sign of the read byte does not matter.
        int mask = buf.readByte();
        double[] c = new double[3];
        for (int i = 0; i < 3; i++) {
            // Fractional axes come back from a float and so lose double precision. For example,
            // 0.1 returns as the float nearest 0.1, widened to double.
            c[i] = (mask & (1 << i)) != 0 ? (double) buf.method_10816() : buf.readFloat();
        }
        return c;
    }

    private static boolean isWhole(double v) {
        // Whole values outside the int range take the float path, so the (int) cast in
        // writeDirection never clips them. NaN fails the equality test, and infinities pass it but
        // fail the range test.
        return v == Math.rint(v) && v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE;
    }

    public FxPacket(String id, double x, double y, double z, double dx, double dy, double dz,
                    int rgb, float scale) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.rgb = rgb;
        this.scale = scale;
    }

    public static void play(class_3218 level, String id, class_243 at, class_243 dir, int rgb, double scale) {
        class_243 d = dir == null ? class_243.field_1353 : dir;
        // The double scale is narrowed to float here, matching the wire format.
        FxPacket msg = new FxPacket(id, at.field_1352, at.field_1351, at.field_1350, d.field_1352, d.field_1351, d.field_1350, rgb, (float) scale);
        for (class_3222 p : level.method_18456()) {
            // Unlike EvolvePacket.broadcast there is no owner exception: only distance from the
            // effect point decides who receives it.
            if (p.method_5707(at) < RANGE * RANGE) com.evbeno.recraftpets.network.PetNetwork.toClient(p, msg);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FxPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (com.evbeno.recraftpets.platform.Platform.isClient()) {
                toClient(msg);
            }
        });
    }

    private static void toClient(FxPacket msg) {
        ClientPacketHandler.fx(msg);
    }
}
