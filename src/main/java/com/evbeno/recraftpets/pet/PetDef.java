package com.evbeno.recraftpets.pet;

import java.util.List;

/** Définition d'un familier, lue dans catalog.json. */
public class PetDef {
    public String id;
    public String name;
    /**
     * Parsed case-insensitively by PetRarity.byName. Any other value, or null, resolves to COMMUN.
     */
    public String rarity = "COMMUN"; // COMMUN/RARE/EPIQUE/LEGENDAIRE/MYTHIQUE
    public String description = "";
    /** Vrai = obtenable ; faux = actuellement en retrait. */
    public boolean available = true;

    // Nom de base des assets. Optionnels : si absents, on déduit par convention.
    public String model;
    public String texture;
    public String animation;
    public String idleAnimation;

    public float scale = 1.0f;
    public float followHeight = 1.5f;
    public float followSide = 0.75f;
    public float followBack = 0.0f;
    // Position épaule.
    public float shoulderHeight = 1.4f;
    public float shoulderSide = 0.38f;
    // Position en orbite.
    public float orbitRadius = 1.4f;
    public float orbitHeight = 1.2f;

    /** Taille visuelle maximale. 0 = auto (scale × 1.6). */
    public float maxScale = 0f;

    // === Mise à l'échelle de la vignette ===
    // sizeUnit = taille native du modèle en px, sizeMul = finesse de la taille.
    public int sizeUnit = 16;
    public float sizeMul = 1.0f;

    // === Taille EN JEU (entité), distincte du sizeUnit ===
    public float worldScale = 0.5f;
    public float hitboxScale = 1.0f;
    // Multiplicateurs de stats.
    public double hpMul = 1.0;
    public double dmgMul = 1.0;
    /** Vrai = émissif permanent. */
    public boolean glow = false;
    /** Étapes d'évolution déclarées par niveau (null = aucune). */
    public List<PetStage> stages;
    /** Variantes listées dans catalog.json (null = aucune). */
    public List<VariantDef> variants;
    /** Balisage des points de particules (anchors nommés). Null = aucun. */
    public List<ParticleAnchor> particles;

    // === Idle, marche, projectiles ===
    /** Animations "one-shot" (noms suffixe, ex "groom") jouées à l'idle. */
    public List<String> idleOneShots;
    /** Suffixe d'anim de marche. */
    public String walkAnimation;
    /** Suffixe d'anim de pose assise. */
    public String sitAnimation;
    // Emplacements de projectiles (null = pas de projectile).
    public String castBolt;   // projectile de base
    public String castNova;   // explosion / AoE
    // Rayons de la sphère de boules lancées. Null = aucune.
    public float[] ballRadius;

    // === Combat & cycle de vie ===
    // Animation jouée à chaque coup porté, et sa durée en ticks.
    public String attackAnimation;
    public int attackAnimTicks = 10;
    // Animation jouée quand le pet est blessé.
    public String hurtAnimation;
    public int hurtAnimTicks = 8;
    // Pose d'alerte jouée quand un hostile approche.
    public String aggroAnimation;
    public int aggroAnimTicks = 12;
    // Animation de mort.
    public String deathAnimation;

    // === Montures, vol & hitbox dédiée ===
    /** Le familier peut être chevauché. */
    public boolean rideable = false;
    /** Type de monture : "GROUND" ou "FLYING". */
    public String mountType = "GROUND";
    /** Vitesse de déplacement quand ridé. */
    public float mountSpeed = 0.35f;
    /** Hauteur du joueur ridé (blocs). */
    public float mountRideHeight = 0.6f;
    /** Anim de vol (suffixe). Ex "flying". */
    public String flyAnimation;
    /** Vol en piqué. */
    public boolean diveFlight = false;
    /** Offset fin du siège du joueur ridé. 0,0,0 = valeurs par défaut. */
    public float seatUp = 0f, seatFwd = 0f, seatSide = 0f;
    /** Hitbox de collision dédiée (blocs). 0 = auto. */
    public float hbW = 0f, hbH = 0f;

    // === Shiny & recolorisation ===
    public String shinyTint;      // teinte shiny (null = pas de variante shiny)
    public boolean shinyEmissive = false; // émissif shiny uniquement
    public String recolorMask;    // texture masque de recolorisation (null = non recolorable)
    public List<String> recolorPalette; // palette nommée optionnelle

    public PetRarity rarityEnum() {
        return PetRarity.byName(rarity);
    }

    /** Échelle max effective (maxScale, sinon scale × 1.6). */
    public float maxScaleResolved() {
        // Example: with maxScale 0 and scale 0.5, this returns 0.8. A negative maxScale also falls
        // back to the derived value.
        return maxScale > 0f ? maxScale : scale * 1.6f;
    }

    /** Vrai si ce familier a des étapes d'évolution déclarées. */
    public boolean hasStages() {
        return stages != null && !stages.isEmpty();
    }

    /** Vrai si un masque de recoloration est déclaré. */
    public boolean isRecolorable() {
        return recolorMask != null && !recolorMask.isBlank();
    }

    /** Index d'étape (1-based) dont l'id vaut stageId ; 0 si absent. */
    public int stageIndexOfId(String stageId) {
        if (stageId == null || stages == null) return 0;
        for (int i = 0; i < stages.size(); i++) {
            // The result is 1-based so that 0 can mean "not found". It lines up with the stageView
            // index, where 0 is the base form.
            if (stageId.equals(stages.get(i).id)) return i + 1;
        }
        return 0;
    }

    /** Variante par id déclarée dans catalog.json, null si inconnue (un id null compte comme ""). */
    public VariantDef variantById(String variantId) {
        // A null query never matches, not even a default variant with no id.
        if (variants == null || variantId == null) return null;
        for (VariantDef v : variants) {
            // A variant without an id is matched by the query "".
            String vid = v.id == null ? "" : v.id;
            if (variantId.equals(vid)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Fallback chain: model, else id. texture and animation then fall back to this resolved model
     * name, not to id directly.
     */
    public String modelName() { return notBlank(model) ? model : id; }
    public String textureName() { return notBlank(texture) ? texture : modelName(); }
    public String animationName() { return notBlank(animation) ? animation : modelName(); }
    public String idleAnim() {
        // Example: id "fox" with no model, animation or idleAnimation gives "animation.fox.idle".
        return notBlank(idleAnimation) ? idleAnimation : "animation." + animationName() + ".idle";
    }
    public String displayName() { return notBlank(name) ? name : id; }

    private static boolean notBlank(String s) { return s != null && !s.isBlank(); }
}
