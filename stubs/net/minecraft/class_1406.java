// Stand-in for Minecraft 1.20.1's TrackOwnerAttackerGoal (class_1406): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1406 extends class_1352 {
    private final class_1321 tameable;
    private class_1309 attacker;
    private int lastAttackedTime;

    public class_1406(class_1321 tameable) {
        this.tameable = tameable;
        method_6265(EnumSet.of(class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (!tameable.method_6181() || tameable.method_24345()) return false;
        class_1309 owner = tameable.method_35057();
        if (owner == null) return false;
        attacker = owner.method_6065();
        // Minecraft also asks the pet whether it may attack this attacker alongside its owner;
        // this stub only asks canTarget.
        return attacker != null && tameable.canTarget(attacker) && attacker.method_5805() && owner.method_6117() != lastAttackedTime;
    }

    @Override
    public boolean method_6266() {
        class_1309 t = tameable.method_5968();
        return t != null && t.method_5805() && !tameable.method_24345();
    }

    @Override
    public void method_6269() {
        tameable.method_5980(attacker);
        class_1309 owner = tameable.method_35057();
        if (owner != null) lastAttackedTime = owner.method_6117();
    }

    @Override
    public void method_6270() {
        tameable.method_5980(null);
    }
}
