// Stand-in for Minecraft 1.20.1's WanderAroundFarGoal (class_1394): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1394 extends class_1352 {
    protected final class_1314 field_6566;
    private final double speed;
    private class_243 goal;

    public class_1394(class_1314 mob, double speed) {
        this.field_6566 = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (field_6566.method_5782() || field_6566.method_6051().method_43048(120) != 0) return false;
        class_5819 r = field_6566.method_6051();
        // Minecraft picks a reachable land spot and may fail; this stub takes any x and z offset
        // from -10 to 10 at the same height.
        goal = field_6566.method_19538().method_1031(r.method_43048(21) - 10, 0, r.method_43048(21) - 10);
        return true;
    }

    @Override
    public boolean method_6266() {
        return !field_6566.method_5942().method_6357() && !field_6566.method_5782();
    }

    @Override
    public void method_6269() {
        field_6566.method_5942().method_6337(goal.field_1352, goal.field_1351, goal.field_1350, speed);
    }

    @Override
    public void method_6270() {
        field_6566.method_5942().method_6340();
    }
}
