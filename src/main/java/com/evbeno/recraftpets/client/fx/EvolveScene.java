package com.evbeno.recraftpets.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.evbeno.recraftpets.client.PetDexScreen;
import com.evbeno.recraftpets.client.particle.SpecParticle;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.PetEntity;
import com.evbeno.recraftpets.network.EvolvePacket;
import com.evbeno.recraftpets.registry.ModEntities;
import com.evbeno.recraftpets.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_638;

/**
 * Evolution as a short cinematic.
 *
 * <p>Four acts, {@value #TOTAL} ticks in all:
 * <ol>
 *   <li><b>absorb</b> (0–70): motes gather toward the pet and rings pulse at its feet;</li>
 *   <li><b>unstable</b> (20–70): little by little — faster at the end — its form flickers between the
 *       old and the new (a GHOST of the other stage is drawn, the real entity never changes), with a
 *       chime and a spark on every switch;</li>
 *   <li><b>detonation</b> (70): the apex — a white flash, a camera shake, two columns of light, rings
 *       on the ground and a burst of sparks;</li>
 *   <li><b>stabilisation</b> (70–100): sparks drift up while the glow fades.</li>
 * </ol>
 * For the owner the camera orbits the pet behind cinematic bars. The owner may skip by crouching
 * after the first four ticks.
 */
public final class EvolveScene {

    private static final int CHANGE = 20;
    private static final int FLASH = 70;
    private static final int TOTAL = 100;
    /** Switches between the two shapes over the flicker. */
    private static final int SWITCHES = 26;
    private static final int BLEND = 12;

    private EvolveScene() {
    }

    private static final class_2960 VIGNETTE =
            new class_2960("textures/misc/vignette.png");

    /** What the pet looks like at an instant: which stage, and how white it glows. */
    public record Look(int stage, float white) {
    }

    private static final class Scene {
        final UUID owner;
        final String petId;
        final int oldStage;
        final int newStage;
        final int rgb;
        final boolean mine;
        final class_638 level;
        final Map<Integer, class_1297> ghosts = new HashMap<>();

        class_243 last;
        class_1297 pet;
        float height = 1.0F;
        int age;
        int lost;
        boolean skipped;
        float cam;
        float oCam;
        float orbit0 = Float.NaN;
        /**
         * -1 matches no stage, so the first tick always records what is shown.
         */
        int shown = -1;

        Scene(EvolvePacket msg, boolean mine, class_638 level) {
            this.owner = msg.owner;
            this.petId = msg.petId;
            this.oldStage = msg.oldStage;
            this.newStage = msg.newStage;
            this.rgb = msg.rgb;
            this.mine = mine;
            this.level = level;
            // Seeded from the packet, so effects have a place before the entity is found.
            this.last = new class_243(msg.x, msg.y, msg.z);
        }

        float time(float pt) {
            // Clamped so that interpolation on the final tick never runs past TOTAL.
            return Math.min(TOTAL, age + pt);
        }
    }

    private static final List<Scene> SCENES = new ArrayList<>();

    public static void start(EvolvePacket msg) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        // One scene per owner; a new packet replaces the old one.
        SCENES.removeIf(s -> s.owner.equals(msg.owner));
        // Only the local player's own scene drives the camera, the bars and the hand.
        boolean mine = mc.field_1724.method_5667().equals(msg.owner);
        Scene s = new Scene(msg, mine, mc.field_1687);
        SCENES.add(s);
        // The collection screen would hide the scene.
        if (mine && mc.field_1755 instanceof PetDexScreen) mc.method_1507(null);

        sound(s.last, ModSounds.EVOLVE.get(), 0.9F, 0.8F);
        sound(s.last, class_3417.field_14703, 0.7F, 0.7F);
    }

    public static void tick() {
        if (SCENES.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        for (var it = SCENES.iterator(); it.hasNext(); ) {
            Scene s = it.next();
            // age is bumped after each tick, so a scene ticks ages 0 to TOTAL inclusive. A scene
            // whose world is gone or replaced is dropped.
            if (mc.field_1687 == null || mc.field_1687 != s.level || s.age > TOTAL) {
                it.remove();
                continue;
            }
            tick(mc, s);
            s.age++;
        }
    }

    private static void tick(class_310 mc, Scene s) {
        class_1297 e = findPet(s);
        s.pet = e;
        if (e != null) {
            // Trail the feet, not the eye.
            s.last = e.method_19538();
            // The floor of 0.5 keeps effect sizes and camera distance usable for very small
            // entities.
            s.height = Math.max(0.5F, e.method_17682());
            s.lost = 0;
        } else {
            // Carry on from the last known point; the camera lets go after 40 ticks without the pet.
            s.lost++;
        }

        s.oCam = s.cam;
        if (s.mine && !s.skipped
                && mc.field_1690.field_1832.method_1434()
                && s.age > 4) {
            s.skipped = true;
        }
        // The camera also stays off while that option's scale is zero.
        boolean on = s.mine && !s.skipped && s.lost < 40 && s.age < TOTAL - 12
                && mc.field_1690.method_42453().method_41753() > 0.0
                && mc.field_1724 != null && mc.field_1724.method_5805();
        // The weight moves 1/BLEND a tick, so taking or releasing the camera spans 12 ticks.
        // Releasing at TOTAL - 12 = 88 leaves it fully back by the end.
        s.cam = class_3532.method_15363(s.cam + (on ? 1.0F / BLEND : -1.0F / BLEND), 0.0F, 1.0F);

        class_243 place = s.last;
        class_243 centre = place.method_1031(0, s.height * 0.5, 0);
        var rnd = FxDirector.rnd();

        if (s.age < FLASH) {
            // Absorb: motes drawn in toward the pet, more of them as the charge builds.
            float f = s.age / (float) FLASH;
            // Rate grows from 1 mote a tick at the start to 4 near the apex; at age 35, f = 0.5
            // gives a rate of 2.
            int rate = 1 + (int) (4 * f * f);
            double sky = 1.4 + s.height * 0.9;
            for (int i = 0; i < rate; i++) {
                // The raised vertical part brings most motes from above. The normalised direction
                // is scaled to the distance sky.
                class_243 from = new class_243(rnd.method_43059(), rnd.method_43059() * 0.6 + 0.2, rnd.method_43059())
                        .method_1029().method_1021(sky);
                int life = 12 + rnd.method_43048(6);
                // A velocity of -from/life covers the whole offset in the mote's life, if its
                // speed holds. Odd and even motes alternate between white and the pet colour.
                SpecParticle m = FxDirector.p("fxevolve_mote", centre.method_1019(from),
                        from.method_1021(-1.0 / life), (i & 1) == 0 ? 0xFFFFFF : s.rgb,
                        0.5F + 0.4F * rnd.method_43057());
                if (m != null) m.life(life);
            }
            // Rings appear at ages 0, 20, 40 and 60.
            if ((s.age % 20) == 0) {
                SpecParticle ring = FxDirector.p("fxevolve_ring",
                        place.method_1031(0, 0.05, 0), s.rgb, 0.6F + s.height * 0.3F);
                if (ring != null) ring.lay();
            }

            // Flicker: the shape changes ever more often, sound climbing with it.
            int stage = stageAt(s, s.age);
            // shown is updated every tick, even before CHANGE, so the first jump to the new stage
            // at age 20 is heard. When the old and new stages are equal, no switch ever sounds.
            if (s.age >= CHANGE && stage != s.shown) {
                float t01 = (s.age - CHANGE) / (float) (FLASH - CHANGE);
                // Pitch climbs from 0.6 at age 20 to about 1.87 just before the apex.
                sound(centre, class_3417.field_26980, 0.55F, 0.6F + t01 * 1.3F);
                FxDirector.p("fxevolve_spark", centre.method_1031(rnd.method_43059() * 0.3, rnd.method_43059() * 0.3,
                        rnd.method_43059() * 0.3), 0xFFFFFF, 0.6F + t01 * 0.6F);
            }
            s.shown = stage;
            // A cue twelve ticks before the burst, at age 58.
            if (s.age == FLASH - 12) {
                sound(centre, class_3417.field_14891, 0.8F, 0.6F);
            }
            return;
        }

        if (s.age == FLASH) {
            burst(s, place, centre);
            return;
        }

        // Stabilisation: embers rise along the body while the glow fades.
        float lull = (s.age - FLASH) / 30.0F;
        // lull below 0.8 means even ages 72 to 92: eleven embers.
        if (s.age % 2 == 0 && lull < 0.8F) {
            class_243 p = place.method_1019(new class_243(rnd.method_43059() * 0.6, rnd.method_43058() * s.height,
                    rnd.method_43059() * 0.6));
            SpecParticle em = FxDirector.p("fxevolve_spark", p,
                    new class_243(0, 0.03, 0), rnd.method_43056() ? 0xFFFFFF : s.rgb,
                    0.5F + 0.5F * rnd.method_43057());
            if (em != null) em.life(14 + rnd.method_43048(8));
        }
    }

    // ---- the apex ----
    private static void burst(Scene s, class_243 place, class_243 centre) {
        class_310 mc = class_310.method_1551();
        // With height 1, size is 1.25. The white pillar then sits about 2.06 up at scale 1.375,
        // and the coloured one 3.0 up at scale 2.0.
        float size = 0.8F + s.height * 0.45F;

        // White flash and shake, stronger for the owner.
        ScreenFlash.flash(centre, 0xFFFFFF, s.mine ? 0.85F : 0.55F, 28.0, 16);
        CameraShake.hit(centre, s.mine ? 0.55F : 0.3F, 18.0);

        // Column of light: a white core, then the pet's own colour.
        FxDirector.p("fxevolve_pillar", place.method_1031(0, 1.5 * size * 1.1, 0), 0xFFFFFF, size * 1.1F);
        FxDirector.p("fxevolve_pillar", place.method_1031(0, 1.5 * size * 1.6, 0), s.rgb, size * 1.6F);
        SpecParticle ring = FxDirector.p("fxevolve_ring", place.method_1031(0, 0.06, 0), 0xFFFFFF, size * 1.3F);
        if (ring != null) ring.lay();
        // A second, wider ring three ticks later.
        FxDirector.later(3, () -> {
            SpecParticle r2 = FxDirector.p("fxevolve_ring", place.method_1031(0, 0.08, 0), s.rgb, size * 2.0F);
            if (r2 != null) r2.lay();
        });

        // The flaring star, then the burst itself.
        FxDirector.p("fx_starflare", centre, 0xFFFFFF, size * 1.4F);
        FxDirector.spray("fxevolve_spark", centre, 36, 0.35, 0.86F, 0xFFFFFF, s.rgb, 0.9F);

        sound(centre, class_3417.field_14709, 1.0F, 1.2F);
        sound(centre, class_3417.field_14800, 0.9F, 1.0F);
        sound(centre, class_3417.field_43154, 1.0F, 1.4F);
    }

    // ---- what the pet looks like right now ----

    /** The stage the pet should be DRAWN with this instant, or null when nothing is evolving. */
    public static Look look(class_1297 e, float pt) {
        if (SCENES.isEmpty()) return null;
        for (Scene s : SCENES) {
            // Asked of the ghost itself or of the real pet.
            if (s.ghosts.containsValue(e)) return new Look(stageOf(e), white(s, pt));
            // The stage changes only on whole ticks; pt drives only the glow.
            if (matches(s, e)) return new Look(stageAt(s, s.age), white(s, pt));
        }
        return null;
    }

    /** Another shape of the pet, to draw IN ITS PLACE during the flicker — it never entered the world. */
    public static class_1297 ghost(class_1297 real, int stage) {
        Scene found = null;
        for (Scene s : SCENES) {
            if (matches(s, real)) {
                found = s;
                break;
            }
        }
        if (found == null) return null;
        // The offset of 100 keeps companion and pet ghosts of the same stage apart, as long as
        // stages stay below 100.
        int key = (real instanceof CompanionEntity ? 100 : 0) + stage;
        class_1297 g = found.ghosts.get(key);
        if (g == null) {
            g = make(real, stage);
            // A failed build is not cached, so it is retried on the next call.
            if (g == null) return null;
            found.ghosts.put(key, g);
        }
        // Posed on every call, including when the ghost comes from the cache.
        pose(real, g);
        return g;
    }

    private static class_1297 make(class_1297 real, int stage) {
        try {
            if (real instanceof CompanionEntity cs) {
                var g = ModEntities.COMPANION.get().method_5883(real.method_37908());
                if (g == null) return null;
                g.setPetId(cs.getPetId());
                g.setStage(stage);
                g.setVariant(cs.getVariant());
                g.setShinyPet(cs.isShinyPet());
                g.setCustomTint(cs.getCustomTint());
                g.setLevel(cs.getLevel());
                return g;
            }
            if (real instanceof PetEntity ps) {
                var g = ModEntities.PET.get().method_5883(real.method_37908());
                if (g == null) return null;
                g.setPetId(ps.getPetId());
                g.setStage(stage);
                g.setVariant(ps.getVariant());
                g.setShinyPet(ps.isShinyPet());
                g.setCustomTint(ps.getCustomTint());
                g.setLevel(ps.getLevel());
                return g;
            }
        } catch (RuntimeException ignored) {
            // A ghost is cosmetic: a model that refuses to build must never take the client down.
        }
        return null;
    }

    /** The ghost moves and faces like the entity it stands in for. */
    private static void pose(class_1297 real, class_1297 g) {
        // Both the current and the previous-tick values are copied, so interpolating by partial
        // tick draws the ghost where the real entity is drawn.
        g.method_5814(real.method_23317(), real.method_23318(), real.method_23321());
        g.field_6014 = real.field_6014;
        g.field_6036 = real.field_6036;
        g.field_6038 = real.field_6038;
        g.field_5969 = real.field_5969;
        g.field_5989 = real.field_5989;
        g.field_5971 = real.field_5971;
        g.method_36456(real.method_36454());
        g.field_5982 = real.field_5982;
        g.method_36457(real.method_36455());
        g.field_6004 = real.field_6004;
        g.field_6012 = real.field_6012;
        g.method_24830(real.method_24828());
        if (real instanceof class_1309 lr && g instanceof class_1309 lg) {
            lg.field_6283 = lr.field_6283;
            lg.field_6220 = lr.field_6220;
            lg.field_6241 = lr.field_6241;
            lg.field_6259 = lr.field_6259;
        }
    }

    // ---- the camera ----

    /**
     * Override the camera while our own scene plays: position, yaw and pitch, or null to leave it alone.
     */
    public static float[] shot(class_243 base, float yaw, float pitch, float pt) {
        Scene s = mine();
        if (s == null) return null;
        float c = smooth(class_3532.method_16439(pt, s.oCam, s.cam));
        if (c <= 0.001F) return null;

        class_310 mc = class_310.method_1551();
        // A dead pet no longer steers the focus; the last known point does.
        class_1297 pet = s.pet != null && s.pet.method_5805() ? s.pet : null;
        class_243 feet = pet != null ? pet.method_30950(pt) : s.last;
        float size = s.height;
        class_243 focus = feet.method_1031(0, size * 0.55, 0);
        // The orbit starts from wherever the camera stood.
        if (Float.isNaN(s.orbit0)) {
            // Computed once, on the first frame the camera is taken. atan2(z, x) matches the
            // cos/sin order used for the eye below, so the orbit begins on the player's bearing.
            s.orbit0 = (float) Math.atan2(base.field_1350 - focus.field_1350, base.field_1352 - focus.field_1352);
        }
        float f = s.time(pt);
        // The orbit turns 0.011 radians a tick, about 63 degrees over the whole scene.
        double ang = s.orbit0 + f * 0.011;
        // Drawn in during the charge, then pulled back after the burst.
        double inv = f < FLASH ? 1.15 - 0.30 * smooth(f / FLASH)
                : 0.85 + 0.2 * Math.exp(-(f - FLASH) / 6.0) + 0.1 * smooth((f - FLASH) / 30.0F);
        // inv runs from 1.15 down to 0.85 by the apex, jumps to 1.05 at the burst, then settles
        // near 0.95 by TOTAL. With height 1 the base distance is 3.4, so about 3.91 at the start,
        // 2.89 at the apex and 3.57 just after.
        double dist = class_3532.method_15350(1.9 + size * 1.5, 2.4, 8.0) * inv;
        class_243 eye = focus.method_1031(Math.cos(ang) * dist, 0.35 + size * 0.3, Math.sin(ang) * dist);
        // Keep the lens out of blocks between the pet and the camera.
        if (mc.field_1724 != null) {
            var hit = mc.field_1687.method_17742(new class_3959(focus, eye, class_3959.class_3960.field_23142,
                    class_3959.class_242.field_1348, mc.field_1724));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                class_243 d = eye.method_1020(focus);
                // The eye stops 0.25 short of the hit but never closer than 0.6 to the focus, so a
                // wall nearer than that can still hold the lens.
                double gap = Math.max(0.6, hit.method_17784().method_1022(focus) - 0.25);
                eye = focus.method_1019(d.method_1029().method_1021(gap));
            }
        }

        class_243 look = focus.method_1020(eye);
        // Yaw uses atan2(-x, z) so that yaw 0 faces +z. Pitch is negated so that looking down is
        // positive.
        float wantY = (float) (class_3532.method_15349(-look.field_1352, look.field_1350) * (180.0F / (float) Math.PI));
        float wantP = (float) (-class_3532.method_15349(look.field_1351,
                Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350))
                * (180.0F / (float) Math.PI));

        // Blend from the player's own view by the camera weight.
        class_243 out = base.method_35590(eye, c);
        // Wrapping the difference turns the short way: from yaw 350 to 10 it moves +20, not -340.
        // Pitch stays within ±90 and needs no wrap.
        float yaw2 = yaw + class_3532.method_15393(wantY - yaw) * c;
        float pitch2 = pitch + (wantP - pitch) * c;
        // The order is x, y, z, yaw, pitch.
        return new float[]{(float) out.field_1352, (float) out.field_1351, (float) out.field_1350, yaw2, pitch2};
    }

    /** Pull the lens IN toward the apex, then blow it back out. */
    public static double fov(double base, float pt) {
        Scene s = mine();
        if (s == null) return base;
        float c = smooth(class_3532.method_16439(pt, s.oCam, s.cam));
        if (c <= 0.001F) return base;
        float f = s.time(pt);
        double z = f < FLASH ? 1.0 - 0.16 * smooth(f / FLASH)
                : 0.84 + 0.16 * smooth((f - FLASH) / 8.0F);
        // The lens narrows to 84% of base by the apex and widens back within 8 ticks. The weight c
        // scales how much of that applies.
        return base * (1.0 + (z - 1.0) * c);
    }

    /** Hide the first-person hand while the camera is taken. */
    public static boolean hidesHand() {
        Scene s = mine();
        // Uses the raw weights rather than the smoothed one, so the hand stays hidden through
        // every frame of the fade.
        return s != null && (s.cam > 0.0F || s.oCam > 0.0F);
    }

    // ---- the HUD: cinematic bars and the vignette ----

    public static void renderHud(class_332 graphics, float pt) {
        Scene s = mine();
        if (s == null) return;
        float c = smooth(class_3532.method_16439(pt, s.oCam, s.cam));
        if (c <= 0.001F) return;
        int w = graphics.method_51421();
        int h = graphics.method_51443();

        // Stronger as the charge rises, then clearing after the apex.
        float time = s.time(pt);
        // washing climbs from 0 to 1 by the apex and falls back to 0 in 10 ticks, so lift runs
        // from 0.45 to 0.9.
        float washing = time < FLASH ? time / FLASH : Math.max(0.0F, 1 - (time - FLASH) / 10.0F);
        float lift = 0.45F + 0.45F * washing;
        float whiteness = c * lift;

        // Darken the screen edges by the tinted vignette: dst = dstColour * (1 - srcColour).
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.ZERO, GlStateManager.class_4534.ONE_MINUS_SRC_COLOR,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
        // The colour scales the vignette's texels, so higher whiteness darkens the edges more.
        graphics.method_51422(whiteness, whiteness, whiteness, 1);
        graphics.method_25291(VIGNETTE, 0, 0, -90, 0, 0, w, h, w, h);
        // Colour, blend and depth state are restored so the rest of the HUD draws normally.
        graphics.method_51422(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        // Cinematic bars, 11% of the height each at full weight.
        int band = (int) (h * 0.11F * c);
        if (band > 0) {
            graphics.method_25294(0, 0, w, band, 0xFF000000);
            graphics.method_25294(0, h - band, w, h, 0xFF000000);
        }

        // The skip hint: one quiet line in the bottom bar, fading as the charge builds.
        if (band > 10 && time < TOTAL - 12) {
            class_310 mc = class_310.method_1551();
            String hint = "Accroupis-toi pour passer";
            // At full weight, alpha is 140 at the start and about 70 at the apex.
            int alpha = (int) (class_3532.method_15363(c * (1.0F - washing * 0.5F), 0, 1) * 140);
            if (alpha > 8) {
                graphics.method_51433(mc.field_1772, hint, (w - mc.field_1772.method_1727(hint)) / 2, h - band / 2 - 4,
                        (alpha << 24) | 0xBBBBBB, false);
            }
        }
    }

    // ---- helpers ----

    private static int stageAt(Scene s, int age) {
        if (age < CHANGE) return s.oldStage;
        if (age >= FLASH) return s.newStage;
        // Ever faster: square of the progress.
        float t = (age - CHANGE) / (float) (FLASH - CHANGE);
        // Progress is squared, so switches bunch toward the apex. Age 30 gives t = 0.2 and flip 1
        // (old stage), age 45 gives flip 6 (new), and age 69 reaches flip 24. Flip 0 is even, so
        // the new stage shows first at age 20.
        int flip = (int) (SWITCHES * t * t);
        return (flip & 1) == 0 ? s.newStage : s.oldStage;
    }

    private static float white(Scene s, float pt) {
        float t = s.time(pt);
        // Examples: t = 10 gives 0.5, and t = 79 again gives 0.5 on the way down.
        if (t < CHANGE) return smooth(t / CHANGE);
        if (t < FLASH) return 1.0F;
        return 1.0F - smooth((t - FLASH) / 18.0F);
    }

    private static Scene mine() {
        for (Scene s : SCENES) {
            if (s.mine) return s;
        }
        return null;
    }

    private static boolean matches(Scene s, class_1297 e) {
        if (e instanceof CompanionEntity c) {
            return s.owner.equals(c.method_6139()) && s.petId.equals(c.getPetId());
        }
        if (e instanceof PetEntity p) {
            return s.owner.equals(p.getOwnerUUID()) && s.petId.equals(p.getPetId());
        }
        return false;
    }

    private static int stageOf(class_1297 e) {
        if (e instanceof CompanionEntity c) return c.getStage();
        if (e instanceof PetEntity p) return p.getStage();
        return 0;
    }

    /** The companion when there is one; otherwise the last matching pet entity. */
    private static class_1297 findPet(Scene s) {
        class_1297 stand = null;
        for (class_1297 e : s.level.method_18112()) {
            if (!e.method_5805() || !matches(s, e)) continue;
            // A companion ends the search at once; otherwise the last live matching pet in
            // iteration order is kept.
            if (e instanceof CompanionEntity) return e;
            stand = e;
        }
        return stand;
    }

    private static void sound(class_243 at, class_3414 event, float vol, float pitch) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, event, class_3419.field_15248, vol, pitch, false);
        }
    }

    private static float smooth(float t) {
        t = class_3532.method_15363(t, 0, 1);
        // Smoothstep 3t² - 2t³ on a clamped t: 0.5 stays 0.5, and 0.25 gives about 0.156.
        return t * t * (3 - 2 * t);
    }
}
