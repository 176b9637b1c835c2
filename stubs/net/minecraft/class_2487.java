// Stand-in for Minecraft 1.20.1's NbtCompound (class_2487): only the members this mod calls.
package net.minecraft;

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
}
