/*
 * Draws wing membranes and feather cards as extra geometry stretched between four bone-tracked
 * corners per manifest panel, textured from a "_membrane.png" file beside the model's texture.
 * panels picks the manifest panels for a pet's current stage model, arm turns on matrix tracking
 * for the corner bones, and draw resolves each corner through its bone's model-space matrix. draw
 * then emits translucent membrane grids before cutout feather quads. All geometry work goes
 * through shared static scratch arrays and vectors, so draw calls must not overlap or run on
 * several threads at once. A per-entity map smooths the hem chord's rate of rise into a stroke
 * value that deepens the membrane bulge and bends the feathers.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.entity.PetVisual;
import com.evbeno.recraftpets.model.ModelManifests;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetProgression;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Wing membrane and feather panels stretched between bone-tracked corners (_membrane.png sibling texture). */
final class MembranePass {
    /**
     * Manifest uv values are in pixels and are divided by this to give 0..1 coordinates: u0 = 64
     * becomes 0.25.
     */
    private static final float TEX_SIZE = 256f;   // uv pixel size of the skin
    /**
     * The grid therefore has 3 × 4 vertices, and every GRID array is sized from these two
     * constants.
     */
    private static final int S_STEPS = 2, T_STEPS = 3;  // 6 quads/panel
    private static final float SCALLOP = 0.16f;   // hem scallop depth
    private static final float CAMBER = 0.05f;    // resting lift vs span
    private static final float STROKE_GAIN = 0.55f, STROKE_MAX = 0.12f;  // up-rate → extra crown
    private static final int MID_ALPHA = 200;                            // alpha at the panel middle
    private static final float SPAR_SHADE = 0.80f;                       // edge shade
    /**
     * Panel i owns slots i*4 to i*4+3. bilinear treats corners 0→1 as the t=0 edge and 3→2 as the
     * t=1 edge. ensureCapacity grows this array; draw overwrites the entries on every call.
     */
    private static Vector3f[] corners = new Vector3f[0];        // 4 per panel
    /**
     * valid[i] is true only when all four corners of panel i resolved during the current draw.
     */
    private static boolean[] valid = new boolean[0];
    // cloth grid scratch (reused; shade/light/alpha travel as parallel arrays)
    private static final Vector3f[][] GRID = new Vector3f[S_STEPS + 1][T_STEPS + 1];
    private static final float[][] GRID_SHADE = new float[S_STEPS + 1][T_STEPS + 1];
    private static final int[][] GRID_ALPHA = new int[S_STEPS + 1][T_STEPS + 1];
    private static final int[][] GRID_LIGHT = new int[S_STEPS + 1][T_STEPS + 1];
    private static final Vector3f[] QUAD = {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
    /**
     * UP is the panel normal in model space, NORMAL its camera-space version that emit writes on
     * every vertex, and CENTER the panel centre in camera space.
     */
    private static final Vector3f UP = new Vector3f(), NORMAL = new Vector3f(),
        TMP_A = new Vector3f(), TMP_B = new Vector3f(), CENTER = new Vector3f();
    private static final int FEATHERS = 3;        // feather cards per panel
    /**
     * Hem feathers reach 22% past the tip edge. Each feather's t range is widened by 0.07 on both
     * sides, and its tip is narrowed to 45% of that width.
     */
    private static final float FEATHER_REACH = 0.22f, FEATHER_OVERLAP = 0.07f, FEATHER_TIP = 0.45f;
    private static final float FEATHER_LAYER = 0.004f;  // per-feather lift against z-fighting

    static {
        // Fills GRID once so that transformPosition can write into existing vectors.
        for (Vector3f[] row : GRID) {
            for (int j = 0; j < row.length; j++) row[j] = new Vector3f();
        }
    }

    /**
     * Returns an empty list for geometry-wing models and for models with no manifest or no
     * membranes, which makes draw return at once.
     */
    static List<ModelManifests.Membrane> panels(PetVisual visual) {
        String model = PetProgression.stageView(PetCatalog.get(visual.getPetId()), visual.getStage()).model();
        // geometry wings model themselves — no membrane pass
        if (GEOMETRY_WINGS.contains(model)) return Collections.emptyList();
        ModelManifests.Manifest mf = ModelManifests.get(model);
        return mf == null || mf.membranes == null ? Collections.emptyList() : mf.membranes;
    }

    /**
     * Enables matrix tracking on every bone named by a corner, so those bones can provide a
     * model-space matrix to draw. Panels without corners, and bone names the model lacks, are
     * skipped.
     */
    static void arm(BakedGeoModel baked, List<ModelManifests.Membrane> panels) {
        for (ModelManifests.Membrane m : panels) {
            if (m.corners == null) continue;
            for (ModelManifests.Corner c : m.corners) {
                baked.getBone(c.bone).ifPresent(b -> b.setTrackingMatrices(true));
            }
        }
    }

    /**
     * Resolves each panel's corners through their bones' model-space matrices, then draws
     * membranes (translucent) and feathers (cutout), transformed by modelBase.
     */
    static void draw(BakedGeoModel baked, List<ModelManifests.Membrane> panels,
                     Matrix4f modelBase, class_4597 buf, class_2960 atlas,
                     int packedLight, int packedOverlay, int entityId, float time) {
        if (panels.isEmpty() || modelBase == null) return;
        // If no sibling membrane texture exists, nothing is drawn at all.
        class_2960 tex = membraneTexture(atlas);
        if (tex == null) return;
        int n = panels.size();
        ensureCapacity(n);
        float hemElevSum = 0f;   // mean hem-chord elevation → stroke rate
        int hemCount = 0;
        for (int i = 0; i < n; i++) {
            ModelManifests.Membrane m = panels.get(i);
            // Cleared first so that results from an earlier entity are never reused.
            valid[i] = false;
            // Only the first four corners are read; panels with fewer corners, or without uv, stay
            // invalid.
            if (m.corners == null || m.corners.size() < 4 || m.uv == null) continue;
            boolean ok = true;
            for (int k = 0; k < 4; k++) {
                ModelManifests.Corner c = m.corners.get(k);
                GeoBone bone = baked.getBone(c.bone).orElse(null);
                Matrix4f boneMat = bone == null ? null : bone.getModelSpaceMatrix();
                if (boneMat == null) { ok = false; break; }
                // The corner is converted to bone-relative blocks, then moved into model space in
                // place. A single bone without a matrix invalidates the whole panel.
                boneMat.transformPosition(local(c, bone, corners[i * 4 + k]));
            }
            if (ok) {
                valid[i] = true;
                if (m.hem != null) {           // hem chord (corners 0→1) elevation vs span
                    Vector3f root = corners[i * 4], tip = corners[i * 4 + 1];
                    float len = root.distance(tip);
                    // The ratio is the sine of the chord's slope: root y 0, tip y 0.5 and length 1
                    // give 0.5. The length guard avoids dividing by zero on collapsed chords.
                    if (len > 1e-4f) { hemElevSum += (tip.y - root.y) / len; hemCount++; }
                }
            }
        }
        // The mean over hem panels, or 0 when there are none, feeds the per-entity stroke
        // smoother.
        float stroke = stroke(entityId, time, hemCount == 0 ? 0f : hemElevSum / hemCount);
        float sky = class_765.method_24187(packedLight) / 15f;   // sky light drives the backlight glow
        class_4588 skin = null;
        // translucent membranes first, then cutout feather cards
        for (int i = 0; i < n; i++) {
            ModelManifests.Membrane m = panels.get(i);
            if (!valid[i] || isFeather(m)) continue;
            // Each buffer is fetched only when the first panel of its kind appears.
            if (skin == null) skin = buf.getBuffer(class_1921.method_23580(tex));
            drawMembrane(skin, m, i * 4, modelBase, stroke, sky, packedLight, packedOverlay);
        }
        class_4588 cut = null;
        for (int i = 0; i < n; i++) {
            ModelManifests.Membrane m = panels.get(i);
            if (!valid[i] || !isFeather(m)) continue;
            if (cut == null) cut = buf.getBuffer(class_1921.method_23578(tex));
            drawFeathers(cut, m, i * 4, modelBase, stroke, packedLight, packedOverlay);
        }
    }

    private static boolean isFeather(ModelManifests.Membrane m) {
        // A null material counts as membrane, so does any material containing "membrane", and
        // anything else is a feather.
        return m.material != null && !m.material.contains("membrane");
    }

    /**
     * Builds a (S_STEPS+1) × (T_STEPS+1) grid by bilinear interpolation of the corners and pushes
     * each point along UP by depth × shape. Each point is then transformed into camera space with
     * its own shade, alpha and light, and the grid is emitted as S_STEPS × T_STEPS quads.
     */
    private static void drawMembrane(class_4588 skin, ModelManifests.Membrane m, int base,
                                     Matrix4f modelBase, float stroke, float sky,
                                     int packedLight, int packedOverlay) {
        float span = panelLength(base);
        boolean hem = m.hem != null;               // hem panels get a scalloped shape
        upNormal(base);                            // panel normal from its chords
        // Example: span 2 and stroke 0.05 give a depth of (0.05 + 0.05) × 2 = 0.2.
        float depth = (CAMBER + stroke) * span;    // camber + stroke crown
        modelBase.transformDirection(UP, NORMAL);  // face normal in camera space
        float nl = NORMAL.length();
        if (nl > 1e-6f) NORMAL.div(nl);
        panelCenter(base, modelBase);              // camera → panel centre
        float cl = CENTER.length();
        // back is the cosine between the face normal and the view ray, clamped at zero and scaled
        // by sky light. It is positive when UP points away from the viewer, which means the
        // underside is the side in view.
        float back = cl > 1e-6f ? Math.max(0f, NORMAL.dot(CENTER) / cl) * sky : 0f;
        int block = class_765.method_24186(packedLight), skyLvl = class_765.method_24187(packedLight);
        for (int a = 0; a <= S_STEPS; a++) {
            float s = a / (float) S_STEPS;
            for (int b = 0; b <= T_STEPS; b++) {
                float t = b / (float) T_STEPS;
                // mid bulges the panel along t; hem panels pull the span in toward the middle
                float mid = class_3532.method_15374(3.1415927f * t);
                // At t=0.5 the hem pulls s=1 in to 0.84, which cuts the scallop into the outer
                // edge.
                float se = hem ? s * (1f - SCALLOP * mid) : s;
                // Non-hem panels bulge as sin(πt)·sin(πs), which is zero on all four edges. Hem
                // panels bulge more toward s=1, so their hem is free to lift.
                float shape = hem ? mid * se : mid * class_3532.method_15374(3.1415927f * s);
                bilinear(base, se, t, TMP_A);
                TMP_A.fma(depth * shape, UP);
                modelBase.transformPosition(TMP_A, GRID[a][b]);
                // per-vertex: edges darker, middle thins to translucent and catches backlight
                float thin = mid * (0.5f + 0.5f * s);
                GRID_SHADE[a][b] = SPAR_SHADE + (1f - SPAR_SHADE) * mid;
                // Example: t=0.5 and s=1 give thin 1, so alpha is 200 and shade is 1. At t=0 shade
                // is 0.8 and alpha is 255.
                GRID_ALPHA[a][b] = Math.round(255 - (255 - MID_ALPHA) * thin);
                int glow = Math.round(back * thin * 12f);    // up to block light 12
                // The glow only replaces the packed light when it is brighter than the block
                // light, and the sky level is kept.
                GRID_LIGHT[a][b] = glow > block
                    ? class_765.method_23687(Math.min(15, glow), skyLvl) : packedLight;
            }
        }
        // NORMAL is flipped here, after the whole grid is built, because every emitted vertex
        // shares it.
        facing(CENTER);   // normal toward the camera, whichever side is visible
        float u0 = (float) (m.uv.u0 / TEX_SIZE), v0 = (float) (m.uv.v0 / TEX_SIZE);
        float u1 = (float) (m.uv.u1 / TEX_SIZE), v1 = (float) (m.uv.v1 / TEX_SIZE);
        // With full backlight, green falls to 0.88 and blue to 0.70, which warms the colour.
        float warmG = 1f - 0.12f * back, warmB = 1f - 0.30f * back;   // warm backlight tint
        for (int a = 0; a < S_STEPS; a++) {
            for (int b = 0; b < T_STEPS; b++) {
                // Each quad's vertices run (a,b), (a+1,b), (a+1,b+1), (a,b+1).
                membraneVertex(skin, a, b, u0, v0, u1, v1, warmG, warmB, packedOverlay);
                membraneVertex(skin, a + 1, b, u0, v0, u1, v1, warmG, warmB, packedOverlay);
                membraneVertex(skin, a + 1, b + 1, u0, v0, u1, v1, warmG, warmB, packedOverlay);
                membraneVertex(skin, a, b + 1, u0, v0, u1, v1, warmG, warmB, packedOverlay);
            }
        }
    }

    private static void membraneVertex(class_4588 c, int a, int b,
                                       float u0, float v0, float u1, float v1,
                                       float warmG, float warmB, int packedOverlay) {
        // uv comes from the undistorted grid position, not the scalloped se, so the texture is not
        // squeezed by the hem.
        float s = a / (float) S_STEPS, t = b / (float) T_STEPS, sh = GRID_SHADE[a][b];
        emit(c, GRID[a][b], u0 + (u1 - u0) * s, v0 + (v1 - v0) * t,
            sh, sh * warmG, sh * warmB, GRID_ALPHA[a][b], GRID_LIGHT[a][b], packedOverlay);
    }

    /**
     * Emits FEATHERS quads fanned across t. Each quad runs from the root edge (s=0) out to reach,
     * is narrowed at the tip, and is bent along UP. The feathers use packedLight and a fixed alpha
     * of 255.
     */
    private static void drawFeathers(class_4588 cut, ModelManifests.Membrane m, int base,
                                     Matrix4f modelBase, float stroke, int packedLight, int packedOverlay) {
        float span = panelLength(base);
        boolean hem = m.hem != null;   // hem panels reach further
        upNormal(base);
        panelCenter(base, modelBase);
        modelBase.transformDirection(UP, NORMAL);
        float nl = NORMAL.length();
        if (nl > 1e-6f) NORMAL.div(nl);
        facing(CENTER);
        float reach = hem ? 1f + FEATHER_REACH : 1f;
        // Example: span 2 gives a bend of 0.05 at stroke 0, and (0.025 + 0.072) × 2 = 0.194 at
        // stroke 0.12.
        float bend = (0.025f + 0.60f * stroke) * span;  // tip bend grows with the stroke
        float u0 = (float) (m.uv.u0 / TEX_SIZE), v0 = (float) (m.uv.v0 / TEX_SIZE);
        float u1 = (float) (m.uv.u1 / TEX_SIZE), v1 = (float) (m.uv.v1 / TEX_SIZE);
        for (int k = 0; k < FEATHERS; k++) {
            float t0 = k / (float) FEATHERS - FEATHER_OVERLAP;
            float t1 = (k + 1) / (float) FEATHERS + FEATHER_OVERLAP;
            // For k=0: t0 = −0.07, t1 ≈ 0.403, tc ≈ 0.167 and half ≈ 0.107, so the tip spans
            // roughly 0.06 to 0.27.
            float tc = 0.5f * (t0 + t1), half = 0.5f * (t1 - t0) * FEATHER_TIP;
            float lift = k * FEATHER_LAYER;  // stack feathers slightly apart
            featherPoint(base, 0f, t0, lift, 0f, modelBase, QUAD[0]);             // root lo
            featherPoint(base, reach, tc - half, lift, bend, modelBase, QUAD[1]); // tip lo
            featherPoint(base, reach, tc + half, lift, bend, modelBase, QUAD[2]); // tip hi
            featherPoint(base, 0f, t1, lift, 0f, modelBase, QUAD[3]);             // root hi
            // t0 and t1 can leave the 0..1 range because of the overlap; clamping keeps v inside
            // the panel's uv rectangle.
            float va = v0 + (v1 - v0) * class_3532.method_15363(t0, 0f, 1f);  // each feather samples
            float vb = v0 + (v1 - v0) * class_3532.method_15363(t1, 0f, 1f);  // its own v band
            float vm = 0.5f * (va + vb), vh = 0.5f * (vb - va) * FEATHER_TIP;
            // Even feathers use full tone and odd ones 0.9, while root vertices get 0.8 of that
            // tone.
            float tone = (k & 1) == 0 ? 1f : 0.90f;   // alternate feather tones; roots darker
            emit(cut, QUAD[0], u0, va, 0.80f * tone, 0.80f * tone,
                0.80f * tone, 255, packedLight, packedOverlay);
            emit(cut, QUAD[1], u1, vm - vh, tone, tone, tone, 255, packedLight, packedOverlay);
            emit(cut, QUAD[2], u1, vm + vh, tone, tone, tone, 255, packedLight, packedOverlay);
            emit(cut, QUAD[3], u0, vb, 0.80f * tone, 0.80f * tone,
                0.80f * tone, 255, packedLight, packedOverlay);
        }
    }

    private static void featherPoint(int base, float s, float t, float lift, float bend,
                                     Matrix4f modelBase, Vector3f out) {
        bilinear(base, s, t, TMP_A);
        // Root points (s=0) get only the layer lift, and tip points get lift plus bend × reach.
        TMP_A.fma(lift + bend * s, UP);
        modelBase.transformPosition(TMP_A, out);
    }

    /**
     * s moves along both edges and t blends between them, so (0.5, 0.5) gives the centre. Values
     * outside 0..1 extrapolate past the panel, and the feathers use this.
     */
    private static void bilinear(int base, float s, float t, Vector3f out) {
        Vector3f c0 = corners[base], c1 = corners[base + 1], c2 = corners[base + 2], c3 = corners[base + 3];
        float ax = c0.x + (c1.x - c0.x) * s, ay = c0.y + (c1.y - c0.y) * s, az = c0.z + (c1.z - c0.z) * s;
        float bx = c3.x + (c2.x - c3.x) * s, by = c3.y + (c2.y - c3.y) * s, bz = c3.z + (c2.z - c3.z) * s;
        out.set(ax + (bx - ax) * t, ay + (by - ay) * t, az + (bz - az) * t);
    }

    private static float panelLength(int base) {   // mean bone-corner span
        return 0.5f * (corners[base].distance(corners[base + 1])
            + corners[base + 3].distance(corners[base + 2]));
    }

    // panel plane normal from its chord directions, pointing up
    private static void upNormal(int base) {
        corners[base + 1].sub(corners[base], TMP_A);
        corners[base + 3].sub(corners[base], TMP_B);
        TMP_A.cross(TMP_B, UP);
        float len = UP.length();
        if (len < 1e-6f) { UP.set(0f, 1f, 0f); return; }
        UP.div(len);
        if (UP.y < 0f) UP.negate();                // camber convex toward the sky
    }

    private static void panelCenter(int base, Matrix4f modelBase) {   // model space → camera space
        bilinear(base, 0.5f, 0.5f, TMP_A);
        modelBase.transformPosition(TMP_A, CENTER);
    }

    /**
     * center is the camera-to-panel vector, so a positive dot means the normal points away from
     * the viewer and is negated.
     */
    private static void facing(Vector3f center) {  // face the camera, whichever side we see
        if (NORMAL.lengthSquared() < 1e-8f) { NORMAL.set(0f, 1f, 0f); return; }  // edge-on degenerate
        if (NORMAL.dot(center) > 0f) NORMAL.negate();
    }

    /**
     * Manifest corner (pixels, bedrock x flipped) → bone-relative position in blocks,
     * relative to the bone pivot, so a corner on the pivot lands at local 0.
     */
    private static Vector3f local(ModelManifests.Corner c, GeoBone bone, Vector3f out) {
        // Example: at (4, 20, 2) with pivot (−4, 12, 2) gives (0, 0.5, 0).
        return out.set((float) (-(c.at[0] + bone.getPivotX()) / 16.0),
            (float) ((c.at[1] - bone.getPivotY()) / 16.0),
            (float) ((c.at[2] - bone.getPivotZ()) / 16.0));
    }

    private static void emit(class_4588 c, Vector3f p, float u, float v,
                             float r, float g, float b, int a, int packedLight, int packedOverlay) {
        // Writes one vertex: the position, the colour with alpha a/255, the uv, overlay, light and
        // the shared NORMAL.
        c.method_22912(p.x(), p.y(), p.z()).method_22915(r, g, b, a / 255f).method_22913(u, v)
            .method_22922(packedOverlay).method_22916(packedLight)
            .method_22914(NORMAL.x(), NORMAL.y(), NORMAL.z())
            .method_1344();
    }

    private static void ensureCapacity(int panelCount) {
        // Grows to at least 16 panels and keeps the existing corner vectors; the first call with 3
        // panels gives 64 corner slots. valid can be replaced freely because draw resets every
        // entry it reads.
        if (valid.length >= panelCount) return;
        int n = Math.max(panelCount, 16);
        Vector3f[] grown = new Vector3f[n * 4];
        for (int i = 0; i < grown.length; i++) grown[i] = i < corners.length ? corners[i] : new Vector3f();
        corners = grown;
        valid = new boolean[n];
    }

    // per-entity {lastElev, time, smoothedRate} — stroke derivative w/ bounded EMA
    private static final Int2ObjectOpenHashMap<float[]> STROKE = new Int2ObjectOpenHashMap<>();

    /**
     * The first sighting of an entity records its elevation and returns 0. A repeat call at the
     * same time returns the stored value without updating it. The result is the smoothed rate ×
     * −0.55, clamped to ±0.12, so a rate of −0.1 gives 0.055.
     */
    private static float stroke(int id, float time, float elev) {   // up-rate → +crown, bounded
        float[] st = STROKE.get(id);
        if (st == null) {
            // When more than 256 entities are tracked, the whole map is cleared and every entity
            // starts again at 0.
            if (STROKE.size() > 256) STROKE.clear();   // keep the map bounded
            STROKE.put(id, new float[]{elev, time, 0f});
            return 0f;
        }
        float dt = time - st[1];
        if (dt < 0.001f && dt > -0.001f) return class_3532.method_15363(-st[2] * STROKE_GAIN, -STROKE_MAX, STROKE_MAX);
        if (dt > 0f && dt < 10f) {  // reset on backwards or long gaps
            float rate = (elev - st[0]) / dt;
            // The smoothing weight is 0.6 × dt, capped at 1, so dt = 0.5 moves the rate 30% of the
            // way toward the new value.
            st[2] += (rate - st[2]) * Math.min(1f, dt * 0.6f);   // exponential smoothing
        } else st[2] = 0f;
        st[0] = elev; st[1] = time;
        return class_3532.method_15363(-st[2] * STROKE_GAIN, -STROKE_MAX, STROKE_MAX);
    }

    /**
     * Existence lookups are cached for both outcomes, keyed by texture id, so the resource manager
     * is queried once per texture.
     */
    private static final Set<String> HAS = ConcurrentHashMap.newKeySet();
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();

    /** Models whose wings are modelled as geometry; they get no membrane pass. */
    private static final Set<String> GEOMETRY_WINGS =
        Set.of("griffon", "griffon_adult", "griffon_ultimate");

    /**
     * Example: "textures/entity/x.png" maps to "textures/entity/x_membrane.png". A path without
     * ".png" gets it appended before the suffix swap, and a null texture returns null.
     */
    private static class_2960 membraneTexture(class_2960 tex) {
        if (tex == null) return null;
        String p = tex.method_12832();
        if (!p.endsWith(".png")) p += ".png";
        class_2960 mem = new class_2960(tex.method_12836(),
            p.substring(0, p.length() - 4) + "_membrane.png");
        String key = mem.toString();
        if (HAS.contains(key)) return mem;
        if (MISSING.contains(key)) return null;
        boolean exists = class_310.method_1551().method_1478().method_14486(mem).isPresent();
        (exists ? HAS : MISSING).add(key);
        return exists ? mem : null;
    }

    private MembranePass() {}
}
