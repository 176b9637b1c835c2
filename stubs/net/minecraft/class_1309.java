// Stand-in for Minecraft 1.20.1's LivingEntity (class_1309): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final class_5132 defaults;
    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private class_1309 attacker;
    private int lastAttackedTime;
    private class_1309 attacking;
    private int lastAttackTime;
    private float lastDamageTaken;
    private float absorption;
    private float movementSpeed;
    private final Map<class_1268, class_1799> hands = new LinkedHashMap<>();

    public int field_6235;
    public int field_6213;
    public float field_6212;
    public float field_6227;
    public float field_6250;
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public final class_8080 field_42108 = new class_8080();
    public boolean field_6282;
    public int field_6008;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.defaults = class_5132.forType(type);
        this.health = method_6063();
    }

    // --- health ---

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return (float) method_26825(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        if (health > 0.0F) method_6033(health + amount);
    }

    public float method_6067() {
        return absorption;
    }

    public void method_6073(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    /** A living entity can be hit (by a projectile) until it is removed. */
    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    // --- attributes ---

    /** The instance, made from the type's defaults on first use; null when the type has no such attribute. */
    public class_1324 method_5996(class_1320 attribute) {
        class_1324 inst = attributes.get(attribute);
        if (inst == null && defaults.method_27310(attribute)) {
            inst = new class_1324(attribute, defaults.method_26864(attribute));
            attributes.put(attribute, inst);
        }
        return inst;
    }

    public double method_26825(class_1320 attribute) {
        class_1324 inst = method_5996(attribute);
        return inst != null ? inst.method_6194() : attribute.method_6228();
    }

    public class_5819 method_6051() {
        return field_5974;
    }

    public float method_6029() {
        return movementSpeed;
    }

    public void method_6125(float speed) {
        this.movementSpeed = speed;
    }

    // --- effects ---

    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        // Adds the effect without Minecraft's check that the entity can have it, and without the
        // applied and upgraded callbacks.
        class_1293 old = effects.get(effect.method_5579());
        if (old == null) {
            effects.put(effect.method_5579(), effect);
            return true;
        }
        return old.method_5590(effect);
    }

    public boolean method_6059(class_1291 effect) {
        return effects.containsKey(effect);
    }

    public class_1293 method_6112(class_1291 effect) {
        return effects.get(effect);
    }

    public boolean method_6016(class_1291 effect) {
        return effects.remove(effect) != null;
    }

    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    protected void method_6050() {
        for (class_1293 e : new ArrayList<>(effects.values())) {
            if (!e.tickDown()) effects.remove(e.method_5579());
        }
    }

    // --- equipment ---

    public class_1799 method_5998(class_1268 hand) {
        return hands.getOrDefault(hand, class_1799.field_8037);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        hands.put(hand, stack);
    }

    // --- combat ---

    public class_1309 method_6065() {
        return attacker;
    }

    public void method_6015(class_1309 attacker) {
        this.attacker = attacker;
        this.lastAttackedTime = field_6012;
    }

    public int method_6117() {
        return lastAttackedTime;
    }

    public class_1309 method_6052() {
        return attacking;
    }

    public void method_6114(class_1297 target) {
        this.attacking = target instanceof class_1309 l ? l : null;
        this.lastAttackTime = field_6012;
    }

    /** Tick of this entity's last attack (what the owner-assist goal compares). */
    int lastAttackTime() {
        return lastAttackTime;
    }

    /** Whether this entity may take {@code target} as its target. */
    boolean canTarget(class_1309 target) {
        return target != this;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_37908() == null || method_37908().field_9236 || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float dealt = amount;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) return false;
            dealt = amount - lastDamageTaken;
        } else {
            field_6008 = 20;
            field_6235 = 10;
        }
        lastDamageTaken = amount;
        if (source.method_5529() instanceof class_1309 att) {
            method_6015(att);
            // Also marks this entity as the attacker's last target; in Minecraft that is left to
            // the attacker's own attack code.
            att.method_6114(this);
        }
        method_6074(source, dealt);
        class_3414 hurt = method_6011(source);
        // The hurt sound plays on every landed hit, including reduced hits inside the cooldown and
        // the killing blow; Minecraft plays it only on a hit outside that cooldown and plays the
        // death sound instead on a killing blow.
        if (hurt != null) method_5783(hurt, 1.0F, 1.0F);
        if (method_29504()) method_6078(source);
        return true;
    }

    protected void method_6074(class_1282 source, float amount) {
        // Only absorption is taken off; Minecraft first reduces the amount by armor and
        // enchantment protection.
        float left = Math.max(0.0F, amount - absorption);
        absorption = Math.max(0.0F, absorption - amount);
        if (left > 0.0F) method_6033(health - left);
    }

    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    /** Pushed away from (x, z) by {@code strength}, less the knockback resistance. */
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - method_26825(class_5134.field_23718);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        // A near-zero direction leaves velocity unchanged here, while Minecraft still halves the
        // horizontal velocity with a zero push.
        if (len < 1.0E-5) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - x / len * strength,
                method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - z / len * strength);
    }

    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        // Moves unconditionally and reports success; Minecraft searches for ground and fails when
        // no clear spot is found.
        method_5859(x, y, z);
        return true;
    }

    public boolean method_6128() {
        // Always false; Minecraft reads the entity's fall-flying flag.
        return false;
    }

    public void method_6078(class_1282 source) {
        if (dead || method_31481()) return;
        // Unlike Minecraft's death handling, nothing drops here: no loot and no experience.
        dead = true;
        if (source.method_5529() instanceof class_1309 killer) killer.method_6114(null);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    @Override
    public void method_5768() {
        method_5643(method_37908().method_48963().method_48829(), Float.MAX_VALUE);
    }

    protected boolean method_6062() {
        return method_29504();
    }

    public boolean method_6054() {
        return true;
    }

    protected boolean method_27071() {
        return true;
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        // Jump boost is not subtracted from the fall distance as Minecraft does.
        int dmg = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (dmg <= 0) return false;
        method_5643(source, dmg);
        return true;
    }

    // --- tick ---

    @Override
    public void method_5773() {
        method_5670();
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        method_6050();
        method_6007();
        updatePassengers();
        if (method_29504()) method_6108();
    }

    /** After death: gone after 20 ticks. */
    protected void method_6108() {
        field_6213++;
        if (field_6213 >= 20 && !method_31481()) method_5650(class_5529.field_26998);
    }

    /** tickMovement: AI (mobs), then a plain move by velocity with drag. */
    public void method_6007() {
        if (method_6062()) {
            field_6212 = field_6250 = field_6227 = 0.0F;
        } else if (!method_37908().field_9236) {
            method_6023();
        }
        class_243 input = new class_243(field_6212, field_6227, field_6250);
        method_6091(input);
    }

    protected void method_6023() {
    }

    /** travel: moves by velocity; a rider steers through the controlled-movement hooks. */
    public void method_6091(class_243 input) {
        class_1309 rider = method_5642();
        if (rider instanceof class_1657 p && method_5805()) {
            method_49481(p, input);
            input = method_49482(p, input);
            method_6125(method_49485(p));
        }
        if (input.method_1027() > 1.0E-7) {
            double s = movementSpeed > 0 ? movementSpeed : method_26825(class_5134.field_23719);
            double yawRad = Math.toRadians(method_36454());
            double sin = Math.sin(yawRad), cos = Math.cos(yawRad);
            double dx = input.field_1352 * cos - input.field_1350 * sin;
            double dz = input.field_1350 * cos + input.field_1352 * sin;
            method_18799(method_18798().method_1031(dx * s, 0, dz * s));
        }
        class_243 v = method_18798();
        if (v.method_1027() > 1.0E-7) method_5784(class_1313.field_6308, v);
        // Fixed drag and no gravity; Minecraft scales horizontal drag by block slipperiness and
        // pulls down by gravity each tick.
        method_18800(v.field_1352 * 0.6, v.field_1351 * 0.98, v.field_1350 * 0.6);
    }

    protected void method_49481(class_1657 rider, class_243 input) {
    }

    protected class_243 method_49482(class_1657 rider, class_243 input) {
        return input;
    }

    protected float method_49485(class_1657 rider) {
        return method_6029();
    }

    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    public void method_6100(boolean jumping) {
        this.field_6282 = jumping;
    }

    protected void method_6087(class_1297 entity) {
    }

    protected void method_6070() {
    }

    public boolean method_6057(class_1297 other) {
        // Only compares worlds; Minecraft also needs a clear block line between the eyes.
        return other.method_37908() == method_37908();
    }

    // --- NBT ---

    @Override
    public void method_5652(class_2487 tag) {
        tag.method_10548("Health", health);
        tag.method_10548("Absorption", absorption);
        class_2487 ef = new class_2487();
        int i = 0;
        for (class_1293 e : effects.values()) ef.method_10566(Integer.toString(i++), e.method_5582(new class_2487()));
        tag.method_10566("Effects", ef);
        class_2487 at = new class_2487();
        for (class_1324 inst : attributes.values()) at.method_10566(inst.method_6198().method_26830(), inst.method_26855());
        tag.method_10566("Attributes", at);
    }

    @Override
    public void method_5749(class_2487 tag) {
        class_2487 at = tag.method_10562("Attributes");
        for (class_1320 a : class_5134.all()) {
            if (at.method_10545(a.method_26830()) && method_5996(a) != null) {
                attributes.get(a).method_26838(at.method_10562(a.method_26830()));
            }
        }
        if (tag.method_10545("Health")) method_6033(tag.method_10583("Health"));
        absorption = tag.method_10583("Absorption");
        effects.clear();
        class_2487 ef = tag.method_10562("Effects");
        for (int i = 0; ef.method_10545(Integer.toString(i)); i++) {
            class_1293 e = class_1293.method_5583(ef.method_10562(Integer.toString(i)));
            if (e != null) effects.put(e.method_5579(), e);
        }
    }
}
