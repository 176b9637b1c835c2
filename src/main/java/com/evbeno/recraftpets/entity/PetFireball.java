package com.evbeno.recraftpets.entity;

import com.evbeno.recraftpets.network.FxPacket;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1674;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_6025;

/**
 * Small fireball fired for pets: passes through allies and plays a trail
 * effect every other tick and an impact effect on hit.
 */
public class PetFireball extends class_1674 {

    private final String trailFx;
    private final String impactFx;
    private final float fxScale;

    public PetFireball(class_1937 level, class_1309 shooter, double dx, double dy, double dz,
            int explosionPower, String trailFx, String impactFx, float fxScale) {
        // explosionPower is passed unchanged to the superclass.
        super(level, shooter, dx, dy, dz, explosionPower);
        this.trailFx = trailFx;
        this.impactFx = impactFx;
        this.fxScale = fxScale;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The trail plays on even ages only, on the server only, and not after the superclass tick
        // has removed the fireball.
        if (!this.method_31481() && trailFx != null && this.field_6012 % 2 == 0
                && this.method_37908() instanceof class_3218 sl) {
            FxPacket.play(sl, trailFx, this.method_19538(), this.method_18798(), 0, fxScale);
        }
    }

    @Override
    protected boolean method_26958(class_1297 target) {
        // The superclass rules are applied first; the exclusions below can only narrow them.
        if (!super.method_26958(target)) {
            return false;
        }
        // Companions, pets, summons, golems and protected allies are never hit.
        if (target instanceof CompanionEntity || target instanceof PetEntity
                || target instanceof SummonEntity || target instanceof StoneGolem
                || ProtectedAllies.isAlly(target)) {
            return false;
        }
        class_1297 owner = this.method_24921();
        if (owner != null) {
            // Other projectiles from the same shooter.
            if (target instanceof class_1676 p && p.method_24921() == owner) {
                return false;
            }
            // The shooter itself or anything riding with it.
            if (target == owner || target.method_5668() == owner.method_5668()) {
                return false;
            }
            // The shooter's own owner.
            if (owner instanceof class_6025 o && target == o.method_35057()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void method_7488(class_239 hit) {
        // The hit point is also read before super, which may remove the fireball.
        class_243 at = hit.method_17784();
        // Velocity is read before the vanilla hit handling runs.
        class_243 dir = this.method_18798();
        super.method_7488(hit);
        if (impactFx != null && this.method_37908() instanceof class_3218 sl) {
            // Without an impact effect id, or off a server level, the hit is silent apart from the
            // vanilla handling.
            FxPacket.play(sl, impactFx, at, dir, 0, fxScale);
        }
    }
}
