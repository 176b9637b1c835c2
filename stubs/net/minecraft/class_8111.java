// Stand-in for Minecraft 1.20.1's DamageTypes (class_8111): only the members this mod calls.
package net.minecraft;

/**
 * Keys are typed Object and mostly package-private here; the game's DamageTypes holds public
 * DamageType keys.
 */
public final class class_8111 {
    static final class_5321<class_2378<Object>> REGISTRY = class_5321.method_29180(new class_2960("damage_type"));

    public static final class_5321<Object> field_42329 = key("indirect_magic");
    static final class_5321<Object> GENERIC_KILL = key("generic_kill");
    static final class_5321<Object> MAGIC = key("magic");
    static final class_5321<Object> MOB_ATTACK = key("mob_attack");
    static final class_5321<Object> PLAYER_ATTACK = key("player");
    static final class_5321<Object> MOB_PROJECTILE = key("mob_projectile");
    static final class_5321<Object> LIGHTNING_BOLT = key("lightning_bolt");
    static final class_5321<Object> FREEZE = key("freeze");
    static final class_5321<Object> FALL = key("fall");
    static final class_5321<Object> STALAGMITE = key("stalagmite");

    private static class_5321<Object> key(String id) {
        return class_5321.method_29179(REGISTRY, new class_2960(id));
    }
}
