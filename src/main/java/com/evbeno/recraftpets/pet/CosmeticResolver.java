package com.evbeno.recraftpets.pet;

/**
 * Résout l'apparence à afficher à partir de la définition + la progression.
 */
public final class CosmeticResolver {

    /** Teinte par défaut d'un compagnon shiny. */
    private static final int DEFAULT_SHINY_TINT = 0xFFB0E0FF;

    private CosmeticResolver() {}

    /**
     * Pipeline d'apparence :
     * <ol>
     *   <li><b>shiny</b> → texture {@code _shiny} exclusive, jamais de teinte.</li>
     *   <li>sinon variante (texture dédiée ou suffixe) ;</li>
     *   <li>+ <b>teinte perso</b> (customTint) via le masque de recoloration du familier,
     *       seulement s'il en a un.</li>
     * </ol>
     */
    public static ResolvedCosmetic resolve(PetDef def, StageView stage, String variant,
                                           boolean shiny, int customTint) {
        String texture;
        // Shiny ignores the variant: the result is always the stage texture plus "_shiny".
        if (shiny) {
            // Shiny = texture dédiée, exclusive → pas de teinte par-dessus.
            texture = stage.texture() + "_shiny";
        } else {
            texture = resolveTexture(def, stage, variant);
        }
        // Teinte perso appliquée uniquement via le masque de recoloration ; le shiny
        // reste une texture dédiée exclusive, jamais teintée.
        String mask = null;
        int tint = -1;
        // A tint applies only when the pet is not shiny, the def has a non-blank mask, and
        // customTint is not -1, which means "no custom tint".
        if (!shiny && def != null && def.recolorMask != null && !def.recolorMask.isBlank()
                && customTint != -1) {
            mask = def.recolorMask;
            tint = customTint;
        }
        return new ResolvedCosmetic(stage.model(), texture, stage.animation(), stage.idleAnim(), 0, false, mask, tint);
    }

    /** Texture du palier, ou celle de la variante (texture dédiée, sinon suffixe {@code _variante}). */
    private static String resolveTexture(PetDef def, StageView stage, String variant) {
        // Aucune variante → texture par défaut du palier.
        if (def == null || variant == null || variant.isBlank()) return stage.texture();
        // An unknown or default variant uses the stage texture. A dedicated texture wins;
        // otherwise the name is suffixed, so "fox" with "snow" gives "fox_snow".
        VariantDef v = def.variantById(variant);
        if (v == null || v.isDefault()) return stage.texture();
        if (v.texture != null && !v.texture.isBlank()) return v.texture;
        return stage.texture() + "_" + variant;
    }

    private static int parseHexArgb(String hex, int fallback) {
        if (hex == null) return fallback;
        String s = hex.trim();
        if (s.startsWith("#")) s = s.substring(1);
        try {
            // Six digits get an opaque alpha: "#FF8800" gives 0xFFFF8800. Eight digits are parsed
            // as a long so that "FFB0E0FF" fits, and any other length returns the fallback.
            if (s.length() == 6) return 0xFF000000 | Integer.parseInt(s, 16);
            if (s.length() == 8) return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException nfe) {
            return fallback;
        }
        return fallback;
    }
}
