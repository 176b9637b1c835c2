/*
 * Wraps one entry whose object is built only when bind runs: the factory's result is passed with
 * the id to class_2378.method_10230 and then kept for get and value. Calling get before bind
 * throws IllegalStateException.
 */
package com.evbeno.recraftpets.platform;

import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;

/**
 * Holder de registre différé : la valeur est créée et enregistrée au moment du {@code bind} sur le
 * registre cible.
 */
public final class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final class_2960 id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(class_2960 id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void bind(class_2378<R> registry) {
        // Once a value is stored, later binds return early, so a bound holder is never registered
        // twice.
        if (value != null) {
            return;
        }
        T made = factory.get();
        class_2378.method_10230(registry, id, made);
        // Assigned only after the registration call returns, so if that call throws the holder
        // stays unbound.
        this.value = made;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not bound yet: " + id);
        }
        return value;
    }

    public T value() {
        return get();
    }

    public boolean isBound() {
        return value != null;
    }

    public class_2960 getId() {
        return id;
    }
}
