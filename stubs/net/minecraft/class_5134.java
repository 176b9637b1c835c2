// Stand-in for Minecraft 1.20.1's EntityAttributes (class_5134): only the members this mod calls.
package net.minecraft;

public final class class_5134 {
    public static final class_1320 field_23716 = new class_1320("attribute.name.generic.max_health", 20.0);
    public static final class_1320 field_23717 = new class_1320("attribute.name.generic.follow_range", 32.0);
    public static final class_1320 field_23718 = new class_1320("attribute.name.generic.knockback_resistance", 0.0);
    public static final class_1320 field_23719 = new class_1320("attribute.name.generic.movement_speed", 0.7);
    public static final class_1320 field_23720 = new class_1320("attribute.name.generic.flying_speed", 0.4);
    public static final class_1320 field_23721 = new class_1320("attribute.name.generic.attack_damage", 2.0);
    public static final class_1320 field_23723 = new class_1320("attribute.name.generic.attack_speed", 4.0);
    public static final class_1320 field_23724 = new class_1320("attribute.name.generic.armor", 0.0);
    public static final class_1320 field_23726 = new class_1320("attribute.name.generic.luck", 0.0);

    static java.util.List<class_1320> all() {
        return java.util.List.of(field_23716, field_23717, field_23718, field_23719, field_23720, field_23721,
                field_23723, field_23724, field_23726);
    }
}
