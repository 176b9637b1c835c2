// Stand-in for Minecraft 1.20.1's FollowOwnerGoal (class_1350): only the members this mod calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1350 extends class_1352 {
    private final class_1321 tameable;
    private final double speed;
    private final float minDistance;
    private final float maxDistance;
    private class_1309 owner;

    public class_1350(class_1321 tameable, double speed, float minDistance, float maxDistance, boolean leavesAllowed) {
        this.tameable = tameable;
        this.speed = speed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 o = tameable.method_35057();
        if (o == null || tameable.method_24345() || tameable.method_5765()
                || tameable.method_5858(o) < minDistance * minDistance) {
            return false;
        }
        this.owner = o;
        return true;
    }

    @Override
    public boolean method_6266() {
        return owner != null && !tameable.method_24345() && tameable.method_5858(owner) > maxDistance * maxDistance;
    }

    @Override
    public void method_6270() {
        owner = null;
        tameable.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        tameable.method_5988().method_6226(owner, 10.0F, tameable.method_5978());
        if (tameable.method_5858(owner) >= 144.0) {
            // Minecraft tries random free spots near the owner and may fail to teleport; this stub
            // always teleports two blocks along x from the owner without checking blocks.
            tameable.method_5808(owner.method_23317() + 2.0, owner.method_23318(), owner.method_23321(), tameable.method_36454(), tameable.method_36455());
            tameable.method_5942().method_6340();
        } else {
            tameable.method_5942().method_6335(owner, speed);
        }
    }
}
