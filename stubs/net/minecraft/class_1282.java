// Stand-in for Minecraft 1.20.1's DamageSource (class_1282): only the members this mod calls.
package net.minecraft;

public class class_1282 {
    private final class_5321<?> type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_5321<?> type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    /** The direct source (the projectile, or the attacker itself). */
    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_48790() {
        return source != attacker;
    }

    public boolean method_49708(class_5321<?> key) {
        return type.equals(key);
    }

    public boolean method_48789(class_6862<?> tag) {
        // Only this tag-and-type pair matches; Minecraft checks the type's tags.
        return tag == class_8103.field_42242 && type.equals(class_8111.GENERIC_KILL);
    }
}
