/*
 * Keeps the active egg scene moving on each client tick and draws it in the world. A tick with no
 * world or no player clears both the scene and the hatchling. Otherwise the scene advances and
 * glow and star particles spawn around it. Rendering reads the same active scene, draws the egg
 * and its hatchling in camera space, and flushes them.
 */
package com.evbeno.recraftpets.client.egg;

import com.evbeno.recraftpets.particle.TintedParticleOptions;
import com.evbeno.recraftpets.platform.event.ClientTickEvent;
import com.evbeno.recraftpets.registry.ModParticles;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Tient la {@link EggScene} active à jour et l'affiche en monde.
 */
public final class EggSceneRenderer {

    private EggSceneRenderer() {}

    /** Avance la scène et l'halo chaque tick ; la vide hors-monde. */
    public static void onClientTick(ClientTickEvent.Post event) {
        class_310 mc = class_310.method_1551();
        // Clearing here means a scene does not outlive the world it was started in.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            EggScene.clear();
            EggHatchling.clear();
            return;
        }
        EggScene.tick();
        halo(mc);
    }

    /** Halo tourbillonnant + étincelles d'éclosion autour de l'œuf. */
    private static void halo(class_310 mc) {
        EggScene s = EggScene.active();
        if (s == null || mc.field_1687 == null) return;
        class_243 c = s.pos();
        float glow = s.glow();
        int rgb = tintOf(s);
        // The phase runs through one full circle every 80 ticks, so game time 100 gives 20/80 of a
        // turn, or π/2.
        double t = (mc.field_1687.method_8510() % 80L) / 80.0 * Math.PI * 2.0;
        // Motes spawn only on every third tick. Brighter glow adds more: glow 0.5 gives 1 +
        // round(1.0) = 2 motes.
        int motes = mc.field_1687.method_8510() % 3L == 0L ? 1 + Math.round(glow * 2) : 0;
        double radius = 0.9 - 0.35 * glow; // se resserre en chauffant
        for (int i = 0; i < motes; i++) {
            // Orbit speed grows with glow, and each mote is offset by an equal share of the
            // circle. The loop only runs when motes > 0, so the division is defined.
            double a = t * (1.5 + glow * 3.0) + i * (Math.PI * 2.0 / motes);
            mc.field_1687.method_8406(TintedParticleOptions.of(ModParticles.GLOW.get(), rgb, 0.45f + glow * 0.3f),
                    c.field_1352 + Math.cos(a) * radius, c.field_1351 + 0.55 + Math.sin(t * 2.0) * 0.08,
                    c.field_1350 + Math.sin(a) * radius,
                    0.0, 0.01, 0.0);
        }
        // Étincelles d'éclosion : gerbe brève au moment de l'ouverture.
        if (s.state() == EggScene.State.OPEN && s.progress() < 0.08f) {
            // This burst repeats on every tick while progress stays below 0.08. Each star gets a
            // random horizontal heading and an upward speed of 0.05 plus a random share of 0.35.
            for (int i = 0; i < 24; i++) {
                double a = mc.field_1687.field_9229.method_43058() * Math.PI * 2.0;
                double up = mc.field_1687.field_9229.method_43058();
                mc.field_1687.method_8406(TintedParticleOptions.of(ModParticles.STAR.get(), rgb, 0.9f),
                        c.field_1352, c.field_1351 + 0.6, c.field_1350, Math.cos(a) * 0.25, 0.05 + up * 0.35,
                        Math.sin(a) * 0.25);
            }
        }
    }

    /** Teinte de l'halo = couleur de rareté. */
    private static int tintOf(EggScene s) {
        return switch (s.rarity()) {
            case COMMUN -> 0xE8E8E8;
            case RARE -> 0x7CE0FF;
            case EPIQUE -> 0xD79CFF;
            case LEGENDAIRE -> 0xFFD46B;
            case MYTHIQUE -> 0xFF6B6B;
        };
    }

    /** Affiche l'œuf en monde, orienté selon son yaw. */
    public static void onRenderLevel(WorldRenderContext event) {
        EggScene s = EggScene.active();
        if (s == null) return;
        class_4587 pose = event.matrixStack();
        class_243 cam = event.camera().method_19326();
        class_243 at = s.pos();

        pose.method_22903();
        // The pose is camera-relative, so the egg is placed at its world position minus the camera
        // position.
        pose.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351,
                at.field_1350 - cam.field_1350);
        pose.method_22907(class_7833.field_40716.rotationDegrees(-s.yaw()));

        var buffer = class_310.method_1551().method_22940().method_23000();
        EggProp.draw(s, pose, buffer);
        EggHatchling.draw(s, pose, buffer, event.tickDelta());
        // The buffer is flushed before the pop so it draws with this pose. The push/pop pair keeps
        // the transform from reaching later rendering.
        buffer.method_22993();
        pose.method_22909();
    }
}
