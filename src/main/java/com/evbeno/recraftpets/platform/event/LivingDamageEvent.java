/*
 * Groups damage events; the nested Pre carries an entity, a damage source and an amount that
 * listeners may rewrite.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/** Événements de dégâts subis par une entité vivante. */
public final class LivingDamageEvent {
    private LivingDamageEvent() {}

    /** Pré-dégât mutable ; permet {@code setNewDamage}. */
    public static final class Pre {
        private final class_1309 entity;
        private final class_1282 source;
        private final float original;
        private float damage;

        public Pre(class_1309 entity, class_1282 source, float damage) {
            this.entity = entity;
            this.source = source;
            // original keeps the constructor amount, so getOriginalDamage is unchanged however
            // often setNewDamage runs; built with 6.0 and then set to 3.0, getOriginalDamage
            // returns 6.0 and getNewDamage returns 3.0.
            this.original = damage;
            this.damage = damage;
        }

        public class_1309 getEntity() {
            return entity;
        }

        public class_1282 getSource() {
            return source;
        }

        public float getOriginalDamage() {
            return original;
        }

        public float getNewDamage() {
            return damage;
        }

        public void setNewDamage(float damage) {
            this.damage = damage;
        }
    }
}
