// Stand-in for Minecraft 1.20.1's PacketByteBuf (class_2540): only the members this mod calls, over a Netty ByteBuf.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private static final int MAX_STRING = 32767;

    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    // --- VarInt: 7 bits a byte, low bits first, high bit set while more follow ---

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    // --- Strings: VarInt byte length, then UTF-8 ---

    public class_2540 method_10814(String s) {
        return method_10788(s, MAX_STRING);
    }

    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) {
            // Throws IllegalArgumentException, where Minecraft's buffer throws Netty's
            // EncoderException for a string that is too long.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return method_10800(MAX_STRING);
    }

    public String method_10800(int maxLength) {
        int len = method_10816();
        if (len > maxLength * 3 || len < 0) {
            // A bad length throws IllegalArgumentException here, while Minecraft throws Netty's
            // DecoderException, as it also does for the length check below.
            throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + len);
        }
        String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length()
                    + " > " + maxLength + ")");
        }
        return s;
    }

    // --- UUID: two longs ---

    public class_2540 method_10797(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    // --- BlockPos: one long, x and z 26 bits each, y 12 bits ---

    public class_2540 method_10807(class_2338 pos) {
        buf.writeLong(((long) pos.method_10263() & 0x3FFFFFF) << 38 | ((long) pos.method_10260() & 0x3FFFFFF) << 12
                | (long) pos.method_10264() & 0xFFF);
        return this;
    }

    public class_2338 method_10811() {
        long v = buf.readLong();
        return new class_2338((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    // --- Plain values, as Netty writes them ---

    public class_2540 writeBoolean(boolean v) {
        buf.writeBoolean(v);
        return this;
    }

    public class_2540 writeByte(int v) {
        buf.writeByte(v);
        return this;
    }

    public class_2540 writeInt(int v) {
        buf.writeInt(v);
        return this;
    }

    public class_2540 writeFloat(float v) {
        buf.writeFloat(v);
        return this;
    }

    public class_2540 writeDouble(double v) {
        buf.writeDouble(v);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public byte readByte() {
        return buf.readByte();
    }

    public int readInt() {
        return buf.readInt();
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public double readDouble() {
        return buf.readDouble();
    }
}
