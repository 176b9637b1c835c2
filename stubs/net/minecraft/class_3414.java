// Stand-in for Minecraft 1.20.1's SoundEvent (class_3414): only the members this mod calls.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    /** A sound heard up to a fixed distance (nothing is heard here). */
    public static class_3414 method_47909(class_2960 id, float range) {
        // The range is dropped here; Minecraft keeps it.
        return new class_3414(id);
    }

    public class_2960 method_14833() {
        return id;
    }
}
