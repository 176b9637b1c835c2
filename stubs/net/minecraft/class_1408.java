// Stand-in for Minecraft 1.20.1's EntityNavigation (class_1408): only the members this mod calls.
package net.minecraft;

/** No pathfinding: the mob is steered in a straight line toward its destination. */
public class class_1408 {
    protected final class_1308 field_6684;
    private class_243 destination;
    private class_1297 following;
    private double speed;

    public class_1408(class_1308 mob, class_1937 world) {
        this.field_6684 = mob;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.destination = new class_243(x, y, z);
        this.following = null;
        this.speed = speed;
        // Always true here; Minecraft gives false when no path is found.
        return true;
    }

    public boolean method_6335(class_1297 entity, double speed) {
        this.following = entity;
        this.destination = null;
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        destination = null;
        following = null;
    }

    public boolean method_6357() {
        return destination == null && following == null;
    }

    public void method_6354(boolean canSwim) {
    }

    public void method_6360() {
        // Unlike Minecraft's fixed path, this steers toward the entity's current position each
        // tick.
        class_243 to = following != null ? following.method_19538() : destination;
        if (to == null) return;
        if (following != null && following.method_31481() || field_6684.method_5707(to) < 1.0) {
            method_6340();
            return;
        }
        field_6684.method_5962().method_6239(to.field_1352, to.field_1351, to.field_1350, speed);
    }
}
