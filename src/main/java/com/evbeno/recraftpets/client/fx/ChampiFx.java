/*
 * Registers eighteen named effect recipes with FxDirector. Each recipe is a static method taking a
 * position, a second vector, a color and a scale, and builds its effect from particle spawns,
 * BlastKit helpers, sounds, camera shake and screen flashes. Several recipes use the second vector
 * as a parameter carrier rather than a direction or endpoint: field_1352 carries an entity id or a
 * radius, and field_1351 carries a count or a tick duration. Timed stages go through
 * FxDirector.later. Entity-bound effects go through follow, which looks the entity up again on
 * every scheduled tick.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

/** Champi — mushroom and mycelium effect recipes. */
final class ChampiFx {
    /**
     * Palette that the recipes pick colors from directly, in place of the rgb argument they
     * receive.
     */
    static final int CAP = 0xE8463C;     // red cap
    static final int CREAM = 0xFFF0D8;   // spore cream
    static final int MINT = 0xB0FFD2;    // mint
    static final int MOSS = 0x6FD08C;    // green
    static final int TOXIC = 0xC8FF6E;   // toxic lime
    static final int VENOM = 0x7FB83A;   // venom green
    static final int MURK = 0x4E6A30;    // dark grit

    private ChampiFx() {
    }

    /**
     * Maps each champi_ key to its recipe method. It must run before FxDirector is asked to play
     * any of these names.
     */
    static void register() {
        FxDirector.recipe("champi_bloom", ChampiFx::bloom);
        FxDirector.recipe("champi_shot", ChampiFx::shot);
        FxDirector.recipe("champi_burst", ChampiFx::burst);
        FxDirector.recipe("champi_cloud", ChampiFx::cloud);
        FxDirector.recipe("champi_colony", ChampiFx::colony);
        FxDirector.recipe("champi_spore_stack", ChampiFx::sporeStack);
        FxDirector.recipe("champi_sprout", ChampiFx::sprout);
        FxDirector.recipe("champi_host_puff", ChampiFx::hostPuff);
        FxDirector.recipe("champi_lash", ChampiFx::lash);
        FxDirector.recipe("champi_ring", ChampiFx::ring);
        FxDirector.recipe("champi_heal", ChampiFx::heal);
        FxDirector.recipe("champi_network", ChampiFx::network);
        FxDirector.recipe("champi_puff", ChampiFx::puff);
        FxDirector.recipe("champi_mother", ChampiFx::mother);
        FxDirector.recipe("champi_mother_aura", ChampiFx::motherAura);
        FxDirector.recipe("champi_bolt", ChampiFx::bolt);
        FxDirector.recipe("champi_nourish", ChampiFx::nourish);
        FxDirector.recipe("champi_feast", ChampiFx::feast);
    }

    private static void bloom(class_243 at, class_243 dir, int rgb, float s) {
        // c is the raised center for the held bursts and swirl. ground sits just above the feet so
        // the ring disc does not sit exactly at the base height.
        class_243 c = at.method_1031(0, 0.9, 0), ground = at.method_1031(0, 0.05, 0);
        BlastKit.hold(FxDirector.p("fxa_spores", c, MINT, 1.2F * s));
        BlastKit.hold(FxDirector.p("fx_starflare", c, CREAM, 1.2F * s));
        BlastKit.pillar(at, MINT, 0.55F * s);
        BlastKit.disc("fx_ring", ground, MOSS, 1.2F * s, 0);
        BlastKit.swirl("spore", c, 18, 2.4 * s, 26, MINT, 1.3F);
        // Glow motes born at the feet, floating up around the center
        for (int i = 0; i < 14; i++) {
            class_5819 r = FxDirector.rnd();
            // Horizontal spread scales with s while height stays fixed at 0.1, so a larger bloom
            // widens the field of motes without lifting them.
            class_243 o = new class_243(r.method_43059() * 1.4 * s, 0.1, r.method_43059() * 1.4 * s);
            SpecParticle g = FxDirector.p("glow", at.method_1019(o),
                    new class_243(0, 0.03 + r.method_43058() * 0.03, 0), MINT, 0.8F);
            // FxDirector.p can return null, so every builder call on its result is guarded the
            // same way throughout the recipes.
            if (g != null) g.life(30 + r.method_43048(14));
        }
        BlastKit.play(at, class_3417.field_26980, 1.2F, 0.8F);
        BlastKit.playVar(at, class_3417.field_28599, 1.0F, 0.9F);
        // A second, smaller mint ring appears 4 ticks later, raised 0.03 above the first so the
        // two discs do not overlap in the same plane.
        FxDirector.later(4, () -> BlastKit.disc("fx_ring", ground.method_1031(0, 0.03, 0), MINT, 0.8F * s, 0));
    }

    private static void shot(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle puff = FxDirector.p("fxa_spores", at, TOXIC, 0.35F * s);
        // The puff is held with a 14-tick life, so it lingers briefly at the muzzle while the cone
        // carries spores along dir.
        if (puff != null) puff.hold().life(14);
        FxDirector.cone("spore", at, dir, 8, 0.25, 0.35, 0.86F, TOXIC, 1.0F);
    }

    private static void burst(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.6, 0);
        class_243 ground = at.method_1031(0, -0.4, 0);
        // Flare → bursting cap → spore cloud
        FxDirector.p("fx_starflare", c, TOXIC, 1.8F * s);
        // Everything up to the sounds fires on the same tick. The smoke ring and ground wave
        // follow at tick 3 and the scattered charges at tick 6, which staggers the stages.
        BlastKit.hold(FxDirector.p("fx_burst", c, TOXIC, 0.8F * s));
        BlastKit.hold(FxDirector.p("spore_explosion", c, 0xFFFFFF, 1.1F * s));
        BlastKit.hold(FxDirector.p("fxa_spores", c.method_1031(0, 0.3, 0), VENOM, 1.4F * s));
        BlastKit.disc("fx_ring", ground, TOXIC, 1.3F * s, 0);
        BlastKit.crack("impact_crack", ground, MURK, 1.1F * s, 40);
        FxDirector.spray("spore", c, 24, 0.5 * s, 0.86F, TOXIC, VENOM, 1.4F);
        // Debris uses the cap and cream colors so the burst reads as a mushroom cap breaking
        // apart, while the spores stay lime and green.
        BlastKit.debris("chunk", at, 8, 0.4 * s, 0.9F, CAP, CREAM);
        CameraShake.hit(at, 0.3F * s, 20);
        ScreenFlash.flash(at, 0xD8FF9A, 0.10F * s, 12, 4);
        BlastKit.play(at, class_3417.field_15152, 1.0F, 1.25F);
        BlastKit.play(at, class_3417.field_15235, 1.4F, 0.6F);
        // Smoke ring + ground wave
        FxDirector.later(3, () -> {
            BlastKit.smokeRing(c, 7, 0.8 * s, 1.0F * s, VENOM);
            BlastKit.groundWave("spore", ground.method_1031(0, 0.1, 0), 14, 0.3 * s, TOXIC, 1.2F, 0.88F);
        });
        // Spore charge scattered around the center
        FxDirector.later(6, () -> FxDirector.scatter("spore_charge", c, 6, 2.0 * s, TOXIC, 0.6F, 30));
    }

    private static void cloud(class_243 at, class_243 dir, int rgb, float s) {
        class_5819 r = FxDirector.rnd();
        for (int i = 0; i < 2; i++) {
            // Taking the square root of a uniform value spreads points evenly over the disc area
            // instead of bunching them at the center. For example, a draw of 0.25 gives d = 0.5 *
            // 2.6 = 1.3 at s = 1.
            double a = r.method_43058() * Math.PI * 2, d = Math.sqrt(r.method_43058()) * 2.6 * s;
            class_243 o = at.method_1031(Math.cos(a) * d, 0.2 + r.method_43058() * 0.6, Math.sin(a) * d);
            SpecParticle cl = FxDirector.p("fxa_spores", o, new class_243(0, 0.01, 0),
                    i == 0 ? VENOM : TOXIC, (0.8F + r.method_43057() * 0.4F) * s);
            if (cl != null) cl.drag(0.90F).life(28);
        }
        FxDirector.scatter("spore", at.method_1031(0, 0.6, 0), 4, 3.0 * s, TOXIC, 1.1F, 30);
    }

    private static void colony(class_243 at, class_243 dir, int rgb, float s) {
        // Small, fixed-size spray with a very light shake (0.06 over 10 ticks). Only the two held
        // particles scale with s.
        class_243 c = at.method_1031(0, 0.5, 0);
        BlastKit.hold(FxDirector.p("fxa_spores", c, TOXIC, 0.7F * s));
        BlastKit.hold(FxDirector.p("fx_burst", c, VENOM, 0.35F * s));
        FxDirector.spray("spore", c, 10, 0.3, 0.86F, TOXIC, MINT, 1.1F);
        CameraShake.hit(at, 0.06F, 10);
        BlastKit.playVar(at, class_3417.field_15133, 1.0F, 0.9F);
    }

    /** Runs step once per tick for the given entity id while it is alive. */
    private static void follow(int id, int ticks, BiConsumer<class_1297, Integer> step) {
        // Schedules ticks separate tasks at delays 0 through ticks - 1. There is no early cancel:
        // if the entity dies, the remaining tasks still run but do nothing. A ticks of zero or
        // less schedules nothing.
        class_310 mc = class_310.method_1551();
        for (int t = 0; t < ticks; t++) {
            // t changes as the loop runs, so each lambda captures its own copy as the step index
            // passed to step.
            int tt = t;
            FxDirector.later(t, () -> {
                // The world can be gone by the time a delayed task runs, for example after leaving
                // it, so the lookup is skipped.
                if (mc.field_1687 == null) return;
                class_1297 e = mc.field_1687.method_8469(id);
                if (e != null && e.method_5805()) step.accept(e, tt);
            });
        }
    }

    private static class_1297 entity(class_243 dir) {
        class_310 mc = class_310.method_1551();
        // The entity id is carried in dir.field_1352 and truncated by the int cast. The method
        // returns null when dir is null or no world is loaded.
        return dir == null || mc.field_1687 == null ? null : mc.field_1687.method_8469((int) dir.field_1352);
    }

    private static void sporeStack(class_243 at, class_243 dir, int rgb, float s) {
        class_1297 e = entity(dir);
        // The stack count comes from field_1351, clamped to 1..6. For example, 9 becomes 6, and 0
        // or any negative value becomes 1.
        int n = dir == null ? 1 : Math.max(1, Math.min(6, (int) dir.field_1351));
        // The puff and sound play only when s is at least 0.5, but the orbiting motes below still
        // run. Puff size grows 0.05 per stack: n = 5 gives 0.45. Pitch drops 0.1 per stack: n = 6
        // gives 1.0.
        if (s >= 0.5F) {
            BlastKit.hold(FxDirector.p("fxa_spores", at, n >= 5 ? TOXIC : MOSS, 0.2F + 0.05F * n));
            FxDirector.spray("spore", at, 2 + n, 0.15, 0.85F, TOXIC, MINT, 0.8F);
            BlastKit.playVar(at, class_3417.field_28594, 0.4F + 0.08F * n, 1.6F - 0.1F * n);
        }
        if (e == null) return;
        // n motes circle the entity; the last one turns TOXIC once the stack reaches 4
        double w = e.method_17681() * 0.5 + 0.3;
        follow(e.method_5628(), 20, (ent, t) -> {
            // Spawns on t = 0, 4, 8, 12 and 16 only. Each mote holds for 5 ticks, so the ring
            // looks continuous across the gaps.
            if (t % 4 != 0) return;
            for (int i = 0; i < n; i++) {
                // Motes are spaced evenly by 2π/n and the whole ring turns 0.1 rad per tick. Each
                // mote sits a little higher on the entity (0.35 + 0.08 * i of method_17682), so
                // they stack as they circle.
                double a = t * 0.1 + i * Math.PI * 2 / n;
                class_243 c = ent.method_19538().method_1031(Math.cos(a) * w, ent.method_17682() * (0.35 + 0.08 * i),
                        Math.sin(a) * w);
                SpecParticle g = FxDirector.p("fxchampi_mote", c, i == n - 1 && n >= 4 ? TOXIC : MINT, 0.8F);
                if (g != null) g.hold().life(5);
            }
        });
    }

    private static void sprout(class_243 at, class_243 dir, int rgb, float s) {
        class_1297 e = entity(dir);
        // Duration comes from field_1351 and defaults to 100 ticks. It sets how long follow keeps
        // placing the cap above the entity.
        int ticks = dir == null ? 100 : (int) dir.field_1351;
        // A cap pops up with a spore burst
        BlastKit.hold(FxDirector.p("fxchampi_cap", at.method_1031(0, 0.3 * s, 0), CAP, 1.1F * s));
        BlastKit.hold(FxDirector.p("fx_burst", at, TOXIC, 0.4F * s));
        FxDirector.spray("spore", at, 14, 0.3, 0.86F, TOXIC, CREAM, 1.1F);
        BlastKit.debris("chunk", at, 4, 0.25, 0.6F, CAP, CREAM);
        BlastKit.play(at, class_3417.field_21905, 1.2F, 0.8F);
        BlastKit.play(at, class_3417.field_28579, 0.9F, 1.4F);
        if (e == null) return;
        follow(e.method_5628(), ticks, (ent, t) -> {
            // With the t < 10 cutoff, the first cap marker appears at t = 16, then every 8 ticks.
            // Its 9-tick life overlaps the next spawn, so there is no flicker.
            if (t % 8 != 0 || t < 10) return;
            class_243 top = ent.method_19538().method_1031(0, ent.method_17682() + 0.25, 0);
            SpecParticle cap = FxDirector.p("fxchampi_mote", top, CAP, 1.4F * s);
            if (cap != null) cap.hold().life(9);
            // Among the marker ticks, a rising spore is added only on multiples of 24. With the
            // default 100 ticks that is t = 24, 48, 72 and 96.
            if (t % 24 == 0) {
                SpecParticle sp = FxDirector.p("spore", top, new class_243(0, 0.03, 0), TOXIC, 1.0F);
                if (sp != null) sp.life(20);
            }
        });
    }

    private static void hostPuff(class_243 at, class_243 dir, int rgb, float s) {
        SpecParticle cl = FxDirector.p("fxa_spores", at, new class_243(0, 0.02, 0), VENOM, 0.6F * s);
        if (cl != null) cl.drag(0.90F).life(22);
        FxDirector.spray("spore", at, 8, 0.22, 0.88F, TOXIC, VENOM, 1.0F);
        BlastKit.playVar(at, class_3417.field_15133, 0.5F, 1.4F);
    }

    private static void lash(class_243 at, class_243 dir, int rgb, float s) {
        // In this recipe dir is the far endpoint. The spore and mote lines run from at to dir, and
        // the impact burst, grit and one sound are placed at dir itself.
        if (dir == null) return;
        BlastKit.line("spore", at, dir, 0.30, VENOM, 1.0F, 8);
        BlastKit.line("fxchampi_mote", at, dir, 0.60, TOXIC, 0.6F, 6);
        BlastKit.hold(FxDirector.p("fx_burst", dir, VENOM, 0.35F));
        FxDirector.spray("spore", dir, 8, 0.25, 0.85F, TOXIC, MURK, 0.9F); // grit on contact
        BlastKit.play(dir, class_3417.field_38064, 0.5F, 1.6F);
        BlastKit.playVar(at, class_3417.field_37355, 0.8F, 1.2F);
    }

    private static void ring(class_243 at, class_243 dir, int rgb, float s) {
        // Radius comes from field_1352 (default 3.0) and duration from field_1351 (default 160).
        // The band's size is r / 1.4 and it is laid flat for the full duration.
        double r = dir == null ? 3.0 : dir.field_1352;
        int ticks = dir == null ? 160 : (int) dir.field_1351;
        class_243 ground = at.method_1031(0, 0.06, 0);
        // Fairy-ring band held for the whole duration
        SpecParticle band = FxDirector.p("fxchampi_ring", ground, MOSS, (float) (r / 1.4));
        if (band != null) band.hold().lay().life(ticks);
        BlastKit.hold(FxDirector.p("fx_starflare", at.method_1031(0, 0.5, 0), MINT, 1.2F));
        BlastKit.disc("fx_ring", ground, MINT, (float) (r * 0.45), 0);
        // Caps popping up along the ring
        int caps = (int) Math.round(r * 3.0);
        for (int i = 0; i < caps; i++) {
            double a = i * Math.PI * 2 / caps;
            class_243 o = at.method_1031(Math.cos(a) * r, 0.25, Math.sin(a) * r);
            int rgbCap = i % 3 == 0 ? CREAM : CAP;
            // o and rgbCap are fresh per iteration, so each delayed lambda keeps its own position
            // and color. The delay i % 6 staggers the caps over ticks 0 to 5.
            FxDirector.later(i % 6, () -> {
                SpecParticle c = FxDirector.p("fxchampi_cap", o, rgbCap, 0.45F);
                if (c != null) c.hold();
            });
        }
        FxDirector.scatter("spore", at.method_1031(0, 0.5, 0), 12, r, MINT, 1.0F, 30);
        BlastKit.play(at, class_3417.field_43154, 1.0F, 0.7F);
        BlastKit.playVar(at, class_3417.field_28599, 1.2F, 0.8F);
        // Pulses fire at 40, 80 and 120 for the default 160 ticks. A duration of 40 or less
        // produces none.
        for (int t = 40; t < ticks; t += 40) // periodic glow pulses
            FxDirector.later(t, () -> FxDirector.scatter("glow", at.method_1031(0, 0.3, 0), 6, r, MINT, 0.7F, 26));
    }

    private static void heal(class_243 at, class_243 dir, int rgb, float s) {
        class_5819 r = FxDirector.rnd();
        // Four glows with a 18-tick life and one quiet sound make up the whole effect. It is kept
        // small, likely for repeated triggering.
        for (int i = 0; i < 4; i++) { // rising mint glow, nothing more
            class_243 o = at.method_1031(r.method_43059() * 0.35, 0.2 + r.method_43058() * 0.6, r.method_43059() * 0.35);
            SpecParticle g = FxDirector.p("glow", o, new class_243(0, 0.05, 0), MINT, 0.7F);
            if (g != null) g.life(18);
        }
        BlastKit.playVar(at, class_3417.field_26980, 0.35F, 1.6F);
    }

    private static void network(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // As in lash, dir is the endpoint. Two lines of differing spacing and count link the
        // points, and the landing puff and spray sit at dir.
        BlastKit.line("fxchampi_mote", at, dir, 0.50, MOSS, 0.55F, 10);
        BlastKit.line("glow", at, dir, 0.90, MINT, 0.5F, 6);
        BlastKit.hold(FxDirector.p("fxa_spores", dir, MOSS, 0.3F));
        FxDirector.spray("spore", dir, 6, 0.18, 0.85F, MINT, TOXIC, 0.8F);
        BlastKit.playVar(dir, class_3417.field_28081, 0.7F, 1.5F);
    }

    private static void puff(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 0.9, 0);
        BlastKit.hold(FxDirector.p("fxa_spores", c, TOXIC, 0.9F));
        BlastKit.hold(FxDirector.p("spore_explosion", c, 0xFFFFFF, 0.6F));
        BlastKit.smokeRing(c, 6, 0.4, 0.6F, VENOM);
        FxDirector.spray("spore", c, 18, 0.35, 0.86F, TOXIC, CREAM, 1.1F);
        BlastKit.play(at, class_3417.field_15235, 0.9F, 1.3F);
        BlastKit.playVar(at, class_3417.field_14628, 1.0F, 0.6F);
    }

    private static void mother(class_243 at, class_243 dir, int rgb, float s) {
        class_243 c = at.method_1031(0, 1.0, 0);
        // Spores and motes drawn inward to the center
        FxDirector.inhale("spore", c, 26, 4.0, 12, TOXIC, 1.2F);
        FxDirector.inhale("fxchampi_mote", c, 10, 3.0, 12, MINT, 0.9F);
        BlastKit.play(at, class_3417.field_37364, 1.6F, 0.7F);
        // Bloom once the inhale is done
        FxDirector.later(12, () -> {
            BlastKit.hold(FxDirector.p("fx_starflare", c, MINT, 2.6F));
            BlastKit.hold(FxDirector.p("fxa_spores", c, MOSS, 2.2F));
            BlastKit.pillar(at, MOSS, 1.4F);
            SpecParticle band = FxDirector.p("fxchampi_ring", at.method_1031(0, 0.06, 0), MINT, 2.9F);
            if (band != null) band.hold().lay().life(30);
            for (int i = 0; i < 6; i++) {
                // Six caps spaced π/3 apart on a 1.4 radius, forming a hexagon around the center.
                double a = i * Math.PI / 3;
                SpecParticle cap = FxDirector.p("fxchampi_cap",
                        at.method_1031(Math.cos(a) * 1.4, 0.3, Math.sin(a) * 1.4), CAP, 0.8F);
                if (cap != null) cap.hold();
            }
            // Spore shockwave, camera shake and a pale green screen flash
            BlastKit.groundWave("spore", at.method_1031(0, 0.1, 0), 18, 0.4, TOXIC, 1.2F, 0.86F);
            CameraShake.hit(at, 0.4F, 24);
            // This recipe uses larger fixed sizes, a stronger shake (0.4 over 24 ticks) and a
            // brighter flash than burst. None of them scale with s.
            ScreenFlash.flash(at, 0xC8FFD8, 0.25F, 18, 8);
            BlastKit.play(at, class_3417.field_14703, 1.2F, 1.4F);
            BlastKit.play(at, class_3417.field_21905, 1.6F, 0.5F);
        });
    }

    private static void motherAura(class_243 at, class_243 dir, int rgb, float s) {
        class_1297 e = entity(dir); // circling motes around the entity
        if (e == null) return;
        follow(e.method_5628(), 20, (ent, t) -> {
            // Updates on t = 0, 5, 10 and 15. Six motes alternate mint and toxic on a 4.0 radius
            // and turn 0.05 rad per tick, each holding for 6 ticks to bridge the 5-tick gap.
            if (t % 5 != 0) return;
            for (int i = 0; i < 6; i++) {
                double a = t * 0.05 + i * Math.PI / 3;
                class_243 o = ent.method_19538().method_1031(Math.cos(a) * 4.0, 0.2, Math.sin(a) * 4.0);
                SpecParticle g = FxDirector.p("fxchampi_mote", o, i % 2 == 0 ? MINT : TOXIC, 0.7F);
                if (g != null) g.hold().life(6);
            }
            // t == 0 also passes the % 5 check above, so this spore spawns alongside the first
            // ring of motes.
            if (t == 0) { // first tick: a single rising spore above the entity
                SpecParticle sp = FxDirector.p("spore", ent.method_19538().method_1031(0, 1.8, 0),
                        new class_243(0, 0.02, 0), MINT, 1.0F);
                if (sp != null) sp.life(20);
            }
        });
        if (s >= 0.5F) // sound only at half strength or more
            BlastKit.playVar(at, class_3417.field_28611, 0.3F, 0.8F);
    }

    private static void bolt(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null) return;
        // Spore bolt: bright mote at the origin, trail to the target
        BlastKit.hold(FxDirector.p("fxchampi_mote", at, TOXIC, 1.2F));
        BlastKit.line("spore", at, dir, 0.35, TOXIC, 1.1F, 8);
        BlastKit.line("fxchampi_mote", at, dir, 0.90, MINT, 0.5F, 5);
        BlastKit.hold(FxDirector.p("fx_burst", dir, TOXIC, 0.4F));
        FxDirector.spray("spore", dir, 8, 0.25, 0.85F, TOXIC, VENOM, 1.0F);
        BlastKit.play(at, class_3417.field_15000, 0.6F, 1.6F);
        BlastKit.playVar(dir, class_3417.field_15148, 0.7F, 0.8F);
    }

    private static void nourish(class_243 at, class_243 dir, int rgb, float s) {
        // n comes from field_1351 and defaults to 10. The mote count is min(18, 4 + n / 2) with
        // integer division: n = 10 gives 9, n = 7 gives 7, and n = 40 is capped at 18.
        int n = dir == null ? 10 : (int) dir.field_1351;
        class_243 c = at.method_1031(0, 1.0, 0);
        // Motes drawn into the body, then a rising aura
        FxDirector.inhale("fxchampi_mote", c, Math.min(18, 4 + n / 2), 3.0, 10, MOSS, 0.8F);
        // The delay of 10 matches the 10 given to the inhale, so the aura and the second sound
        // arrive when the motes finish.
        FxDirector.later(10, () -> {
            BlastKit.hold(FxDirector.p("fx_starflare", c, MINT, 1.4F));
            BlastKit.pillar(at, MINT, 0.7F);
            BlastKit.swirl("glow", c, 12, 1.0, 20, MINT, 0.8F);
        });
        BlastKit.play(at, class_3417.field_20614, 1.0F, 0.8F);
        FxDirector.later(10, () -> BlastKit.play(at, class_3417.field_19149, 0.6F, 1.2F));
    }

    private static void feast(class_243 at, class_243 dir, int rgb, float s) {
        // Radius comes from field_1352 and defaults to 5.0. Only the disc scales with it (5.0
        // gives 2.25); the wave and swirl keep fixed sizes.
        double r = dir == null ? 5.0 : dir.field_1352;
        class_243 ground = at.method_1031(0, 0.08, 0);
        BlastKit.disc("fx_ring", ground, MOSS, (float) (r * 0.45), 0);
        BlastKit.groundWave("fxchampi_mote", ground.method_1031(0, 0.2, 0), 18, 0.35, MINT, 0.8F, 0.88F);
        BlastKit.swirl("spore", at.method_1031(0, 1.0, 0), 14, 1.6, 20, MINT, 1.0F);
        BlastKit.play(at, class_3417.field_21074, 1.0F, 0.7F);
        BlastKit.playVar(at, class_3417.field_26980, 0.9F, 1.1F);
    }
}
