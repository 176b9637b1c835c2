package com.evbeno.recraftpets.platform.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Bus d'événements internes du mod.
 *
 * <p>Les listeners s'exécutent dans l'ordre d'enregistrement ; un événement {@link CancellableEvent}
 * s'arrête dès qu'il est annulé.
 */
public final class ModHooks {
    private ModHooks() {}

    /** Listeners ordonnés pour un type d'événement. */
    public static final class Bus<E> {
        /**
         * Plain ArrayList: a listener registered twice runs twice. Registering during a post of
         * the same bus breaks the iteration.
         */
        private final List<Consumer<E>> listeners = new ArrayList<>();

        public void register(Consumer<E> listener) {
            listeners.add(listener);
        }

        /** Les listeners tournent dans l'ordre ; s'arrête dès qu'un {@link CancellableEvent} est annulé. */
        public E post(E event) {
            for (Consumer<E> l : listeners) {
                l.accept(event);
                // Checked after each listener, so the cancelling listener still completes and only
                // later ones are skipped.
                if (event instanceof CancellableEvent c && c.isCanceled()) {
                    break;
                }
            }
            // Returns the same object so the caller can read cancellation or values changed by
            // listeners.
            return event;
        }
    }

    // Slots d'événements nommés.
    public static final Bus<LivingIncomingDamageEvent> INCOMING_DAMAGE = new Bus<>();

    public static final Bus<LivingDamageEvent.Pre> DAMAGE = new Bus<>();

    public static final Bus<LivingDeathEvent> DEATH = new Bus<>();

    public static final Bus<LivingChangeTargetEvent> CHANGE_TARGET = new Bus<>();

    public static final Bus<ProjectileImpactEvent> PROJECTILE_IMPACT = new Bus<>();

    public static final Bus<LivingDropsEvent> DROPS = new Bus<>();

    public static final Bus<LivingFallEvent> FALL = new Bus<>();
}
