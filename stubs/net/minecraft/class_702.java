// Stand-in for Minecraft 1.20.1's ParticleManager (class_702): particles are not made (nothing is drawn), only counted.
package net.minecraft;

public class class_702 {
    /** How many particles were asked for (test hook); none is made. */
    public int asked;

    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz) {
        asked++;
        return null;
    }
}
