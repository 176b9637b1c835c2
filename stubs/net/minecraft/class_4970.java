// Stand-in for Minecraft 1.20.1's AbstractBlock (class_4970): block settings and the overridable shape and use hooks.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_265.FULL_CUBE;
    }

    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_265.EMPTY;
    }

    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                  class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    float hardness() {
        return settings.hardness;
    }

    boolean opaque() {
        return settings.opaque;
    }

    boolean replaceable() {
        return settings.replaceable;
    }

    public static class class_2251 {
        float hardness;
        boolean opaque = true;
        boolean collidable = true;
        boolean replaceable;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /**
         * The resistance is dropped here; Minecraft's stores it.
         */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            return this;
        }

        /**
         * The sounds are ignored here; Minecraft's stores them.
         */
        public class_2251 method_9626(class_2498 sounds) {
            return this;
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        /**
         * The luminance is ignored here; Minecraft's stores the function for each state's light
         * level.
         */
        public class_2251 method_9631(java.util.function.ToIntFunction<class_2680> luminance) {
            return this;
        }

        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        public class_2251 method_51371() {
            replaceable = true;
            return this;
        }
    }
}
