// Stand-in for Minecraft 1.20.1's LookControl (class_1333): only the members this mod calls.
package net.minecraft;

public class class_1333 {
    protected final class_1308 field_6359;
    private class_243 lookAt;

    public class_1333(class_1308 mob) {
        this.field_6359 = mob;
    }

    /**
     * Ignores the turn limits Minecraft applies.
     */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.lookAt = entity.method_33571();
    }

    /** Turns the head toward the look target, then forgets it. */
    public void method_6231() {
        if (lookAt == null) return;
        class_243 eye = field_6359.method_33571();
        double dx = lookAt.field_1352 - eye.field_1352, dz = lookAt.field_1350 - eye.field_1350;
        if (dx * dx + dz * dz > 1.0E-7) field_6359.method_5847((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        lookAt = null;
    }
}
