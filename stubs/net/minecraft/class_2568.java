// Stand-in for Minecraft 1.20.1's HoverEvent (class_2568): only the members this mod calls (nothing hovers it here).
package net.minecraft;

/**
 * Both arguments are dropped, unlike Minecraft.
 */
public class class_2568 {
    public <T> class_2568(class_5247<T> action, T contents) {
    }

    /** What the hover shows; the type argument is its contents. */
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
