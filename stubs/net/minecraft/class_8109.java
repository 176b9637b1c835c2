// Stand-in for Minecraft 1.20.1's DamageSources (class_8109): only the members this mod calls.
package net.minecraft;

public class class_8109 {
    /**
     * Each call makes a new source holding the bare key; the game looks types up in its registry
     * and caches attacker-less sources.
     */
    private static class_1282 of(class_5321<?> type, class_1297 source, class_1297 attacker) {
        return new class_1282(type, source, attacker);
    }

    public class_1282 method_48812(class_1309 attacker) {
        return of(class_8111.MOB_ATTACK, attacker, attacker);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return of(class_8111.PLAYER_ATTACK, attacker, attacker);
    }

    public class_1282 method_48815(class_1297 source, class_1297 attacker) {
        return of(class_8111.field_42329, source, attacker);
    }

    public class_1282 method_48800(class_1297 projectile, class_1309 attacker) {
        return of(class_8111.MOB_PROJECTILE, projectile, attacker);
    }

    public class_1282 method_48831() {
        return of(class_8111.MAGIC, null, null);
    }

    public class_1282 method_48809() {
        return of(class_8111.LIGHTNING_BOLT, null, null);
    }

    public class_1282 method_48836() {
        return of(class_8111.FREEZE, null, null);
    }

    public class_1282 method_48837() {
        return of(class_8111.STALAGMITE, null, null);
    }

    /** Fall damage (used by the stand-in's landing). */
    public class_1282 fall() {
        return of(class_8111.FALL, null, null);
    }

    public class_1282 method_48829() {
        return of(class_8111.GENERIC_KILL, null, null);
    }
}
