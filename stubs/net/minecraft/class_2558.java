// Stand-in for Minecraft 1.20.1's ClickEvent (class_2558): only the members this mod calls (nothing clicks it here).
package net.minecraft;

/**
 * Both arguments are dropped; Minecraft keeps them.
 */
public class class_2558 {
    public class_2558(class_2559 action, String value) {
    }

    public enum class_2559 {
        field_11750,
        field_11745
    }
}
