package com.evbeno.recraftpets.pet;

/**
 * Vue en lecture seule du skin résolu d'un pet.
 *
 * @param model       modèle
 * @param texture     texture
 * @param animation   préfixe d'anim
 * @param idleAnim    animation d'idle
 * @param shinyTint   teinte shiny (0 = aucune)
 * @param emissive    rendu émissif
 * @param recolorMask texture masque de recolorisation
 * @param customTint  teinte personnalisée (0 = aucune)
 */
public record ResolvedCosmetic(
        String model, String texture, String animation, String idleAnim,
        int shinyTint, boolean emissive, String recolorMask, int customTint) {
}
