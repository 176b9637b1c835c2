// Stand-in for Minecraft 1.20.1's DamageTypeTags (class_8103): only the members this mod calls.
package net.minecraft;

public final class class_8103 {
    public static final class_6862<Object> field_42242 =
            class_6862.method_40092(class_8111.REGISTRY, new class_2960("bypasses_invulnerability"));
}
