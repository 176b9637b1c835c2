package com.evbeno.recraftpets.pet;

import java.util.List;

/**
 * Vue CONCRÈTE d'une forme de progression, résolue depuis une étape déclarée
 * ou depuis la forme de base.
 *
 * @param index      index de la forme (0 = base, sinon 1-based dans la liste des stages)
 * @param id         id de la forme
 * @param model      nom de modèle
 * @param texture    texture
 * @param animation  préfixe d'anim
 * @param idleAnim   animation d'idle de cette forme
 * @param scale      échelle du modèle
 * @param mountable  cette forme peut être montée
 * @param mountSpeed vitesse de monture
 * @param sizeMul    multiplicateur de taille (vignette)
 * @param worldScale taille EN JEU
 * @param glow       émissif permanent de cette forme
 * @param unlocks    libellés informatifs de ce que cette forme débloque
 */
public record StageView(
        int index, String id,
        String model, String texture, String animation, String idleAnim,
        float scale, boolean mountable, float mountSpeed,
        float sizeMul, float worldScale, boolean glow,
        List<String> unlocks) {

    /** Forme de base (palier 0) du pet, null-safe. */
    public static StageView base(PetDef def) {
        // Used when the definition is missing, so callers always get usable non-null names.
        if (def == null) {
            // PetDef introuvable : vue placeholder.
            return new StageView(0, "baby",
                    "pet_placeholder", "pet_placeholder",
                    "pet_placeholder", "animation.pet_placeholder.idle",
                    1.0f, false, 0.35f,
                    1.0f, 0.5f, false, List.of());
        }
        // The base form always has id "baby" and is never mountable. A non-positive sizeMul
        // becomes 1, while scale is copied as declared.
        return new StageView(0, "baby",
                def.modelName(), def.textureName(), def.animationName(), def.idleAnim(),
                def.scale, /* mountable */ false, def.mountSpeed,
                def.sizeMul > 0f ? def.sizeMul : 1.0f, def.worldScale, def.glow, List.of());
    }
}
