package com.evbeno.recraftpets.pet;

import java.util.List;

/**
 * Une étape d'évolution déclarée dans catalog.json.
 * Le palier est ATTEINT quand le niveau du pet atteint {@code minLevel} ;
 * cette étape porte alors son propre skin/animation/particules.
 *
 * Tous les noms d'assets sont optionnels : s'ils sont absents, on les hérite de la
 * définition de base du pet (voir les helpers ci-dessous). Les valeurs
 * 0 / null sont aussi interprétées comme "hériter de la définition de base du pet".
 */
public class PetStage {
    /** Identifiant de l'étape. */
    public String id;
    /** Nom affiché (tooltip). */
    public String name;
    /** Niveau minimum pour atteindre cette étape. */
    public int minLevel = 1;

    /** Nom du modèle d'entité. Défaut = modèle du pet. */
    public String model;
    /** Texture. Défaut = model. */
    public String texture;
    /** Préfixe d'animations (animation.{nom}.idle). Défaut = model. */
    public String animation;
    /** Override explicite de l'id d'animation d'idle (sinon animation.{animation}.idle). */
    public String idleAnimation;

    /** Échelle du modèle pour cette étape. 0 = hériter du pet. */
    public float scale = 0.0f;
    /** Taille native (px) du modèle de CETTE forme, pour la mise à l'échelle.
     *  0 = hériter du sizeUnit de base du pet. */
    public int sizeUnit = 0;
    /** Multiplicateur de taille (vignette). 0 = hériter du pet. */
    public float sizeMul = 0.0f;
    /** Taille monde EN JEU pour cette étape. 0 = hériter. */
    public float worldScale = 0.0f;
    /** Échelle de hitbox pour cette étape. 0 = hériter. */
    public float hitboxScale = 0.0f;

    /** HITBOX dédiée de CETTE étape (blocs, collision). 0 = hériter du pet. */
    public float hbW = 0.0f;
    /**
     * Only used together with hbW: a stage box applies when both are positive.
     */
    public float hbH = 0.0f;

    /** Émissif/glow de cette étape. null = hériter du pet. */
    public Boolean glow = null;

    /** Cette forme PEUT être montée (flag explicite). */
    public boolean mountable = false;
    /** Vitesse de monture pour cette étape. 0 = hériter du pet. */
    public float mountSpeed = 0.0f;

    /** Libellés informatifs de ce qui se débloque à cette étape. */
    public List<String> unlocks;

    /** Points de particules balisés pour cette étape (null/vide = ceux du pet). */
    public List<ParticleAnchor> particles;

    // ===== Résolutions qui font hériter de la définition de base =====

    public String modelName(PetDef def) { return notBlank(model) ? model : def.modelName(); }
    /**
     * Falls back to this stage's resolved model name, so a texture set only on the pet is not
     * inherited by a stage.
     */
    public String textureName(PetDef def) { return notBlank(texture) ? texture : modelName(def); }
    /**
     * Falls back to the stage model as well, not to the pet's animation field.
     */
    public String animationName(PetDef def) { return notBlank(animation) ? animation : modelName(def); }
    /**
     * Example: stage model "fox_adult" with no animation gives "animation.fox_adult.idle".
     */
    public String idleAnim(PetDef def) {
        return notBlank(idleAnimation) ? idleAnimation : "animation." + animationName(def) + ".idle";
    }

    private static boolean notBlank(String s) { return s != null && !s.isBlank(); }
}
