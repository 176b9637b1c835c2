// Stand-in for Minecraft 1.20.1's AttackWithOwnerGoal (class_1403): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1403 extends class_1352 {
    private final class_1321 tameable;
    private class_1309 attacking;
    private int lastAttackTime;

    public class_1403(class_1321 tameable) {
        this.tameable = tameable;
        method_6265(EnumSet.of(class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (!tameable.method_6181() || tameable.method_24345()) return false;
        class_1309 owner = tameable.method_35057();
        if (owner == null) return false;
        attacking = owner.method_6052();
        // Minecraft also asks the pet whether it may attack this target alongside its owner; this
        // stub only asks canTarget.
        return attacking != null && tameable.canTarget(attacking) && attacking.method_5805() && owner.lastAttackTime() != lastAttackTime;
    }

    @Override
    public boolean method_6266() {
        class_1309 t = tameable.method_5968();
        return t != null && t.method_5805() && !tameable.method_24345();
    }

    @Override
    public void method_6269() {
        tameable.method_5980(attacking);
        class_1309 owner = tameable.method_35057();
        if (owner != null) lastAttackTime = owner.lastAttackTime();
    }

    @Override
    public void method_6270() {
        tameable.method_5980(null);
    }
}
