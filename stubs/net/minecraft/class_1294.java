// Stand-in for Minecraft 1.20.1's StatusEffects (class_1294): only the members this mod calls.
package net.minecraft;

import java.util.List;

public final class class_1294 {
    public static final class_1291 field_5904 = new class_1291("speed", class_4081.field_18271);
    public static final class_1291 field_5909 = new class_1291("slowness", class_4081.field_18272);
    public static final class_1291 field_5917 = new class_1291("haste", class_4081.field_18271);
    public static final class_1291 field_5901 = new class_1291("mining_fatigue", class_4081.field_18272);
    public static final class_1291 field_5910 = new class_1291("strength", class_4081.field_18271);
    public static final class_1291 field_5913 = new class_1291("jump_boost", class_4081.field_18271);
    public static final class_1291 field_5924 = new class_1291("regeneration", class_4081.field_18271);
    public static final class_1291 field_5907 = new class_1291("resistance", class_4081.field_18271);
    public static final class_1291 field_5918 = new class_1291("fire_resistance", class_4081.field_18271);
    public static final class_1291 field_5923 = new class_1291("water_breathing", class_4081.field_18271);
    public static final class_1291 field_5905 = new class_1291("invisibility", class_4081.field_18271);
    public static final class_1291 field_5919 = new class_1291("blindness", class_4081.field_18272);
    public static final class_1291 field_5925 = new class_1291("night_vision", class_4081.field_18271);
    public static final class_1291 field_5911 = new class_1291("weakness", class_4081.field_18272);
    public static final class_1291 field_5899 = new class_1291("poison", class_4081.field_18272);
    public static final class_1291 field_5920 = new class_1291("wither", class_4081.field_18272);
    public static final class_1291 field_5898 = new class_1291("absorption", class_4081.field_18271);
    public static final class_1291 field_5912 = new class_1291("glowing", class_4081.field_18273);
    public static final class_1291 field_5902 = new class_1291("levitation", class_4081.field_18272);
    public static final class_1291 field_5906 = new class_1291("slow_falling", class_4081.field_18271);
    public static final class_1291 field_5900 = new class_1291("dolphins_grace", class_4081.field_18271);

    /**
     * This stub has only these 21 effects, unlike Minecraft's full registry, so
     * class_1293.method_5583 returns null for any other effect id.
     */
    static List<class_1291> all() {
        return List.of(field_5904, field_5909, field_5917, field_5901, field_5910, field_5913, field_5924, field_5907,
                field_5918, field_5923, field_5905, field_5919, field_5925, field_5911, field_5899, field_5920,
                field_5898, field_5912, field_5902, field_5906, field_5900);
    }
}
