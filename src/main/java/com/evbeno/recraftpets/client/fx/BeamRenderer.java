/*
 * Draws companion channel beams, flying prism orb trails and short-lived flashes in world space,
 * and spawns matching particles from tick. Both passes resolve a pet's beam through shot, which
 * picks a target or look direction, raycasts blocks, limits the length by channel age and builds a
 * perpendicular basis. The render pass turns that into layered camera-facing strips, sigil discs
 * and billboards, while tick scatters per-kind particles along it. tick also records each flying
 * orb's recent positions in TRAILS, which render reads back to draw the trail. flash queues
 * entries in FLASHES, which render draws and expires, and render types touched during a frame are
 * gathered in a set and flushed once at the end.
 */
package com.evbeno.recraftpets.client.fx;

import com.evbeno.recraftpets.client.particle.SpecParticle;
import com.evbeno.recraftpets.entity.CompanionEntity;
import com.evbeno.recraftpets.entity.SummonEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side rendering of a companion's channel beam, the trail of flying prism orbs and transient
 * flashes, plus the particles spawned along live beams. Each beam kind is described by a {@link Style}.
 */
public final class BeamRenderer {
    private BeamRenderer() {}

    /**
     * Builds an identifier in the recraftpets namespace for textures/beam/<n>.png; every texture
     * constant below goes through it.
     */
    private static class_2960 tex(String n) { return new class_2960("recraftpets", "textures/beam/" + n + ".png"); }

    static final class_2960 CORE         = tex("beam_core");
    static final class_2960 GLOW         = tex("beam_glow");
    static final class_2960 FLOW         = tex("beam_flow");
    static final class_2960 FROST        = tex("beam_frost");
    static final class_2960 SOUL         = tex("beam_soul");
    static final class_2960 GAZE         = tex("beam_gaze");
    static final class_2960 FLARE_STAR   = tex("flare_star");
    static final class_2960 FLARE_IMPACT = tex("flare_impact");
    static final class_2960 SIGIL_GORGON = tex("sigil_gorgon");
    static final class_2960 SIGIL_FROST  = tex("sigil_frost");
    static final class_2960 SIGIL_SOUL   = tex("sigil_soul");
    static final class_2960 SIGIL_PRISM  = tex("sigil_prism");

    /**
     * Number of animation frames stacked vertically in each flare and sigil texture; disc maps
     * frame f to v from f/16 to (f+1)/16.
     */
    private static final int   FRAMES   = 16;
    /**
     * Growth speed in blocks per tick of channel age: after 2.5 ticks a beam reaches at most 8
     * blocks.
     */
    private static final float GROW     = 3.2F;
    /**
     * Target spacing in blocks between path samples; MAX_SEG caps the count, so a 40-block beam
     * (40/0.35 ≈ 115 segments) is drawn with 90.
     */
    private static final float STEP     = 0.35F;
    private static final int   MAX_SEG  = 90;

    /** Everything that differs between beam kinds, in one place. */
    static final class Style {
        /**
         * Defaults give a white beam with the flow body, the prism sigil, no strands and no waver;
         * the static block overrides them per kind.
         */
        class_2960 body = FLOW, sigil = SIGIL_PRISM;
        int glow = 0xFFFFFF, mid = 0xFFFFFF, core = 0xFFFFFF, strand = 0xFFFFFF;
        /**
         * width is the base half-width before the open and pulse factors, glowWidth scales it for
         * the outer glow, tile is blocks per texture repeat, and waver is the sideways sway
         * amplitude used by along.
         */
        float width = 0.30F, glowWidth = 2.6F, tile = 1.6F, waver = 0F;
        int strands = 0;
        /**
         * strandR is the orbit radius of each strand around the path, strandW its half-width
         * before a 2.2 factor, twist the radians turned per block and spin the radians turned per
         * tick.
         */
        float strandR = 0.30F, strandW = 0.06F, twist = 0.8F, spin = 0.20F;
        float sigilSize = 1.6F, flareSize = 1.4F, impactSize = 1.6F;
        /**
         * range is the reach used when the pet has no usable target; rainbow replaces every
         * constant tint with the hue sweep.
         */
        boolean rainbow; float range = 16F;

        /** Per-column tint — constant for normal beams, hue-swept for the prismatic one. */
        int glowAt (float d, float t) { return rainbow ? hue(d * 0.05F - t * 0.025F, 0.85F) : glow; }
        /**
         * The hue moves 0.05 per block and -0.025 per tick, so one colour cycle spans 20 blocks
         * and the pattern drifts outward over time; mid is shifted 0.08 round the wheel and less
         * saturated.
         */
        int midAt  (float d, float t) { return rainbow ? hue(d * 0.05F - t * 0.025F + 0.08F, 0.55F) : mid; }
        /**
         * Strands are spread evenly round the colour wheel: with 3 strands, strand k is offset by
         * k/3; Math.max guards the divide when strands is 0.
         */
        int strandAt(int k, float d, float t) {
            return rainbow ? hue(d * 0.05F - t * 0.025F + k / (float) Math.max(1, strands), 0.7F) : strand;
        }
    }

    /**
     * Indexed by channel kind; only slots 1, 3, 4 and 6 are filled, so every other kind has no
     * style and no beam.
     */
    private static final Style[]                                STYLES = new Style[7];
    /**
     * Recent centre positions of each flying prism orb, keyed by entity id, newest first; written
     * by tickOrbs and read by drawOrb.
     */
    private static final Map<Integer, ArrayDeque<class_243>>   TRAILS = new HashMap<>();
    /**
     * Maximum number of positions kept per orb trail.
     */
    private static final int                                   TRAIL  = 14;

    /** Per-style tuning, indexed by channel kind. */
    static {
        // 6: prismatic, rainbow-swept.
        Style chroma = new Style(); chroma.rainbow = true;
        // Tint fields stay at their white defaults here because rainbow makes every tint lookup
        // use the hue sweep instead.
        chroma.body = FLOW; chroma.sigil = SIGIL_PRISM;
        chroma.width = 0.30F; chroma.strands = 3; chroma.strandR = 0.34F; chroma.strandW = 0.07F;
        chroma.twist = 0.9F; chroma.spin = 0.25F; chroma.sigilSize = 1.7F; chroma.range = 22F;
        STYLES[6] = chroma;
        // 1: frost.
        Style frost = new Style();
        frost.body = FROST; frost.sigil = SIGIL_FROST;
        frost.glow = 0x4FA8FF; frost.mid = 0xCDF3FF; frost.core = 0xF2FDFF; frost.strand = 0x9FE2FF;
        frost.width = 0.42F; frost.glowWidth = 2.3F; frost.tile = 2.0F;
        frost.strands = 2; frost.strandR = 0.55F; frost.strandW = 0.05F; frost.twist = 0.45F; frost.spin = 0.10F;
        frost.sigilSize = 2.3F; frost.flareSize = 1.6F; frost.impactSize = 2.4F; frost.range = 15F;
        STYLES[1] = frost;
        // 3: soul, with a wavering path.
        Style soul = new Style();
        soul.body = SOUL; soul.sigil = SIGIL_SOUL;
        soul.glow = 0x2FC8E8; soul.mid = 0x9FFFF0; soul.core = 0xEFFFFF; soul.strand = 0x7FA8FF;
        // A waver of 0.22 makes along sway the soul path visibly; gaze's 0.06 below is only a
        // slight wobble, and other kinds stay straight.
        soul.width = 0.36F; soul.glowWidth = 2.5F; soul.tile = 1.8F; soul.waver = 0.22F;
        soul.strands = 2; soul.strandR = 0.4F; soul.strandW = 0.07F; soul.twist = 0.7F; soul.spin = 0.32F;
        soul.sigilSize = 2.0F; soul.flareSize = 1.5F; soul.impactSize = 2.0F; soul.range = 16F;
        STYLES[3] = soul;
        // 4: gaze, nearly straight.
        Style gaze = new Style();
        gaze.body = GAZE; gaze.sigil = SIGIL_GORGON;
        gaze.glow = 0x2FB89A; gaze.mid = 0xBEFFD6; gaze.core = 0xEFFFF8; gaze.strand = 0x8FE0A0;
        gaze.width = 0.40F; gaze.glowWidth = 2.4F; gaze.tile = 2.2F; gaze.waver = 0.06F;
        gaze.strands = 2; gaze.strandR = 0.5F; gaze.strandW = 0.08F; gaze.twist = 0.9F; gaze.spin = 0.16F;
        gaze.sigilSize = 2.4F; gaze.flareSize = 1.5F; gaze.impactSize = 2.2F; gaze.range = 14F;
        STYLES[4] = gaze;
    }

    /**
     * Returns null for kinds outside 0..6 as well as for unfilled slots, which shot and isBeam
     * both treat as no beam.
     */
    static Style style(int kind) { return kind >= 0 && kind < STYLES.length ? STYLES[kind] : null; }
    public static boolean isBeam(int kind) { return style(kind) != null; }
    /**
     * Subtracting the floor wraps any hue into [0,1): 1.3 becomes 0.3 and -0.2 becomes 0.8, so the
     * sweeps may run past either end; the third argument, brightness, is fixed at 1.
     */
    static int hue(float h, float sat) { return class_3532.method_15369(h - class_3532.method_15375(h), sat, 1F); }

    /** Per-frame beam geometry, shared by rendering and particle spawning. */
    static final class Shot {
        /**
         * from is the origin, dir a unit direction and to the drawn tip; p1 and p2 are unit
         * vectors perpendicular to dir and to each other, used to offset the waver, strands and
         * sigils.
         */
        class_243 from, dir, to, p1, p2;
        /**
         * len is the drawn length after clipping and growth, age the channel age plus the partial
         * tick, and landed whether the tip has reached a block hit.
         */
        float len, age; boolean landed; Style st;
    }

    /**
     * Pending flashes, added by flash and removed by drawFlashes once expired.
     */
    private static final List<Flash> FLASHES = new ArrayList<>();

    /** Resolve a pet's channel beam into geometry, or null when it shouldn't be drawn yet. */
    static Shot shot(CompanionEntity pet, float pt) {
        // Steps: pick the direction and reach, raycast blocks half a block past the reach, clip to
        // any hit, then limit the length by growth. Example: a target 12 blocks away with a block
        // hit at 10 and age 2 gives grown 6.4, so len is 6.4 and landed is false; at age 4, grown
        // is 12.8, len is 10 and landed stays true.
        Style st = style(pet.channelKindClient());
        if (st == null) return null;
        class_1309 rider = pet.method_5642();
        if (rider == null) return null;
        Shot s = new Shot(); s.st = st;
        s.age  = pet.channelAgeClient() + pt;
        s.from = pet.beamOriginClient();
        class_243 target = pet.channelEndClient(pt);
        final float reach;
        // A target closer than 0.2 blocks (squared distance 0.04) is ignored; the rider's look
        // vector and the style's range are used instead.
        if (target != null && target.method_1025(s.from) > 0.04) {
            class_243 d = target.method_1020(s.from);
            reach = (float) d.method_1033();
            // Dividing by the length normalises the offset; reach exceeds 0.2 on this branch, so
            // the division is finite.
            s.dir = d.method_1021(1.0 / reach);
        } else {
            s.dir = rider.method_5828(pt).method_1029();
            reach = st.range;
        }
        // The trace runs 0.5 blocks past the reach, but the hit distance is clamped back to reach
        // below.
        class_243 end = s.from.method_1019(s.dir.method_1021(reach + 0.5F));
        class_239 hr  = pet.method_37908().method_17742(new class_3959(s.from, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, pet));
        // Any result type other than field_1333 counts as a block hit.
        boolean hit = hr.method_17783() != class_239.class_240.field_1333;
        float clip  = hit ? Math.min(reach, (float) s.from.method_1022(hr.method_17784())) : reach;
        s.landed = hit;
        // The beam grows out over time and only counts as landed once it reaches the hit point.
        float grown = s.age * GROW;
        if (grown < clip) s.landed = false;
        s.len = Math.min(clip, grown);
        // Too short to draw, either at the very start of growth (age below about 0.05 ticks) or
        // with a block within 0.15 of the origin; render and tick then both skip the pet.
        if (s.len < 0.15F) return null;
        s.to = s.from.method_1019(s.dir.method_1021(s.len));

        // Crossing with the world up axis degenerates when dir is nearly vertical, so the x axis
        // is used once the absolute y of dir exceeds 0.95.
        class_243 up = Math.abs(s.dir.field_1351) > 0.95 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        s.p1 = s.dir.method_1036(up).method_1029();
        // p2 is the cross product of p1 and dir, perpendicular to both, giving an orthonormal pair
        // around the beam.
        s.p2 = s.p1.method_1036(s.dir).method_1029();
        return s;
    }

    /**
     * Point at distance d along the beam, swayed sideways when the style has waver. The envelope
     * ramps from 0 at the origin to full at 2.5 blocks, so the beam leaves the muzzle straight;
     * the p2 offset is 0.7 of the p1 one and uses different frequencies, so the path wanders in a
     * loop rather than a flat wave.
     */
    private static class_243 along(Shot s, float d, float t) {
        class_243 c = s.from.method_1019(s.dir.method_1021(d));
        if (s.st.waver <= 0F) return c;
        float env = class_3532.method_15363(d / 2.5F, 0F, 1F);
        float a = s.st.waver * env;
        return c.method_1019(s.p1.method_1021(class_3532.method_15374(d * 1.1F - t * 0.45F) * a))
                .method_1019(s.p2.method_1021(class_3532.method_15362(d * 0.8F - t * 0.33F) * a * 0.7F));
    }

    // ==================================================================== render

    public static void render(WorldRenderContext ctx) {
        // Draws for the current frame: each companion with a resolvable shot gets its beam, each
        // flying prism orb its trail and flares, then queued flashes are drawn.
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return;
        float pt = ctx.tickDelta();
        class_4184 cam = ctx.camera();
        // Vertices are written relative to this eye position (see put), so geometry is placed
        // around the camera.
        class_243 eye = cam.method_19326();
        class_4587 ps = ctx.matrixStack();
        class_4597.class_4598 buf = mc.method_22940().method_23000();
        // Insertion-ordered, so the layers are flushed below in the order first used, each once.
        Set<class_1921> used = new LinkedHashSet<>();
        // Animation clock in ticks with the partial tick added, shared by every scroll, spin and
        // pulse.
        float t = level.method_8510() + pt;
        Matrix4f m = ps.method_23760().method_23761();

        for (class_1297 e : level.method_18112()) {
            if (e instanceof CompanionEntity pet) {
                // Companions with no style, no rider or a too-short beam give null and draw
                // nothing.
                Shot s = shot(pet, pt);
                if (s != null) draw(s, t, m, eye, cam, buf, used);
            } else if (e instanceof SummonEntity orb && isFlyingOrb(orb)) {
                drawOrb(orb, pt, t, m, eye, cam, buf, used);
            }
        }
        drawFlashes(pt, t, m, eye, cam, buf, used);
        // Each render type used this frame is drawn once here, after every beam, orb and flash has
        // added its vertices.
        for (class_1921 rt : used) buf.method_22994(rt);
    }

    /**
     * Gets the layer BeamRenderTypes.additive returns for the texture, records it for the final
     * flush in render, and returns its vertex consumer.
     */
    private static class_4588 vc(class_4597 buf, Set<class_1921> used, class_2960 tex) {
        class_1921 rt = BeamRenderTypes.additive(tex);
        used.add(rt);
        return buf.getBuffer(rt);
    }

    private static void draw(Shot s, float t, Matrix4f m, class_243 eye, class_4184 cam, class_4597 buf, Set<class_1921> used) {
        Style st = s.st;
        // open widens new beams: 1.7 at age 0, 1.35 at age 3 and 1 from age 6 on; pulse then
        // swings between 0.84 and 1.0.
        float open  = 1F + 0.7F * Math.max(0F, 1F - s.age / 6F);
        float pulse = 0.92F + 0.08F * class_3532.method_15374(t * 0.9F);
        float w     = st.width * open * pulse;
        // Segment count comes from STEP, clamped to 2..MAX_SEG: len 8 gives ceil(22.9) = 23
        // segments and 24 sample points.
        int   n     = Math.min(MAX_SEG, Math.max(2, class_3532.method_15386(s.len / STEP)));
        class_243[] pts  = new class_243[n + 1];
        float[]     dist = new float[n + 1];
        // dist holds straight distances along the axis, used for taper, fade, tint and texture v,
        // while pts follow the swayed path.
        for (int i = 0; i <= n; i++) { dist[i] = s.len * i / n; pts[i] = along(s, dist[i], t); }

        // Outer glow
        ribbon(vc(buf, used, GLOW), m, eye, s, pts, dist, w * st.glowWidth, st.tile * 2.5F,
                -t * 0.020F, 0.55F, d -> st.glowAt(d, t));
        // Body
        ribbon(vc(buf, used, st.body), m, eye, s, pts, dist, w * 1.45F, st.tile,
                -t * 0.090F, 0.95F, d -> st.midAt(d, t));
        // Energy flow
        ribbon(vc(buf, used, FLOW), m, eye, s, pts, dist, w * 1.05F, st.tile * 0.8F,
                -t * 0.170F, 0.60F, d -> st.midAt(d + 6F, t));
        // White-hot core
        ribbon(vc(buf, used, CORE), m, eye, s, pts, dist, w * 0.62F, st.tile * 1.3F,
                -t * 0.120F, 1F, d -> st.core);
        // Strands spiralling around the beam
        for (int k = 0; k < st.strands; k++) {
            class_243[] sp = new class_243[n + 1];
            for (int i = 0; i <= n; i++) {
                float d = dist[i];
                // Each strand's angle advances twist radians per block and turns with time;
                // k·2π/strands spaces the strands evenly, 120 degrees apart for three.
                float th = d * st.twist - t * st.spin + k * 6.2831855F / st.strands;
                // The radius grows from 20% at the origin to full at 1.2 blocks, and the opening
                // factor enlarges it further on new beams.
                float r  = st.strandR * class_3532.method_15363(d / 1.2F, 0.2F, 1F) * open;
                sp[i] = pts[i].method_1019(s.p1.method_1021(class_3532.method_15362(th) * r))
                        .method_1019(s.p2.method_1021(class_3532.method_15374(th) * r));
            }
            // The lambda needs an effectively final copy of the loop index.
            final int kk = k;
            ribbon(vc(buf, used, CORE), m, eye, s, sp, dist, st.strandW * 2.2F * open, st.tile * 0.9F,
                    -t * 0.200F, 0.9F, d -> st.strandAt(kk, d, t));
        }

        // Sigils
        int frame = (int) (t * 0.75F) % FRAMES;
        // frame advances one sprite row every 4/3 ticks and wraps at FRAMES; sigil size ramps from
        // 0 to full over the first 5 ticks and then breathes between 90% and 100%.
        float sig = st.sigilSize * Math.min(1F, s.age / 5F) * (0.95F + 0.05F * class_3532.method_15374(t * 0.5F));
        // Both sigils lie in the plane of p1 and p2, flat across the beam just ahead of the
        // origin.
        class_243 sigAt = s.from.method_1019(s.dir.method_1021(0.25));
        float rot = t * 0.040F;
        disc(vc(buf, used, st.sigil), m, eye, sigAt, s.p1, s.p2, sig, rot, frame, st.glowAt(0, t), 0.9F);
        // The second sigil sits 0.6 further along at 62% size, spins the other way 1.6 times
        // faster and shows the frame half a sheet later.
        disc(vc(buf, used, st.sigil), m, eye, sigAt.method_1019(s.dir.method_1021(0.6F)),
                s.p1, s.p2, sig * 0.62F, -rot * 1.6F, (frame + 8) % FRAMES, st.midAt(2, t), 0.6F);

        // Muzzle
        billboard(vc(buf, used, FLARE_STAR), m, eye, cam, s.from, st.flareSize * open, t * 0.020F,
                frame, st.core, 0.95F);
        // A wider, fainter second muzzle flare in the glow tint counter-rotates behind the first;
        // its size ignores open.
        billboard(vc(buf, used, FLARE_STAR), m, eye, cam, s.from, st.flareSize * 2.2F, -t * 0.013F,
                (frame + 5) % FRAMES, st.glowAt(0, t), 0.35F);

        // Impact
        float imp = s.landed ? st.impactSize : st.impactSize * 0.45F;
        // The impact flares sit at the last path point, which includes waver; a beam still growing
        // gets them at 45% size with a dimmer star.
        class_243 tip = pts[n];
        billboard(vc(buf, used, FLARE_IMPACT), m, eye, cam, tip, imp * pulse, t * 0.050F,
                frame, st.glowAt(s.len, t), 0.95F);
        billboard(vc(buf, used, FLARE_STAR), m, eye, cam, tip, imp * 0.8F, -t * 0.030F,
                (frame + 3) % FRAMES, st.core, s.landed ? 0.9F : 0.5F);
    }

    /**
     * Maps a distance along the path to a packed 0xRRGGBB colour.
     */
    interface Tint { int at(float dist); }

    /** Extrude a tapered ribbon along the path, flat toward the camera. */
    private static void ribbon(class_4588 vc, Matrix4f m, class_243 eye, Shot s, class_243[] pts,
            float[] dist, float half, float tile, float scroll, float alpha, Tint tint) {
        // Half-width tapers from 30% at the origin to full at 0.7 blocks. Until the beam lands,
        // alpha fades over the last 1.2 blocks: with len 6, a point at 5.4 gets half the layer
        // alpha and the tip gets 0.
        int n = pts.length - 1;
        float[] h = new float[n + 1], a = new float[n + 1];
        for (int i = 0; i <= n; i++) {
            float d = dist[i];
            h[i] = half * (0.30F + 0.70F * class_3532.method_15363(d / 0.7F, 0F, 1F));
            a[i] = alpha * (s.landed ? 1F : class_3532.method_15363((s.len - d) / 1.2F, 0F, 1F));
        }
        // p1 serves as the side direction wherever the view runs along the path.
        strip(vc, m, eye, pts, dist, h, a, tile, scroll, tint, s.p1);
    }

    /** Camera-facing quad strip with per-point half width and alpha; shared with the orb trail. */
    static void strip(class_4588 vc, Matrix4f m, class_243 eye, class_243[] pts, float[] dist,
            float[] h, float[] a, float tile, float scroll, Tint tint, class_243 fallbackSide) {
        // Each side vector is the tangent crossed with the view offset, normalised and scaled by
        // the half-width, so the strip faces the camera; end points use one-sided tangents through
        // Math.min and Math.max. When that cross product is shorter than 1e-6, fallbackSide is
        // scaled instead. v is distance over tile plus scroll, so tile blocks map to one texture
        // repeat and a changing scroll slides it.
        int n = pts.length - 1;
        class_243[] side = new class_243[n + 1];
        for (int i = 0; i <= n; i++) {
            class_243 tan = pts[Math.min(n, i + 1)].method_1020(pts[Math.max(0, i - 1)]);
            class_243 sd  = tan.method_1036(pts[i].method_1020(eye));
            double l = sd.method_1033();
            side[i] = (l < 1e-6 ? fallbackSide : sd.method_1021(1.0 / l)).method_1021(h[i]);
        }
        for (int i = 0; i < n; i++) {
            float v0 = dist[i] / tile + scroll, v1 = dist[i + 1] / tile + scroll;
            int c0 = tint.at(dist[i]), c1 = tint.at(dist[i + 1]);
            // Each segment is one quad: the minus side at u 0 and the plus side at u 1 for point
            // i, then the same sides in reverse order for point i+1.
            put(vc, m, eye, pts[i].method_1020(side[i]), c0, a[i], 0F, v0);
            put(vc, m, eye, pts[i].method_1019(side[i]), c0, a[i], 1F, v0);
            put(vc, m, eye, pts[i + 1].method_1019(side[i + 1]), c1, a[i + 1], 1F, v1);
            put(vc, m, eye, pts[i + 1].method_1020(side[i + 1]), c1, a[i + 1], 0F, v1);
        }
    }

    /**
     * Builds a screen-aligned basis from the camera's two plane vectors, the first negated, and
     * draws a disc in it, so the sprite faces the viewer whatever the beam direction.
     */
    static void billboard(class_4588 vc, Matrix4f m, class_243 eye, class_4184 cam, class_243 at,
            float size, float rot, int frame, int rgb, float alpha) {
        Vector3f l = cam.method_35689(); Vector3f u = cam.method_19336();
        class_243 right = new class_243(-l.x(), -l.y(), -l.z());
        class_243 up    = new class_243(u.x(), u.y(), u.z());
        disc(vc, m, eye, at, right, up, size, rot, frame, rgb, alpha);
    }

    /**
     * Quad of side size centred on at in the plane of a and b, rotated by rot radians through the
     * rotated half-axes x and y. It shows one FRAMES row of the texture: frame 3 covers v 0.1875
     * to 0.25.
     */
    static void disc(class_4588 vc, Matrix4f m, class_243 eye, class_243 at, class_243 a, class_243 b,
            float size, float rot, int frame, int rgb, float alpha) {
        float h = size * 0.5F;
        float c = class_3532.method_15362(rot) * h, sn = class_3532.method_15374(rot) * h;
        class_243 x = a.method_1021(c).method_1019(b.method_1021(sn));
        class_243 y = a.method_1021(-sn).method_1019(b.method_1021(c));
        float v0 = frame / (float) FRAMES, v1 = (frame + 1) / (float) FRAMES;
        put(vc, m, eye, at.method_1020(x).method_1020(y), rgb, alpha, 0F, v1);
        put(vc, m, eye, at.method_1019(x).method_1020(y), rgb, alpha, 1F, v1);
        put(vc, m, eye, at.method_1019(x).method_1019(y), rgb, alpha, 1F, v0);
        put(vc, m, eye, at.method_1020(x).method_1019(y), rgb, alpha, 0F, v0);
    }

    /**
     * Writes one vertex: position relative to the eye through the pose matrix, colour unpacked
     * from 0xRRGGBB with alpha clamped to 0..1, texture u and v, a fixed light value, and then
     * ends the vertex.
     */
    private static void put(class_4588 vc, Matrix4f m, class_243 eye, class_243 p, int rgb, float a, float u, float v) {
        vc.method_22918(m, (float) (p.field_1352 - eye.field_1352),
                (float) (p.field_1351 - eye.field_1351), (float) (p.field_1350 - eye.field_1350))
          .method_22915(((rgb >> 16) & 0xFF) / 255F, ((rgb >> 8) & 0xFF) / 255F, (rgb & 0xFF) / 255F,
                  class_3532.method_15363(a, 0F, 1F))
          .method_22913(u, v).method_22916(15728880).method_1344();
    }

    /** A prism orb in its flying state (state 1); these get a rainbow trail and flares. */
    static boolean isFlyingOrb(SummonEntity e) {
        // Both tickOrbs and render use this test, so once an orb leaves state 1 render stops
        // drawing it and the next tickOrbs drops its trail.
        return "prism_orb".equals(e.getModelName()) && e.getState() == 1;
    }

    private static void drawOrb(SummonEntity orb, float pt, float t, Matrix4f m, class_243 eye,
            class_4184 cam, class_4597 buf, Set<class_1921> used) {
        // The head is the interpolated position raised by half the entity height, matching the
        // centre tickOrbs records.
        class_243 head = orb.method_30950(pt).method_1031(0, orb.method_17682() * 0.5, 0);
        // The id-derived seed offsets the frame, hue base and pulse phase per orb; floorMod keeps
        // the frame in 0..15 even if the sum goes negative.
        int   seed  = orb.method_5628() * 37;
        int   frame = Math.floorMod((int) (t * 0.9F) + seed, FRAMES);
        float base  = seed * 0.013F - t * 0.040F;                    // each orb offset in the spectrum

        ArrayDeque<class_243> hist = TRAILS.get(orb.method_5628());
        // A trail needs at least two stored points; the interpolated head is put in front, so n
        // stored positions give n segments.
        if (hist != null && hist.size() >= 2) {
            int n = hist.size();
            class_243[] pts  = new class_243[n + 1];
            float[]     dist = new float[n + 1];
            pts[0] = head;
            int i = 1; for (class_243 q : hist) pts[i++] = q;
            // dist accumulates the real distances between consecutive points, head first.
            for (int k = 1; k <= n; k++) dist[k] = dist[k - 1] + (float) pts[k].method_1022(pts[k - 1]);
            // Clamped so an orb whose points all coincide does not divide by zero.
            float total = Math.max(0.01F, dist[n]);
            // Width and alpha fade from the head to the tail.
            float[] hg = new float[n + 1], hb = new float[n + 1], hc = new float[n + 1];
            float[] ag = new float[n + 1], ab = new float[n + 1];
            for (int k = 0; k <= n; k++) {
                // f runs from 1 at the head to 0 at the tail, scaling three half-widths (glow
                // 0.55, body 0.26, core 0.10) and two alphas.
                float f = 1F - dist[k] / total;
                hg[k] = 0.55F * f; hb[k] = 0.26F * f; hc[k] = 0.10F * f;
                ag[k] = 0.50F * f; ab[k] = 0.95F * f;
            }
            // Fallback side for segments seen end-on.
            class_243 fb = new class_243(0, 1, 0);
            strip(vc(buf, used, GLOW), m, eye, pts, dist, hg, ag, 3.0F, -t * 0.05F,
                    d -> hue(base + d * 0.09F, 0.8F), fb);
            strip(vc(buf, used, FLOW), m, eye, pts, dist, hb, ab, 1.2F, -t * 0.15F,
                    d -> hue(base + d * 0.09F + 0.1F, 0.5F), fb);
            strip(vc(buf, used, CORE), m, eye, pts, dist, hc, ab, 1.5F, -t * 0.10F,
                    d -> 0xFFFFFF, fb);
        }

        // Head flares and a spinning sigil.
        float pulse = 0.9F + 0.1F * class_3532.method_15374(t * 1.3F + seed);
        // pulse swings between 0.8 and 1.0, phased by the seed; the sigil keeps a fixed 0.9 size.
        billboard(vc(buf, used, FLARE_IMPACT), m, eye, cam, head, 1.5F * pulse, t * 0.09F,
                frame, hue(base, 0.75F), 0.85F);
        billboard(vc(buf, used, FLARE_STAR), m, eye, cam, head, 1.3F * pulse, -t * 0.05F,
                (frame + 4) % FRAMES, 0xFFFFFF, 1F);
        billboard(vc(buf, used, SIGIL_PRISM), m, eye, cam, head, 0.9F, t * 0.12F,
                frame, hue(base + 0.5F, 0.6F), 0.55F);
    }

    /**
     * Per tick, records each flying orb's centre at the front of its trail and trims it to TRAIL
     * entries, then randomly spawns a facet (1 in 2 ticks) and a spark (1 in 3). Ids not seen this
     * tick are then removed from TRAILS, so trails of vanished orbs or orbs that left the flying
     * state do not remain.
     */
    private static void tickOrbs(class_638 level, class_5819 r) {
        Set<Integer> alive = new HashSet<>();
        for (class_1297 e : level.method_18112()) {
            if (!(e instanceof SummonEntity orb) || !isFlyingOrb(orb)) continue;
            alive.add(orb.method_5628());
            // Records the tick position; drawOrb puts the interpolated head in front of these.
            class_243 c = orb.method_19538().method_1031(0, orb.method_17682() * 0.5, 0);
            ArrayDeque<class_243> h = TRAILS.computeIfAbsent(orb.method_5628(), k -> new ArrayDeque<>());
            h.addFirst(c); while (h.size() > TRAIL) h.removeLast();
            if (r.method_43048(2) == 0) {
                SpecParticle f = FxDirector.p("fxchroma_facet",
                        c.method_1031(r.method_43059() * 0.15, r.method_43059() * 0.15, r.method_43059() * 0.15),
                        class_243.field_1353, hue(r.method_43057(), 0.6F), 0.30F);
                // p may return null, so lifetime and spin are only applied to a particle it
                // returned.
                if (f != null) f.hold().life(10 + r.method_43048(6)).spin(0.25F);
            }
            if (r.method_43048(3) == 0) {
                SpecParticle sp = FxDirector.p("spark", c,
                        new class_243(r.method_43059() * 0.04, r.method_43059() * 0.04, r.method_43059() * 0.04),
                        hue(r.method_43057(), 0.5F), 0.5F);
                if (sp != null) sp.drag(0.9F).life(12);
            }
        }
        TRAILS.keySet().retainAll(alive);
    }

    /** A one-shot billboard that grows and fades out. */
    private record Flash(class_243 at, class_2960 tex, float size, int rgb, int life, long born) {}

    /** Fire a transient flash at a point. Colour is packed RGB, or negative for a drifting hue. */
    static void flash(class_243 at, class_2960 tex, float size, int rgb, int life) {
        // Life is raised to at least 2 ticks; the request is dropped with no world loaded or more
        // than 64 flashes pending, so at most 65 are kept.
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || FLASHES.size() > 64) return;
        FLASHES.add(new Flash(at, tex, size, rgb, Math.max(2, life), level.method_8510()));
    }

    /**
     * Only called from render after its world check, so level is set here.
     */
    private static void drawFlashes(float pt, float t, Matrix4f m, class_243 eye, class_4184 cam,
            class_4597 buf, Set<class_1921> used) {
        class_638 level = class_310.method_1551().field_1687;
        Iterator<Flash> it = FLASHES.iterator();
        while (it.hasNext()) {
            Flash f = it.next();
            float age = (level.method_8510() - f.born()) + pt;
            // Expired flashes are removed; an age below -2 means the birth tick lies ahead of the
            // world clock, and such entries are dropped too.
            if (age >= f.life() || age < -2F) { it.remove(); continue; }
            float k    = Math.max(0F, age / f.life());
            // With k as age over life, size starts at 40%, reaches 85% at k 0.5 and 100% at the
            // end, while alpha (1−k)² falls to 0.25 at k 0.5.
            float size = f.size() * (0.4F + 0.6F * (1F - (1F - k) * (1F - k)));   // pop, then settle
            float a    = (1F - k) * (1F - k);                                     // ease out, not linear
            // Negative colours get a hue that drifts with time and is offset by the birth tick.
            int rgb    = f.rgb() < 0 ? hue(t * 0.05F + f.born() * 0.1F, 0.7F) : f.rgb();
            // The sprite frame advances 1.5 rows per tick of age and wraps at FRAMES.
            billboard(vc(buf, used, f.tex()), m, eye, cam, f.at(), size, t * 0.03F,
                    Math.floorMod((int) (age * 1.5F), FRAMES), rgb, a);
        }
    }

    /**
     * Skipped with no world or while the game is paused. Orb trails update first, then every
     * companion whose beam resolves (shot with a full partial tick) and which lies within 96
     * blocks of the camera (squared 9216) gets particles for its kind.
     */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null || mc.method_1493()) return;
        class_5819 r = level.field_9229;
        tickOrbs(level, r);
        for (class_1297 e : level.method_18112()) {
            if (!(e instanceof CompanionEntity pet)) continue;
            int kind = pet.channelKindClient();
            Shot s = shot(pet, 1F);
            if (s == null) continue;
            if (e.method_5707(mc.field_1773.method_19418().method_19326()) > 96 * 96) continue;
            // Passes the integer channel age so sparks can gate effects with age % n.
            sparks(kind, s, pet.channelAgeClient(), r);
        }
    }

    /** A random point along the beam, scattered sideways by up to half of {@code jitter}. */
    private static class_243 onBeam(Shot s, class_5819 r, float jitter) {
        // Distance is uniform from 0.6 to 0.6 plus max(0.1, len − 0.6): for len 5 that is 0.6 to
        // 5.0, so particles skip the muzzle. The two sideways offsets are uniform within ±jitter/2
        // along p1 and p2.
        float d = 0.6F + r.method_43057() * Math.max(0.1F, s.len - 0.6F);
        return s.from.method_1019(s.dir.method_1021(d))
                .method_1019(s.p1.method_1021((r.method_43057() - 0.5F) * jitter))
                .method_1019(s.p2.method_1021((r.method_43057() - 0.5F) * jitter));
    }

    /** Per-kind particles along a live beam and at its impact point. */
    private static void sparks(int kind, Shot s, int age, class_5819 r) {
        // Kinds match the STYLES slots: 4 gaze, 3 soul, 1 frost, 6 prism; other kinds have no
        // style, so shot returns null and this is not reached. back points from the tip toward the
        // origin, the spray direction at the impact and the drift along the beam.
        class_243 back = s.dir.method_1021(-1.0);
        if (kind == 4) {
            // On even ages only, gaze sparks drift slowly forward along dir.
            if (age % 2 == 0) {
                SpecParticle g = FxDirector.p("fx_sparks", onBeam(s, r, 0.7F), s.dir.method_1021(0.05), 0xBEFFD6, 0.35F);
                if (g != null) g.drag(0.9F).life(10);
            }
            // Impact effects only once the beam has reached its hit point: dust each tick and a
            // stone particle every fifth.
            if (s.landed) {
                FxDirector.cone("petrify_dust", s.to, back, 2, 0.12, 0.9, 0.88F,
                        r.method_43056() ? 0x9A9A92 : 0x5E5E5A, 0.9F);
                if (age % 5 == 0) {
                    SpecParticle st = FxDirector.p("fxmedusa_stone", s.to.method_1019(back.method_1021(0.15)),
                            class_243.field_1353, 0x9A9A92, 0.6F);
                    if (st != null) st.hold().life(10);
                }
            }
        }
        if (kind == 3) {
            // Soul beams emit a flame each tick, drifting back toward the origin at 0.12 to 0.22
            // blocks per tick, in one of two cyan tints.
            SpecParticle f = FxDirector.p("fxwisp_flame", onBeam(s, r, 0.8F),
                    back.method_1021(0.12 + r.method_43057() * 0.1), r.method_43056() ? 0x9FFFF0 : 0x6FD8FF,
                    0.45F + r.method_43057() * 0.3F);
            if (f != null) f.drag(0.97F).life(14 + r.method_43048(8));
            if (age % 2 == 0) {
                SpecParticle w = FxDirector.p("fxwisp_soul", onBeam(s, r, 1.2F), back.method_1021(0.06), 0xCFFFF0, 0.4F);
                if (w != null) w.life(18);
            }
            if (s.landed) {
                FxDirector.cone("fxwisp_flame", s.to, back, 2, 0.18, 0.8, 0.9F, 0x9FFFF0, 0.7F);
                if (age % 5 == 0) {
                    SpecParticle b = FxDirector.p("fxwisp_burst", s.to.method_1019(back.method_1021(0.2)),
                            class_243.field_1353, 0x6FD8FF, 0.5F);
                    if (b != null) b.hold();
                }
            }
        }
        if (kind == 1) {
            // Frost spawns two held shards per tick with slight random spin and slowly sinking
            // mist every third tick; at the impact come shards each tick, a burst every fourth and
            // a crystal every sixth.
            for (int i = 0; i < 2; i++) {
                SpecParticle sh = FxDirector.p("fxgivre_shard", onBeam(s, r, 1.1F), class_243.field_1353,
                        r.method_43056() ? 0xE8FBFF : 0x9FE2FF, 0.5F + r.method_43057() * 0.4F);
                if (sh != null) sh.hold().life(12 + r.method_43048(8)).spin((r.method_43057() - 0.5F) * 0.1F);
            }
            if (age % 3 == 0) {
                SpecParticle mist = FxDirector.p("fxgivre_mist", onBeam(s, r, 1.4F), new class_243(0, -0.008, 0),
                        0xDDF6FF, 0.6F);
                if (mist != null) mist.life(20);
            }
            if (s.landed) {
                FxDirector.cone("fxgivre_shard", s.to, back, 2, 0.3, 0.7, 0.86F, 0xE8FBFF, 0.8F);
                if (age % 4 == 0) {
                    SpecParticle b = FxDirector.p("fxgivre_burst", s.to.method_1019(back.method_1021(0.2)),
                            class_243.field_1353, 0xBFEFFF, 0.6F);
                    if (b != null) b.hold();
                }
                if (age % 6 == 0) {
                    SpecParticle c = FxDirector.p("fxgivre_crystal", s.to.method_1019(back.method_1021(0.1)),
                            class_243.field_1353, 0x9FE2FF, 0.5F + r.method_43057() * 0.3F);
                    if (c != null) c.hold().life(30);
                }
            }
        }
        if (kind == 6) {
            // One random hue per tick is shared by the three impact sparks of the cone.
            int c = hue(r.method_43057(), 0.7F);
            if (s.landed) {
                FxDirector.cone("spark", s.to, back, 3, 0.35, 0.6, 0.86F, c, 0.9F);
                if (age % 3 == 0) {
                    SpecParticle f = FxDirector.p("fxchroma_facet", s.to, back.method_1021(0.08),
                            hue(r.method_43057(), 0.6F), 0.6F);
                    if (f != null) f.drag(0.85F).spin(0.3F);
                }
            }
            // Prism facets along the beam appear on even ages, whether or not the beam has landed.
            if (age % 2 == 0) {
                SpecParticle f = FxDirector.p("fxchroma_facet", onBeam(s, r, 0.7F), class_243.field_1353,
                        hue(r.method_43057(), 0.6F), 0.35F);
                if (f != null) f.hold().life(8).spin(0.2F);
            }
        }
    }
}
