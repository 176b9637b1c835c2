// Stand-in for Minecraft 1.20.1's EntityAttributeInstance (class_1324): only the members this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;
    private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_1320 attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public class_1320 method_6198() {
        return attribute;
    }

    public void method_6192(double baseValue) {
        this.baseValue = baseValue;
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.method_6189(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void method_6200(UUID id) {
        modifiers.remove(id);
    }

    public double method_6194() {
        double v = baseValue;
        for (class_1322 m : modifiers.values()) {
            if (m.method_6182() == class_1322.class_1323.field_6328) v += m.method_6186();
        }
        double total = v;
        for (class_1322 m : modifiers.values()) {
            if (m.method_6182() == class_1322.class_1323.field_6330) total += v * m.method_6186();
        }
        for (class_1322 m : modifiers.values()) {
            if (m.method_6182() == class_1322.class_1323.field_6331) total *= 1.0 + m.method_6186();
        }
        // Returned unclamped; Minecraft passes the total through the attribute's allowed range
        // before returning it.
        return total;
    }

    public class_2487 method_26855() {
        class_2487 tag = new class_2487();
        tag.method_10549("Base", baseValue);
        int i = 0;
        for (class_1322 m : modifiers.values()) {
            class_2487 mt = new class_2487();
            mt.method_25927("UUID", m.method_6189());
            mt.method_10582("Name", m.method_6185());
            mt.method_10549("Amount", m.method_6186());
            mt.method_10569("Operation", m.method_6182().ordinal());
            tag.method_10566(Integer.toString(i++), mt);
        }
        return tag;
    }

    public void method_26838(class_2487 tag) {
        baseValue = tag.method_10574("Base");
        modifiers.clear();
        for (int i = 0; tag.method_10545(Integer.toString(i)); i++) {
            class_2487 mt = tag.method_10562(Integer.toString(i));
            class_1322 m = new class_1322(mt.method_25926("UUID"), mt.method_10558("Name"), mt.method_10574("Amount"),
                    class_1322.class_1323.values()[mt.method_10550("Operation")]);
            modifiers.put(m.method_6189(), m);
        }
    }
}
