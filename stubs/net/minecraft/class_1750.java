// Stand-in for Minecraft 1.20.1's ItemPlacementContext (class_1750): who places which stack where, and facing which way.
package net.minecraft;

public class class_1750 {
    private static final class_2350[] BY_YAW = {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034};

    private final class_1657 player;
    private final class_1799 stack;
    private final class_2338 pos;

    /** Placing against the hit face: into the hit block when it is replaceable, else next to it. */
    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.player = player;
        this.stack = stack;
        class_2338 hitPos = hit.method_17777();
        this.pos = player.method_37908().method_8320(hitPos).method_45474() ? hitPos : hitPos.method_10093(hit.method_17780());
    }

    public class_1937 method_8045() {
        return player.method_37908();
    }

    public class_1657 method_8036() {
        return player;
    }

    public class_1799 method_8041() {
        return stack;
    }

    public class_2338 method_8037() {
        return pos;
    }

    /** Yaw 0 looks south, 90 west, 180 north, 270 east. */
    public class_2350 method_8042() {
        return BY_YAW[Math.floorMod(Math.round(player.method_36454() / 90.0F), 4)];
    }
}
