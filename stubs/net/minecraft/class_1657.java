// Stand-in for Minecraft 1.20.1's PlayerEntity (class_1657): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    static {
        class_5132.register(class_1299.field_6097, method_26956().method_26866());
    }

    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public static class_5132.class_5133 method_26956() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23718)
                .method_26868(class_5134.field_23719, 0.1)
                .method_26867(class_5134.field_23724)
                .method_26868(class_5134.field_23721, 1.0)
                .method_26867(class_5134.field_23723)
                .method_26867(class_5134.field_23726);
    }

    /** A dead player stays (until respawned) instead of being removed. */
    @Override
    protected void method_6108() {
        field_6213++;
    }

    /** A left click on {@code target}: hit with this player's attack damage (the damage path makes this its attacker). */
    public void method_7324(class_1297 target) {
        // Plain hit; Minecraft adds crits, knockback, enchantments and cooldown scaling.
        target.method_5643(method_37908().method_48963().method_48802(this), (float) method_26825(class_5134.field_23721));
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public boolean method_21823() {
        return method_5715();
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }
}
