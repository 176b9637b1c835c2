/*
 * Draws a channelled beam from a companion, but only when its client-side channel kind is 6.
 * render grows the beam's length from the channel age and aims the pose stack along the rider's
 * view, or along the pet's body yaw when there is no rider. It then emits two nested translucent
 * tubes, an outer shell and a brighter core, through tube, quad and vertex. The push/pop pair
 * keeps these transforms from leaking into later rendering.
 */
package com.evbeno.recraftpets.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evbeno.recraftpets.entity.CompanionEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Renders the channelled beam ability as a scrolling, full-bright tube in front
 *  of the pet, aimed where the rider looks. */
final class ChannelBeam {
    private ChannelBeam() {}

    private static boolean isBeam(int kind) {
        return kind == 6;
    }

    // Per-kind tint (RGB); kinds past the end use the last entry.
    private static final float[][] COLORS = {
        { 1f, 0.45f, 0.15f },
        { 0.62f, 0.91f, 1f },
        { 1.0f, 0.94f, 0.50f },
        { 0.75f, 1f, 0.85f },
        { 0.80f, 0.65f, 1f },
        { 1f, 0.88f, 0.4f },
        { 1f, 1f, 1f }
    };

    private static final int SIDES = 6;
    private static final float LENGTH = 22f;
    private static final float SPEED = 1.6f;    // blocks per tick the beam grows
    private static final float CORE = 0.055f;
    private static final float SHELL = 0.17f;

    static void render(CompanionEntity pet, PoseStack poseStack, MultiBufferSource buffer, float partialTick) {
        int kind = pet.channelKindClient();
        // Any other kind, or no channel, draws nothing.
        if (kind < 0 || !isBeam(kind)) return;

        float age = pet.channelAgeClient() + partialTick;
        // For example, at age 5 ticks the length is min(22, 5 × 1.6) = 8 blocks, and it caps at 22
        // from age 13.75 onward.
        float len = Math.min(LENGTH, age * SPEED);   // grows with channel age up to LENGTH
        // A beam shorter than 0.2 blocks, under 0.125 ticks of age, is skipped rather than drawn
        // as a sliver.
        if (len < 0.2f) return;

        LivingEntity rider = pet.getControllingPassenger();
        // With no controlling passenger the beam follows the body yaw and stays level at pitch 0.
        float yaw = rider != null ? rider.getViewYRot(partialTick) : pet.yBodyRot;
        float pitch = rider != null ? rider.getViewXRot(partialTick) : 0f;

        float[] c = kind == 6
                ? ChromaTint.rgbFloats(partialTick) : COLORS[Math.min(kind, COLORS.length - 1)];

        poseStack.pushPose();
        // Raising by 82% of the hitbox height happens before the rotations, so it is straight up
        // in entity space.
        poseStack.translate(0, pet.getBbHeight() * 0.82, 0);
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // The tube is drawn along +Y; rotate so +Y aims where the rider looks.
        poseStack.mulPose(Axis.XP.rotationDegrees(90f + pitch));
        // After the rotations, +Y is the aim direction, so this pushes the beam's start 0.55
        // hitbox widths out in front.
        poseStack.translate(0, pet.getBbWidth() * 0.55, 0);

        // The V offset drops by 0.06 per tick so the texture flows along the beam; the core
        // scrolls 1.7 times as fast so the two layers drift apart.
        float scroll = -(pet.level().getGameTime() + partialTick) * 0.06f;
        VertexConsumer vc = buffer.getBuffer(RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, true));
        PoseStack.Pose pose = poseStack.last();

        tube(vc, pose, SHELL, len, scroll, c[0], c[1], c[2], 0.38f);                                   // outer shell
        // The core is pulled 65% toward white, so a channel value of 0.62 becomes 0.62 + 0.65 ×
        // 0.38 ≈ 0.867, and it is far more opaque than the shell.
        tube(vc, pose, CORE, len, scroll * 1.7f,
                Mth.lerp(0.65f, c[0], 1f), Mth.lerp(0.65f, c[1], 1f), Mth.lerp(0.65f, c[2], 1f), 0.95f) ;

        poseStack.popPose();
    }

    /** A hexagonal tube of SIDES quads around the Y axis, extruded along +Y. */
    private static void tube(VertexConsumer vc, PoseStack.Pose pose, float radius, float len,
            float scroll, float r, float g, float b, float a) {
        for (int i = 0; i < SIDES; i++) {
            // With SIDES = 6, each panel spans 60 degrees.
            double a0 = i * (2 * Math.PI / SIDES);
            double a1 = (i + 1) * (2 * Math.PI / SIDES);
            float x0 = (float) (Math.cos(a0) * radius), z0 = (float) (Math.sin(a0) * radius);
            float x1 = (float) (Math.cos(a1) * radius), z1 = (float) (Math.sin(a1) * radius);
            float u0 = (float) i / SIDES, u1 = (float) (i + 1) / SIDES;
            // U wraps once around the tube, and V spans half the length, so the texture repeats
            // every 2 blocks.
            float v0 = scroll, v1 = scroll + len * 0.5f;
            quad(vc, pose, x0, z0, x1, z1, len, u0, u1, v0, v1, r, g, b, a);
            // Swapping the edge order reverses the winding, so each panel faces both ways.
            quad(vc, pose, x1, z1, x0, z0, len, u0, u1, v0, v1, r, g, b, a); // back-face so it's never culled
        }
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose,
            float x0, float z0, float x1, float z1, float len,
            float u0, float u1, float v0, float v1, float r, float g, float b, float a) {
        // The corners go base, tip, tip, base, with v0 at the base.
        vertex(vc, pose, x0, 0, z0, u0, v0, r, g, b, a);
        vertex(vc, pose, x0, len, z0, u0, v1, r, g, b, a);
        vertex(vc, pose, x1, len, z1, u1, v1, r, g, b, a);
        vertex(vc, pose, x1, 0, z1, u1, v0, r, g, b, a);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
            float x, float y, float z, float u, float v, float r, float g, float b, float a) {
        // Full-bright light ignores world lighting, and every face shares the pose-space normal
        // (0, 1, 0).
        vc.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
         .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0f, 1f, 0f);
    }
}
