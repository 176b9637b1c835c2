// Stand-in for Minecraft 1.20.1's RevengeGoal (class_1399): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] noRevengeTypes;
    private int lastAttackedTime;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
        this.noRevengeTypes = noRevengeTypes;
        method_6265(EnumSet.of(class_4134.field_18408));
    }

    /** Group revenge: kept as the plain goal (no group call in the stand-in). */
    public class_1399 method_6318(Class<?>... noHelpTypes) {
        // Allies are not alerted, unlike Minecraft.
        return this;
    }

    @Override
    public boolean method_6264() {
        class_1309 a = mob.method_6065();
        if (a == null || !a.method_5805() || mob.method_6117() == lastAttackedTime || !mob.canTarget(a)) return false;
        for (Class<?> c : noRevengeTypes) {
            if (c.isInstance(a)) return false;
        }
        return true;
    }

    @Override
    public boolean method_6266() {
        class_1309 t = mob.method_5968();
        return t != null && t.method_5805();
    }

    @Override
    public void method_6269() {
        mob.method_5980(mob.method_6065());
        lastAttackedTime = mob.method_6117();
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
    }
}
