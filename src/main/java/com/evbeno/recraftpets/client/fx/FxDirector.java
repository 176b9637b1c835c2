package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.registry.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_703;

/**
 * Client-side FX dispatcher and tick scheduler. Recipes are registered under a key and spawn compact
 * colored particles through {@link SpecParticle}.
 */
public final class FxDirector {
    private FxDirector() {}

    @FunctionalInterface
    interface Recipe {
        void play(class_243 at, class_243 out, int rgb, float scale);
    }

    private static final Map<String, Recipe> RECIPES = new HashMap<>();
    /**
     * Parallel to QUEUE: entry i holds the due tick of QUEUE entry i, so every add and remove must
     * touch both lists at the same index.
     */
    private static final List<long[]> QUEUE_TIMES = new ArrayList<>();   // {dueTick}
    private static final List<Runnable> QUEUE = new ArrayList<>();
    private static long clock;

    /** Register a recipe under an FX key. */
    static void recipe(String key, Recipe r) { RECIPES.put(key, r); }

    /** Play the recipe for {@code key} anchored at {@code at}, oriented along {@code out}, tinted by
     *  {@code rgb} and scaled by {@code scale} (non-positive means 1.0). Unknown keys no-op. */
    public static void play(String key, class_243 at, class_243 out, int rgb, float scale) {
        Recipe r = RECIPES.get(key);
        if (r == null || class_310.method_1551().field_1687 == null) return;
        // Recipes never see a non-positive scale; it is replaced with 1 here.
        r.play(at, out, rgb, scale <= 0 ? 1f : scale);
    }

    /** Run {@code step} after {@code ticks} game ticks (0 or less ⇒ immediately). For multi-beat recipes. */
    static void later(int ticks, Runnable step) {
        if (ticks <= 0) { step.run(); return; }
        // The clock is advanced before due checks in tick(), so at clock 100 a delay of 3 is due
        // at 103 and runs on the third tick() call from now.
        QUEUE_TIMES.add(new long[]{clock + ticks});
        QUEUE.add(step);
    }

    public static void tick() {
        clock++;
        if (QUEUE.isEmpty()) return;
        // Pending steps are dropped, not kept, whenever field_1687 is null.
        if (class_310.method_1551().field_1687 == null) { QUEUE.clear(); QUEUE_TIMES.clear(); return; }
        List<Runnable> due = new ArrayList<>();
        // Walking backwards keeps the indices not yet visited valid after each removal.
        for (int i = QUEUE.size() - 1; i >= 0; i--) {
            if (QUEUE_TIMES.get(i)[0] <= clock) { due.add(QUEUE.remove(i)); QUEUE_TIMES.remove(i); }
        }
        // The due list was filled in reverse, so running it backwards restores the order in which
        // steps were queued. Steps run only after the scan, so a step that calls later() cannot
        // disturb it; later(0) inside a step runs at once.
        for (int i = due.size() - 1; i >= 0; i--) due.get(i).run();
    }

    // --- shared helpers for the {@code *Fx} classes ----------------------

    static class_5819 rnd() {
        return class_310.method_1551().field_1687 != null
                ? class_310.method_1551().field_1687.field_9229 : class_5819.method_43047();
    }

    /** Spawn one compact tinted particle. {@code vel}=velocity, {@code rgb}=color, {@code scale}=size. */
    static SpecParticle p(String name, class_243 at, class_243 vel, int rgb, float scale) {
        class_310 mc = class_310.method_1551();
        // Only produce a particle if the type is actually registered; grab it from the holder by name.
        DeferredHolder<class_2396<?>, TintedParticleType> h = ModParticles.holder(name);
        // Returns null for an unknown or unbound name. It also returns null when the spawned
        // particle is not a SpecParticle, so callers must null-check.
        if (h == null || !h.isBound()) return null;
        class_703 part = mc.field_1713.method_3056(
                TintedParticleOptions.of(h.get(), rgb, scale),
                at.field_1352, at.field_1351, at.field_1350, vel.field_1352, vel.field_1351, vel.field_1350);
        return part instanceof SpecParticle ps ? ps : null;
    }

    static SpecParticle p(String name, class_243 at, int rgb, float scale) {
        return p(name, at, class_243.field_1353, rgb, scale);
    }

    /** Radial burst of {@code count} particles, spread over the sphere with a mild upward bias. */
    static void spray(String name, class_243 at, int count, double speed, float drag, int rgbA, int rgbB, float scale) {
        class_5819 r = rnd();
        for (int i = 0; i < count; i++) {
            class_243 d = new class_243(r.method_43059(), r.method_43059() * 0.7 + 0.25, r.method_43059())
                    .method_1029().method_1021(speed * (0.45 + 0.55 * r.method_43058()));
            // Even indices take rgbA and odd ones rgbB. With method_43057() at 0.5 the size factor
            // is 0.7 + 0.3 = 1.0.
            SpecParticle ps = p(name, at, d, (i % 2 == 0) ? rgbA : rgbB, scale * (0.7f + 0.6f * r.method_43057()));
            if (ps != null) ps.drag(drag);
        }
    }

    /** Directional cone along {@code dir}: {@code count} particles flying forward with a jitter set by {@code spread}. */
    static void cone(String name, class_243 at, class_243 dir, int count, double speed, double spread, float drag, int rgb, float scale) {
        class_5819 r = rnd();
        // A near-zero dir falls back to (0, 1, 0), so a degenerate direction still yields a cone.
        class_243 f = dir.method_1027() < 1.0e-6 ? new class_243(0, 1, 0) : dir.method_1029();
        for (int i = 0; i < count; i++) {
            class_243 d = f.method_1031(r.method_43059() * spread, r.method_43059() * spread, r.method_43059() * spread)
                    .method_1029().method_1021(speed * (0.5 + 0.5 * r.method_43058()));
            SpecParticle ps = p(name, at, d, rgb, scale * (0.7f + 0.6f * r.method_43057()));
            if (ps != null) ps.drag(drag);
        }
    }

    /** Scattered motes around {@code at}, spread by {@code radius}. */
    static void scatter(String name, class_243 at, int count, double radius, int rgb, float scale, int life) {
        class_5819 r = rnd();
        for (int i = 0; i < count; i++) {
            class_243 off = new class_243(r.method_43059(), r.method_43059() * 0.6, r.method_43059()).method_1021(radius * 0.5);
            SpecParticle ps = p(name, at.method_1019(off), new class_243(0, 0.01 + r.method_43058() * 0.02, 0), rgb, scale * (0.6f + 0.8f * r.method_43057()));
            // Math.max keeps the random bound at 1 or more when life is zero or negative.
            if (ps != null) ps.life(life / 2 + r.method_43048(Math.max(1, life)));
        }
    }

    /** Particles start on a shell of {@code radius} around {@code at} and drift inward over {@code life} ticks. */
    static void inhale(String name, class_243 at, int count, double radius, int life, int rgb, float scale) {
        class_5819 r = rnd();
        for (int i = 0; i < count; i++) {
            class_243 off = new class_243(r.method_43059(), r.method_43059() * 0.5, r.method_43059()).method_1029().method_1021(radius);
            // The velocity is off scaled by -1/life, so the drift covers the shell offset in life
            // ticks. For example, radius 2 and life 20 give a speed of 0.1 per tick. life must not
            // be zero.
            SpecParticle ps = p(name, at.method_1019(off), off.method_1021(-1.0 / life), rgb, scale);
            if (ps != null) ps.life(life);
        }
    }

    // ---- register the 23 species signatures -----------------------------
    // Colors ---------------------------------------------------------------
    static final int STAR  = 0xFFF4D6;   // pale warm spark
    static final int GOLD  = 0xFFC95A;   // warm gold
    static final int VIOLET= 0x8A55FF;   // mystic violet
    static final int MAGENTA = 0xD86BFF; // psychic magenta
    static final int DUSK  = 0x4A2C7A;   // corruption

    static {
        // The 23 species self-register their signature/cast recipes into the map above.
        AstraelFx.register();              // 01
        MochiFx.register();                // 02
        ChampiFx.register();               // 03
        GaletFx.register();                // 04
        PlumetteFx.register();             // 05
        MonarchFx.register();              // 06
        NimbusFx.register();               // 07
        GivreFx.register();                // 08
        WispFx.register();                 // 09
        KitsuneFx.register();              // 10
        MedusaFx.register();               // 11
        CerfFx.register();                 // 12
        WyrmlingFx.register();             // 13
        GriffonFx.register();              // 14
        RexyFx.register();                 // 15
        ChromaFx.register();               // 16
        EcailleFx.register();              // 17
        TorchonFx.register();              // 18
        NacreFx.register();                // 19
        FaucheurFx.register();             // 20
        VesperFx.register();               // 21
        KaijuFx.register();                // 22
        RepokeFx.register();               // 23
    }
}
