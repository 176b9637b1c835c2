/*
 * Queues holders under one namespace and binds them all when register() runs; holders created
 * after that call are bound at once instead. The done flag separates the two phases. The registry
 * is looked up from the key at bind time, so the key must resolve by then.
 */
package com.evbeno.recraftpets.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

/** Registre différé côté commun ; les entrées ajoutées après {@code register()} sont liées aussitôt. */
public final class DeferredRegister<R> {
    private final class_5321<? extends class_2378<R>> key;
    private final String namespace;
    private final List<DeferredHolder<R, ? extends R>> entries = new ArrayList<>();
    private boolean done;

    private DeferredRegister(class_5321<? extends class_2378<R>> key, String namespace) {
        this.key = key;
        this.namespace = namespace;
    }

    public static <R> DeferredRegister<R> create(class_5321<? extends class_2378<R>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public <T extends R> DeferredHolder<R, T> register(String name, Supplier<? extends T> factory) {
        DeferredHolder<R, T> h = new DeferredHolder<>(new class_2960(namespace, name), factory);
        // After register() has run, the holder is bound before it is returned, so its get works
        // immediately.
        if (done) {
            h.bind(registry());
        } else {
            entries.add(h);
        }
        return h;
    }

    public void register() {
        // Repeat calls do nothing; the entries list is kept but never bound again.
        if (done) {
            return;
        }
        var reg = registry();
        for (DeferredHolder<R, ? extends R> h : entries) {
            h.bind(reg);
        }
        done = true;
    }

    @SuppressWarnings("unchecked")
    private class_2378<R> registry() {
        class_2378<R> reg = (class_2378) class_7923.field_41167.method_10223(key.method_29177());
        // An unknown key fails here, before any holder is bound.
        if (reg == null) {
            throw new IllegalStateException("Unknown registry " + key.method_29177());
        }
        return reg;
    }
}
