// Stand-in for Minecraft 1.20.1's SoundEvent (class_3414): only the members this mod calls.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;
    private final float range;

    private class_3414(class_2960 id, float range) {
        this.id = id;
        this.range = range;
    }

    /** A sound heard up to a fixed distance. */
    public static class_3414 method_47909(class_2960 id, float range) {
        return new class_3414(id, range);
    }

    public class_2960 method_14833() {
        return id;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + ", range " + range + "]";
    }
}
