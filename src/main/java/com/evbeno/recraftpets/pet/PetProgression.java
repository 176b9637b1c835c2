package com.evbeno.recraftpets.pet;

import com.evbeno.recraftpets.config.ProgressionConfig;
import com.evbeno.recraftpets.model.ModelManifests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logique de PROGRESSION des familiers (niveaux cumulatifs, stades, échelle).
 *
 * Courbe non linéaire : XP cumulée au niveau n = k × (n-1)^exposant, avec k et
 * l'exposant lus dans ProgressionConfig.
 */
public final class PetProgression {

    /** Niveau maximum par défaut. */
    public static final int DEFAULT_MAX_LEVEL = 100;
    /** Facteur de croissance par défaut. */
    public static final float DEFAULT_GROWTH_FACTOR = 1.6f;

    /** Plafond de niveau de la courbe. */
    public static final int LEVEL_SOFT_CAP = 100_000;
    public static final int RECOLOR_UNLOCK_LEVEL = 100;
    /** Taille cible utilisée pour normaliser l'échelle de rendu selon le sizeUnit. */
    public static final float COSMETIC_TARGET_UNITS = 6.33f;

    private PetProgression() {}

    /** XP CUMULÉE requise pour atteindre {@code level} (xp(1) = 0) :
     xp(n) = k × (n-1)^exposant, saturée à Integer.MAX_VALUE. */
    public static int xpForLevel(int level) {
        ProgressionConfig c = ProgressionConfig.get();
        if (level <= 1) return 0;
        // Example with k = 100 and exponent 2: level 11 needs 100 × 10² = 10000 cumulative XP.
        double v = c.curveK * Math.pow(level - 1, c.curveExponent);
        // Saturates so that large levels or steep curves cannot overflow the int cast.
        return v >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(v);
    }

    /** Niveau correspondant à la XP cumulée (fonction inverse de {@link #xpForLevel}).
     *  Estimation par inversion de la formule, bornée à LEVEL_SOFT_CAP, puis ajustée
     *  pas à pas contre xpForLevel. */
    public static int levelForXp(int xp) {
        if (xp <= 0) return 1;
        ProgressionConfig c = ProgressionConfig.get();
        // Closed-form estimate. With k = 100, exponent 2 and xp = 10000, this gives 1 + floor(10)
        // = 11.
        int level = 1 + (int) Math.floor(Math.pow(xp / c.curveK, 1.0 / c.curveExponent));
        if (level < 1) level = 1;
        // The two clamps keep the starting point in [1, LEVEL_SOFT_CAP]. The loops below then
        // correct rounding drift, so the result is the highest level whose xpForLevel is <= xp.
        if (level > LEVEL_SOFT_CAP) level = LEVEL_SOFT_CAP;
        while (level < LEVEL_SOFT_CAP && xpForLevel(level + 1) <= xp) level++;
        while (level > 1 && xpForLevel(level) > xp) level--;
        return level;
    }

    /** XP restant pour le prochain niveau (0 si déjà au plafond). */
    public static int xpToNext(int xp) {
        int lvl = levelForXp(xp);
        // At the cap this returns 0, even though xpForLevel may be saturated there.
        if (lvl >= LEVEL_SOFT_CAP) return 0;
        // max(0) guards against a negative gap when the next level's XP saturates.
        return Math.max(0, xpForLevel(lvl + 1) - xp);
    }

    /** True dès que le niveau atteint le plafond de la courbe. */
    public static boolean isMaxLevel(int level) {
        return level >= LEVEL_SOFT_CAP;
    }

    /** Vrai si le niveau déverrouille la recolorisation (palette). */
    public static boolean isRecolorUnlocked(int level) {
        return level >= RECOLOR_UNLOCK_LEVEL;
    }

    // ===== Formes / étapes : PILOTÉES PAR NIVEAU =====
    // 0 = BASE, N = dernière forme déclarée.

    /** Nombre de formes déclarées d'un familier dans catalog.json. */
    public static int stageCount(PetDef def) {
        return (def == null || def.stages == null) ? 0 : def.stages.size();
    }

    /** Index (1-based) de la DERNIÈRE forme ; la base vaut 0. */
    public static int finalStageIndex(PetDef def) {
        return stageCount(def);
    }

    /** Index 1-based de la forme la plus haute atteinte pour un niveau donné. 0 = base. */
    public static int maxStageForLevel(PetDef def, int level) {
        // Stages must be listed in ascending minLevel order. The scan stops at the first unmet
        // stage. Example: minLevels 10 and 25 at level 20 give index 1.
        int n = stageCount(def);
        int idx = 0;
        for (int i = 0; i < n; i++) {
            PetStage s = def.stages.get(i);
            if (level < s.minLevel) break;
            idx = i + 1;
        }
        return idx;
    }

    /** Résout la vue concrète (cosmétique) d'une forme : modèle/texture/anim/échelle/montable + ce
     * qu'elle débloque. Index 0 = base (le pet natif) ; hors borne = borné. */
    public static StageView stageView(PetDef def, int stageIndex) {
        if (def == null) return StageView.base(null);
        int n = stageCount(def);
        // Negative indexes resolve to the base form and indexes past the end to the last stage.
        int idx = clamp(stageIndex, 0, n);
        if (idx == 0) return StageView.base(def);
        PetStage s = def.stages.get(idx - 1);
        // An unnamed stage gets a positional id, for example "stage2" for index 2.
        String sid = (s.id != null && !s.id.isBlank()) ? s.id : ("stage" + idx);
        float sc = s.scale > 0f ? s.scale : def.scale;
        float ms = s.mountSpeed > 0f ? s.mountSpeed : def.mountSpeed;
        // Stage sizeMul wins when positive, then the pet's, else 1.
        float sm = s.sizeMul > 0f ? s.sizeMul : (def.sizeMul > 0f ? def.sizeMul : 1f);
        float ws = s.worldScale > 0f ? s.worldScale : def.worldScale;
        // A null stage glow inherits the pet's value, so false has to be set explicitly to turn
        // glow off.
        boolean glow = s.glow != null ? s.glow : def.glow;
        return new StageView(idx, sid, s.modelName(def), s.textureName(def), s.animationName(def), s.idleAnim(def),
                sc, s.mountable, ms, sm, ws, glow, s.unlocks != null ? s.unlocks : List.of());
    }

    /** Échelle de rendu : taille cible divisée par le sizeUnit de la forme, multipliée par son sizeMul. */
    public static float resolveScale(PetDef def, int stageIndex, int level) {
        if (def == null) return 1.0f;
        float unit = sizeUnitFor(def, stageIndex);
        float mul = stageView(def, stageIndex).sizeMul();
        // Example: unit 16 and mul 1 give 6.33 / 16 ≈ 0.396. A non-positive unit is treated as 16.
        return COSMETIC_TARGET_UNITS / (unit > 0 ? unit : 16) * mul;
    }

    /** sizeUnit d'une FORME : charLen du manifeste du modèle > sizeUnit déclaré de la forme
     * > sizeUnit de base du pet. */
    private static float sizeUnitFor(PetDef def, int stageIndex) {
        int n = stageCount(def);
        int idx = clamp(stageIndex, 0, n);
        // This catalogue value is used only when the model's manifest gives no positive charLen.
        int fromCatalog = idx == 0 ? def.sizeUnit
                : (def.stages.get(idx - 1).sizeUnit > 0 ? def.stages.get(idx - 1).sizeUnit : def.sizeUnit);
        ModelManifests.Manifest mf = ModelManifests.get(stageView(def, idx).model());
        if (mf != null && mf.frame != null) {
            double c = mf.frame.charLen();
            if (c > 0) return (float) c;
        }
        return fromCatalog;
    }

    /** Points de particules actifs pour une forme : ceux du manifeste prioritaires, sinon
     * déclaratifs du stade, sinon base. */
    public static List<ParticleAnchor> particlesFor(PetDef def, int stageIndex) {
        if (def == null) return List.of();
        int idx = clamp(stageIndex, 0, stageCount(def));
        // Manifest anchors win over anything declared in the catalogue.
        List<ParticleAnchor> fromManifest = manifestAnchors(stageView(def, idx).model());
        if (!fromManifest.isEmpty()) return fromManifest;
        if (idx > 0) {
            PetStage s = def.stages.get(idx - 1);
            if (s.particles != null && !s.particles.isEmpty()) return s.particles;
        }
        return def.particles != null ? def.particles : List.of();
    }

    // Cache : modèle → anchors (ParticleAnchor) générés depuis le manifeste, calculés une fois par modèle.
    private static final Map<String, List<ParticleAnchor>> ANCHOR_CACHE = new ConcurrentHashMap<>();

    public static List<ParticleAnchor> manifestAnchors(String modelName) {
        if (modelName == null) return List.of();
        // Computed once per model name and never cleared here. An empty result is cached too.
        return ANCHOR_CACHE.computeIfAbsent(modelName, name -> {
            var mf = ModelManifests.get(name);
            if (mf == null || mf.particles == null || mf.particles.isEmpty()) return List.of();
            List<ParticleAnchor> out = new ArrayList<>();
            for (var a : mf.particles) {
                ParticleAnchor p = new ParticleAnchor();
                p.id = a.id;
                // Missing anchor coordinates default to 0.
                p.x = (float) (a.anchor != null && a.anchor.length > 0 ? a.anchor[0] : 0);
                p.y = (float) (a.anchor != null && a.anchor.length > 1 ? a.anchor[1] : 0);
                p.z = (float) (a.anchor != null && a.anchor.length > 2 ? a.anchor[2] : 0);
                p.radius = (float) a.radius;
                p.plane = a.plane != null ? a.plane : "horizontal";
                p.color = a.colour != null ? a.colour : "#FFFFFF";
                p.density = (float) a.density;
                p.style = (a.shape != null && !a.shape.isBlank()) ? a.shape : "glow";
                out.add(p);
            }
            // Stored immutable because every caller of this model shares the same list.
            return List.copyOf(out);
        });
    }

    /** HITBOX dédiée (collision) d'une FORME. Priorité : hbW/hbH déclarés sur le stade > au niveau
     *  pet. Renvoie {largeurBlocs, hauteurBlocs}. */
    public static float[] hitboxFor(PetDef def, int stageIndex) {
        if (def == null) return new float[]{0, 0};
        int idx = clamp(stageIndex, 0, stageCount(def));
        if (idx > 0) {
            PetStage s = def.stages.get(idx - 1);
            // Both dimensions must be positive, otherwise the pet-level pair is used, which may
            // itself be 0 0.
            if (s.hbW > 0f && s.hbH > 0f) return new float[]{s.hbW, s.hbH};
        }
        return new float[]{def.hbW, def.hbH};
    }

    /** True si le pet est chevauchable et que sa forme porte {@code mountable}. */
    public static boolean isMountable(PetDef def, int stageIndex) {
        // Both the pet-level rideable flag and the stage flag are required. The base form is never
        // mountable.
        if (def == null || !def.rideable) return false;
        return stageView(def, stageIndex).mountable();
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
