package com.evbeno.recraftpets.client.fx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix4f;

/**
 * Client-side marks: one small animated heart token floating over each tagged entity,
 * keyed by entity id.
 *
 * <p>Each mark is drawn twice from the same texture: a larger, translucent backing heart
 * and the gold heart in front of it.
 */
public final class MonarchMarks {
    private MonarchMarks() {
    }

    private static final class_2960 TEX =
            new class_2960("recraftpets", "textures/particle/fxmonarch_heart.png");
    private static final int FRAMES = 14;
    /** Frame held once the rise-in animation has finished. */
    private static final int PEAK = 6;
    private static final int GOLD = 16765802;
    private static final int GLOW = 16757575;

    private static final class Mark {
        /** World tick when the mark appeared. */
        long born;
        /** Tick after which it fades. */
        long until;
        boolean thrall;
        /** 1-5; scales the mark's size. */
        int stacks;
    }

    private static final Map<Integer, Mark> MARKS = new ConcurrentHashMap<>();

    /**
     * Sync update: {@code dir} carries the entity id (x), remaining ticks (y) and stack
     * count (z, above 5.5 meaning thrall). Ticks <= 0 ends the mark; otherwise it is
     * created or refreshed.
     */
    static void update(class_243 at, class_243 dir, int rgb, float s) {
        if (dir == null || class_310.method_1551().field_1687 == null) return;
        long now = class_310.method_1551().field_1687.method_8510();
        int id = (int) Math.round(dir.field_1352);
        int ticks = (int) Math.round(dir.field_1351);
        Mark m = MARKS.get(id);
        if (ticks <= 0) {
            // This can only move the expiry earlier, so a late end never extends a mark.
            if (m != null) m.until = Math.min(m.until, now); // next frame fades it cleanly
            return;
        }
        // A mark that is still live, or ended less than PEAK ticks ago, keeps its birth tick so
        // refreshes don't replay the rise-in. Otherwise it restarts from scratch.
        if (m == null || m.until + PEAK < now) {
            m = new Mark();
            m.born = now;
            MARKS.put(id, m);
        }
        // The expiry only ever extends, with 4 spare ticks. For example, now 100 and 20 ticks
        // gives 124, and a later shorter update never pulls it back.
        m.until = Math.max(m.until, now + ticks + 4L);
        m.thrall = dir.field_1350 > 5.5;
        // Stacks are clamped to 1..5 and thrall forces 5. For example, z 2.6 gives 3 and z 0.2
        // gives 1.
        m.stacks = m.thrall ? 5 : Math.max(1, Math.min(5, (int) Math.round(dir.field_1350)));
    }

    public static void render(WorldRenderContext ctx) {
        if (MARKS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        // Without a world, no entity can be resolved, so every mark is dropped.
        if (mc.field_1687 == null) { MARKS.clear(); return; }

        float pt = ctx.tickDelta();
        double time = mc.field_1687.method_8510() + pt;
        class_243 cam = ctx.camera().method_19326();
        class_4587 ms = ctx.matrixStack();
        var buffers = mc.method_22940().method_23000();
        var vc = buffers.getBuffer(class_1921.method_23580(TEX));
        boolean drew = false;

        var it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Mark m = en.getValue();
            class_1297 e = mc.field_1687.method_8469(en.getKey());
            double fade = time - m.until;
            // Alpha reaches zero at fade 8, so the mark is dropped there or as soon as its entity
            // is gone.
            if (e == null || e.method_31481() || fade > 8) { it.remove(); continue; }

            // Frame pick: rise-in on arrival (frames 1..PEAK, paced by age), plateau,
            // then the later frames while fading out.
            double age = time - m.born;
            int frame;
            float alpha = 1.0f;
            if (fade > 0) {
                // Fading steps past PEAK at one frame per tick, capped at 12. At fade 3.5 this
                // gives frame 9 and alpha 0.5625.
                frame = Math.min(12, PEAK + (int) fade);
                alpha = (float) Math.max(0.0, 1.0 - fade / 8.0);
            } else if (age < PEAK) {
                // Frame 0 is never shown, so the first tick of age still uses frame 1.
                frame = Math.max(1, (int) age);
            } else {
                frame = PEAK;
            }

            // Interpolating previous and current positions by the partial tick keeps the mark from
            // stuttering between ticks.
            double x = e.field_6038 + (e.method_23317() - e.field_6038) * pt;
            double y = e.field_5971 + (e.method_23318() - e.field_5971) * pt;
            double z = e.field_5989 + (e.method_23321() - e.field_5989) * pt;
            // Offsetting by entity id keeps nearby marks from bobbing in step.
            float bob = (float) Math.sin(time * 0.12 + en.getKey()) * 0.06f;
            float pulse = 1.0f + (m.thrall ? 0.10f : 0.04f) * (float) Math.sin(time * (m.thrall ? 0.35 : 0.18));
            // Without thrall, 5 stacks give 0.55 before pulse; thrall is fixed at 0.62.
            float size = (m.thrall ? 0.62f : 0.40f + 0.03f * m.stacks) * pulse;

            ms.method_22903();
            ms.method_22904(x - cam.field_1352,
                    y + e.method_17682() + 0.45 + bob - cam.field_1351,
                    z - cam.field_1350);
            // Billboard toward the camera.
            ms.method_22907(ctx.camera().method_23767());

            var mat = ms.method_23760().method_23761();
            // Larger translucent backing heart, gold heart in front.
            quad(vc, ms, mat, size * 1.7f, frame, GLOW, alpha * (m.thrall ? 0.45f : 0.28f), 0f);
            quad(vc, ms, mat, size, frame, GOLD, alpha, 0f);
            ms.method_22909();
            drew = true;
        }
        // The buffer is flushed only when something was drawn.
        if (drew) buffers.method_22994(class_1921.method_23580(TEX));
    }

    private static void quad(class_4588 vc, class_4587 ms,
            Matrix4f mat, float half, int frame, int rgb, float alpha, float back) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int a = Math.max(0, Math.min(255, (int) (alpha * 255)));
        // The texture is a vertical strip of FRAMES rows. Frame 6 samples v from 6/14 to 7/14.
        float v0 = frame / (float) FRAMES, v1 = (frame + 1) / (float) FRAMES;
        float[][] uv = {{-half, -half, 0, v1}, {half, -half, 1, v1}, {half, half, 1, v0}, {-half, half, 0, v0}};
        for (float[] c : uv) {
            vc.method_22918(mat, c[0], c[1], back).method_1336(r, g, b, a).method_22913(c[2], c[3])
                    .method_22922(class_4608.field_21444).method_22916(0xF000F0)
                    .method_23763(ms.method_23760().method_23762(), 0, 0, 1).method_1344();
        }
    }

    public static void clear() {
        MARKS.clear();
    }

}
