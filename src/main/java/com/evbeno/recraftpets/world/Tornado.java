package com.evbeno.recraftpets.world;

import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.entity.StoneGolem;
import com.evbeno.recraftpets.entity.SummonEntity;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.network.FxPacket;
import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.particle.TintedParticleType;
import com.evbeno.recraftpets.platform.DeferredHolder;
import com.evbeno.recraftpets.platform.Platform;
import com.evbeno.recraftpets.platform.event.ServerTickEvent;
import com.evbeno.recraftpets.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/** Server-side tornado. While open, every catchable entity within the funnel is drawn toward
 * the column — pulled inward, spun around it, and lifted toward mid-height — and living ones
 * take storm damage once a second. When it closes it bursts outward and knocks everything
 * clear. This class owns the gust physics and the ambient storm fx. */
public final class Tornado {

    // Horizontal radius of the pull zone.
    private static final double RADIUS = 7.0;
    // Radius of the eye at the centre, where the spin is weaker.
    private static final double EYE = 1.1;
    private static final double HEIGHT = 6.0;

    private static final class Funnel {
        final class_5321<class_1937> dim;
        final class_243 base;
        final UUID owner;
        final double power;
        int ticks;
        int arrivalDelay;

        Funnel(class_5321<class_1937> dim, class_243 base, UUID owner, double power, int ticks) {
            this.dim = dim;
            this.base = base;
            this.owner = owner;
            this.power = power;
            this.ticks = ticks;
        }
    }

    private static final List<Funnel> ACTIVE = new ArrayList<>();

    // Particle skin layout: layers up the column, streams per layer, rotation speed and
    // per-layer twist.
    private static final int LAYERS = 8;
    private static final int PER_LAYER = 5;
    private static final double SPIN_PER_TICK = 10.0; // degrees per tick
    private static final double LAYER_TWIST = 14.0;

    public static void open(class_3218 level, class_243 base, class_1657 owner, double power, int ticks) {
        // Power is floored at 1 and lifetime at 40 ticks; a null owner means hits carry no
        // attacker.
        Funnel f = new Funnel(level.method_27983(), base, owner == null ? null : owner.method_5667(),
                Math.max(1.0, power), Math.max(40, ticks));
        // Hold off the pull until the model's "arrived" cue.
        ModelManifests.Manifest mf = ModelManifests.get("tornado");
        // Without a manifest or cue the pull starts after 11 ticks.
        int arrived = mf != null ? mf.cueTicks("spawn", "arrived") : 11;
        f.arrivalDelay = Math.max(0, arrived);
        ACTIVE.add(f);
        // Opening effect, with the funnel's lifetime passed along.
        FxPacket.play(level, "plumette_tornado_open",
                base, new class_243(0.0, f.ticks, 0.0), 0, 1.0);
    }

    public static void onServerTick(ServerTickEvent.Post e) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = Platform.server();
        if (server == null) {
            ACTIVE.clear();
            return;
        }
        ACTIVE.removeIf(f -> {
            class_3218 lvl = server.method_3847(f.dim);
            // A dimension that is no longer loaded drops its funnel silently, with no burst.
            if (lvl == null) return true;
            // Lifetime counts down from the first tick, including the arrival wait, so a funnel
            // can burst before it ever pulls if the delay exceeds its lifetime.
            if (--f.ticks <= 0) {
                burst(lvl, f);
                return true;
            }
            if (f.arrivalDelay > 0) {
                f.arrivalDelay--; // still waiting for the arrival cue
                return false;
            }
            pull(lvl, f);
            return false;
        });
    }

    /** Draws catchable entities inward and around the column, lifts them toward mid-height
     * rather than flinging them, and damages living ones once a second. */
    private static void pull(class_3218 lvl, Funnel f) {
        class_243 top = f.base.method_1031(0, HEIGHT, 0);
        class_238 box = new class_238(f.base, top).method_1009(RADIUS, 2.0, RADIUS);
        for (class_1297 e : lvl.method_8333((class_1297) null, box, Tornado::catchable)) {
            class_243 flat = new class_243(f.base.field_1352 - e.method_23317(), 0, f.base.field_1350 - e.method_23321());
            double d = flat.method_1033();
            // The query box is square, so its corners beyond the circular radius are skipped.
            if (d > RADIUS) continue;
            // At the dead centre the direction is zeroed to avoid dividing by zero, which also
            // zeroes the tangent, so only lift applies there.
            class_243 radial = d < 1.0E-3 ? class_243.field_1353 : flat.method_1021(1.0 / d);
            class_243 tangent = new class_243(-radial.field_1350, 0, radial.field_1352);
            double hold = Math.max(0, d - EYE);
            // Inward pull grows with distance outside the eye; it combs entities toward the
            // column rather than flinging them.
            double grip = 0.35 + 0.45 * (hold / RADIUS);
            // Lift toward a bit above mid-height, clamped so entities drift rather than launch.
            double want = f.base.field_1351 + HEIGHT * 0.55 - e.method_23318();
            // Example: an entity at base height has want=3.3, so 0.825 is clamped to 0.45 upward.
            double lift = Math.max(-0.35, Math.min(0.45, want * 0.25));
            // Spin scales with distance inside the eye, floored at 35%. For example d=0.55 gives
            // 0.9*0.5=0.45; from d=1.1 outward it is the full 0.9.
            double spin = 0.9 * Math.max(0.35, Math.min(1.0, d / EYE));
            // Existing velocity keeps only 40% each tick, so the pull settles into a steady orbit
            // instead of building up speed.
            e.method_18799(e.method_18798().method_1021(0.4)
                    .method_1019(radial.method_1021(grip)).method_1019(tangent.method_1021(spin)).method_1031(0, lift, 0));
            e.field_6037 = true;
            e.field_6017 = 0;
            // Damage is keyed to remaining lifetime, not world time, so each funnel's first hit
            // lands whenever its own countdown reaches a multiple of 20.
            if (f.ticks % 20 == 0 && e instanceof class_1309 le) {
                class_1657 owner = f.owner == null ? null : lvl.method_18470(f.owner);
                le.field_6008 = 0;
                le.method_5643(lvl.method_48963().method_48815(le, owner), (float) (3.5 * f.power));
            }
        }
        // The spinning particle skin around the column.
        debris(lvl, f);
        // Gated on world time rather than funnel ticks, so overlapping funnels sound in step.
        if (lvl.method_8510() % 20 == 0) {
            lvl.method_43128(null, f.base.field_1352, f.base.field_1351, f.base.field_1350, class_3417.field_14572,
                    class_3419.field_15248, 1.4f, 0.7f);
        }
    }

    /** Ambient storm particles: wind streams along twisting layers, dust around the base,
     * rock debris climbing the walls, a periodic pulse effect and a gust burst near the top.
     * Purely visual — they don't hit anyone. */
    private static void debris(class_3218 lvl, Funnel f) {
        long g = lvl.method_8510();
        // Wind-stream bands along each twisting layer.
        for (int layer = 0; layer < LAYERS; layer++) {
            // Dividing by LAYERS-1 puts the top layer exactly at HEIGHT; LAYERS must stay at least
            // 2 or h becomes NaN.
            double h = layer / (double) (LAYERS - 1);
            double y = h * HEIGHT;
            // Radius grows with h squared, so the funnel flares near the top: 0.88 at the base,
            // about 1.84 at h=0.5, and about 4.73 at the top.
            double r = 0.8800000000000001 + h * h * 3.8500000000000005; // ~0.88 base → ~4.73 peak
            double spin = Math.toRadians(g * SPIN_PER_TICK + layer * LAYER_TWIST);
            for (int i = 0; i < PER_LAYER; i++) {
                double a = spin + i * (Math.PI * 2.0 / PER_LAYER);
                class_243 p = f.base.method_1031(Math.cos(a) * r, y, Math.sin(a) * r);
                // Tangential motion (perpendicular to the radial offset) reads as spin in the wind.
                lvl.method_14199(fx("wind_stream", 0xD8ECFF, 0.9f + (float) h * 0.6f),
                        p.field_1352, p.field_1351, p.field_1350, 0, -Math.sin(a) * 1.1, 0.15 + h * 0.25, Math.cos(a) * 1.1, 1.0);
            }
        }
        // Base dust hugging the ground.
        for (int i = 0; i < 4; i++) {
            double a = Math.toRadians(g * SPIN_PER_TICK * 1.4) + i * (Math.PI / 2.0);
            double r = 1.0 + (i % 2) * 0.9;
            class_243 p = f.base.method_1031(Math.cos(a) * r, 0.1, Math.sin(a) * r);
            lvl.method_14199(fx("quake_dust", 0xA0937E, 1.5f), p.field_1352, p.field_1351, p.field_1350,
                    2, 0.3, 0.05, 0.3, 0.05);
        }
        if (g % 2 == 0) {
            // Rock debris spiraling up the funnel walls.
            double a = Math.toRadians(g * SPIN_PER_TICK * 0.8) + g % 11 * 0.57;
            // g is even here, so this steps through 14 heights every 2 ticks, a 28-tick cycle with
            // h reaching at most 13/14.
            double h = (g / 2 % 14) / 14.0;
            double r = EYE + h * 2.4499999999999997;
            class_243 p = f.base.method_1031(Math.cos(a) * r, 0.3 + h * HEIGHT * 0.8, Math.sin(a) * r);
            lvl.method_14199(fx("rock_debris", 0x8C7A64, 1.1f),
                    p.field_1352, p.field_1351, p.field_1350, 0, -Math.sin(a) * 0.8, 0.3, Math.cos(a) * 0.8, 1.0);
        }
        if (g % 8 == 0) {
            FxPacket.play(lvl, "plumette_tornado_pulse", f.base, null, 0, 1.0);
        }
        if (g % 10 == 0) {
            // Gust burst near the top of the column.
            class_243 p = f.base.method_1031(0.0, HEIGHT * 0.95, 0.0);
            lvl.method_14199(fx("gust_burst", 0xE4F0FF, 2.2f), p.field_1352,
                    p.field_1351, p.field_1350, 6, 1.6, 0.4, 1.6, 0.06);
        }
    }

    private static class_2394 fx(String name, int rgb, float size) {
        DeferredHolder<class_2396<?>, TintedParticleType> ro = ModParticles.holder(name);
        // Any name that is unregistered or not yet bound falls back to the swirl particle.
        TintedParticleType type = ro != null && ro.isBound()
                ? ro.get() : ModParticles.SWIRL.get();
        return TintedParticleOptions.of(type, rgb, size);
    }

    /** The vacuum snaps off: everything inside is blown outward and living entities take a
     * heavier storm blast. */
    private static void burst(class_3218 lvl, Funnel f) {
        class_1657 owner = f.owner == null ? null : lvl.method_18470(f.owner);
        class_243 top = f.base.method_1031(0, HEIGHT, 0);
        for (class_1297 e : lvl.method_8333((class_1297) null,
                new class_238(f.base, top).method_1009(RADIUS, 3.0, RADIUS), Tornado::catchable)) {
            class_243 away = new class_243(e.method_23317() - f.base.field_1352, 0, e.method_23321() - f.base.field_1350);
            // An entity exactly at the centre is pushed along +x.
            if (away.method_1027() < 1.0E-4) away = new class_243(1, 0, 0);
            // For example, power 1 gives a horizontal speed of 1.7.
            away = away.method_1029().method_1021(1.5 + 0.2 * f.power);
            // This replaces velocity rather than adding to it, so the burst ignores any prior
            // spin.
            e.method_18800(away.field_1352, 0.5, away.field_1350);
            e.field_6037 = true;
            e.field_6017 = 0;
            if (e instanceof class_1309 le) {
                le.method_5643(lvl.method_48963().method_48815(le, owner), (float) (4.0 * f.power));
            }
        }
        lvl.method_43128(null, f.base.field_1352, f.base.field_1351, f.base.field_1350, class_3417.field_14550,
                class_3419.field_15248, 1.4f, 0.8f);
        FxPacket.play(lvl, "plumette_tornado_burst",
                f.base, null, 0, 1.0);
    }

    private static boolean catchable(class_1297 e) {
        // Only living entities that are not players or companions, pets, summons or stone golems
        // are affected.
        return e instanceof class_1309 && e.method_5805()
                && !(e instanceof class_1657)
                && !(e instanceof CompanionEntity)
                && !(e instanceof PetEntity)
                && !(e instanceof SummonEntity)
                && !(e instanceof StoneGolem);
    }

    private Tornado() {
    }
}
