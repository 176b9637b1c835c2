// Stand-in for Minecraft 1.20.1's MoveControl (class_1335): only the members this mod calls.
package net.minecraft;

/**
 * Minecraft also starts a jump when the target is higher than the mob can step up; this stub has
 * only the waiting and moving states and never jumps.
 */
public class class_1335 {
    /** State. */
    public enum class_1336 {
        field_6377, // wait
        field_6378  // move to
    }

    protected final class_1308 field_6371;
    protected double field_6370;
    protected double field_6369;
    protected double field_6367;
    protected double field_6372;
    protected class_1336 field_6374 = class_1336.field_6377;

    public class_1335(class_1308 mob) {
        this.field_6371 = mob;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.field_6370 = x;
        this.field_6369 = y;
        this.field_6367 = z;
        this.field_6372 = speed;
        this.field_6374 = class_1336.field_6378;
    }

    /** Turns the mob toward the target and sets its forward speed; stops when there. */
    public void method_6240() {
        if (field_6374 != class_1336.field_6378) {
            field_6371.field_6250 = 0.0F;
            return;
        }
        field_6374 = class_1336.field_6377;
        double dx = field_6370 - field_6371.method_23317();
        double dy = field_6369 - field_6371.method_23318();
        double dz = field_6367 - field_6371.method_23321();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            field_6371.field_6250 = 0.0F;
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0F;
        field_6371.method_36456(method_6238(field_6371.method_36454(), yaw, 90.0F));
        field_6371.method_5636(field_6371.method_36454());
        field_6371.method_6125((float) (field_6372 * field_6371.method_26825(class_5134.field_23719)));
        field_6371.field_6250 = 1.0F;
    }

    protected float method_6238(float current, float desired, float maxStep) {
        float d = class_3532.method_15393(desired - current);
        return current + Math.max(-maxStep, Math.min(maxStep, d));
    }
}
