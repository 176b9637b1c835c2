// Stand-in for Minecraft 1.20.1's KeyBinding (class_304): counts presses; the launcher presses one by name.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> ALL = new LinkedHashMap<>();

    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        ALL.put(translationKey, this);
    }

    public boolean method_1434() { return pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Presses the binding with this translation key once and holds it down (launcher hook); false when no binding has it. */
    public static boolean press(String translationKey) {
        class_304 key = ALL.get(translationKey);
        if (key == null) return false;
        key.timesPressed++;
        key.pressed = true;
        return true;
    }

    /** Lets go of every binding held down (launcher hook). */
    public static void releaseAll() {
        for (class_304 key : ALL.values()) key.pressed = false;
    }
}
