/*
 * Registers tinted particle types in PARTICLES and keeps them in BY_NAME, so the same holder comes
 * back for a name however often it is asked for. Static initialization runs in textual order:
 * PARTICLES and BY_NAME first, then the static block that registers every name from
 * ParticleSpecs.names(), then the shortcut constants, which reuse those holders through holder()
 * and register only a name ParticleSpecs lacks.
 */
package com.evbeno.recraftpets.registry;

import com.evbeno.recraftpets.particle.ParticleSpecs;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.platform.DeferredRegister;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2396;
import net.minecraft.class_7924;

public final class ModParticles {

    public static final DeferredRegister<class_2396<?>> PARTICLES =
            DeferredRegister.create(class_7924.field_41210, "recraftpets");

    /**
     * Insertion order is kept, so names() lists the ParticleSpecs names first and any
     * shortcut-only or later holder() names after them.
     */
    private static final Map<String, DeferredHolder<class_2396<?>, TintedParticleType>> BY_NAME =
            new LinkedHashMap<>();

    private static DeferredHolder<class_2396<?>, TintedParticleType> register(String name) {
        // computeIfAbsent makes a repeated name return the stored holder instead of adding a
        // second entry to PARTICLES.
        return BY_NAME.computeIfAbsent(name,
                n -> PARTICLES.register(n, TintedParticleType::new));
    }

    /** Renvoie le type deja enregistre sous ce nom, ou l'enregistre. */
    public static DeferredHolder<class_2396<?>, TintedParticleType> holder(String name) {
        DeferredHolder<class_2396<?>, TintedParticleType> h = BY_NAME.get(name);
        return h != null ? h : register(name);
    }

    public static Iterable<String> names() {
        // A live view of the keys: names added by later holder() calls appear in it.
        return BY_NAME.keySet();
    }

    static {
        // Un type par nom de ParticleSpecs, avant les raccourcis ci-dessous.
        for (String name : ParticleSpecs.names()) {
            // Needs PARTICLES and BY_NAME to be initialized, which holds only while this block
            // stays below their declarations.
            register(name);
        }
    }

    public static final DeferredHolder<class_2396<?>, TintedParticleType> FOXFIRE = holder("foxfire");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> GLOW = holder("glow");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> STAR = holder("star");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> SPORE = holder("spore");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> DROPLET = holder("droplet");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> RUNE = holder("rune");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> SIGIL = holder("sigil");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> SHARD = holder("shard");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> BOLT = holder("bolt");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> SWIRL = holder("swirl");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> SHOCKRING = holder("shockring");
    public static final DeferredHolder<class_2396<?>, TintedParticleType> VANISH = holder("vanish");

    private ModParticles() {
    }
}
