// Stand-in for Minecraft 1.20.1's NbtCompound (class_2487): only the members this mod calls, and the binary form packets use.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /** Values: Byte, Integer, Float, Double, String, int[] (UUID), or a compound or list. */
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public void method_10566(String key, class_2520 value) {
        entries.put(key, value);
    }

    public void method_10569(String key, int value) {
        entries.put(key, value);
    }

    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public void method_10549(String key, double value) {
        entries.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, (byte) (value ? 1 : 0));
    }

    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    public void method_25927(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        entries.put(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    private Number number(String key) {
        return entries.get(key) instanceof Number n ? n : 0;
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof String s ? s : "";
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof int[] a && a.length == 4;
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Expected a UUID under " + key);
        }
        int[] a = (int[]) entries.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The compound under this key, or a new empty one. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under this key if its elements have the given type, or a new empty one. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type)) {
            return l;
        }
        return new class_2499();
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            out.writeByte(typeOf(e.getValue()));
            out.writeUTF(e.getKey());
            writePayload(out, e.getValue());
        }
        out.writeByte(0);
    }

    /** Reads a compound payload written by {@link #method_10713}. */
    static class_2487 read(DataInput in) throws IOException {
        class_2487 c = new class_2487();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            c.entries.put(key, readPayload(in, type));
        }
        return c;
    }

    static byte typeOf(Object v) {
        if (v instanceof class_2520 e) {
            return e.method_10711();
        }
        if (v instanceof Byte) {
            return 1;
        }
        if (v instanceof Integer) {
            return 3;
        }
        if (v instanceof Float) {
            return 5;
        }
        if (v instanceof Double) {
            return 6;
        }
        if (v instanceof String) {
            return 8;
        }
        return 11;
    }

    static void writePayload(DataOutput out, Object v) throws IOException {
        if (v instanceof class_2520 e) {
            e.method_10713(out);
        } else if (v instanceof Byte b) {
            out.writeByte(b);
        } else if (v instanceof Integer i) {
            out.writeInt(i);
        } else if (v instanceof Float f) {
            out.writeFloat(f);
        } else if (v instanceof Double d) {
            out.writeDouble(d);
        } else if (v instanceof String s) {
            out.writeUTF(s);
        } else {
            int[] a = (int[]) v;
            out.writeInt(a.length);
            for (int i : a) {
                out.writeInt(i);
            }
        }
    }

    static Object readPayload(DataInput in, byte type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: return class_2499.read(in);
            case 10: return read(in);
            case 11:
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return a;
            default: throw new IOException("Unsupported NBT type " + type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_2487 c) || c.entries.size() != entries.size()) {
            return false;
        }
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            Object other = c.entries.get(e.getKey());
            if (e.getValue() instanceof int[] a ? !(other instanceof int[] b && java.util.Arrays.equals(a, b))
                    : !e.getValue().equals(other)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return entries.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            Object v = e.getValue();
            sb.append(e.getKey()).append(':').append(v instanceof int[] a ? java.util.Arrays.toString(a)
                    : v instanceof String s ? '"' + s + '"' : v);
        }
        return sb.append('}').toString();
    }
}
