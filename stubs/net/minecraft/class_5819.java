// Stand-in for Minecraft 1.20.1's Random (class_5819): only the members this mod calls, over java.util.Random.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43047() {
        Random r = new Random();
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return r.nextInt(bound);
            }

            @Override
            public long method_43055() {
                return r.nextLong();
            }

            @Override
            public boolean method_43056() {
                return r.nextBoolean();
            }

            @Override
            public float method_43057() {
                return r.nextFloat();
            }

            @Override
            public double method_43058() {
                return r.nextDouble();
            }

            @Override
            public double method_43059() {
                return r.nextGaussian();
            }
        };
    }

    int method_43048(int bound);

    long method_43055();

    boolean method_43056();

    float method_43057();

    double method_43058();

    double method_43059();
}
