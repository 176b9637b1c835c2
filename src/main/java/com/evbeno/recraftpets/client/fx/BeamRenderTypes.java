package com.evbeno.recraftpets.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

/**
 * RenderType additif sur <b>écriture couleur</b> (sans écriture de profondeur), pour
 * les coupes lumineuses : elles <em>se cumulent</em> où elles se croisent (plus vif qu'un
 * blend d'alpha) sans fermer la colonne à ce qui est derrière.
 */
final class BeamRenderTypes extends class_1921 {

    /**
     * Only one render type is built per texture. Later calls with an equal id get the cached
     * instance back.
     */
    private static final Map<class_2960, class_1921> CACHE = new HashMap<>();

    /** RenderType additif (couleur seule, sans profondeur) pour la texture donnée. */
    static class_1921 additive(class_2960 texture) {
        // The lambda must use t, not texture. Both hold the same id, but only t belongs to the key
        // being computed.
        return CACHE.computeIfAbsent(texture, t -> method_24049(
            "recraftpets_beam", class_290.field_20888, class_293.class_5596.field_27382, 4096,
            /* affectsCrumbling = */ false, /* sortOnUpload = */ true,
            class_1921.class_4688.method_23598()
                .method_34578(field_29441)
                .method_34577(new class_4668.class_4683(t, false, false))
                .method_23615(field_21367)
                .method_23603(field_21345)
                .method_23608(field_21383)
                // Pas d'écriture de profondeur : ça empêche une face lointaine d'une colonne
                // d'occulter une coupe plus proche par test de profondeur. Les
                // coupes sont déjà additives (leurs couches se cumulent), et rendues triées.
                .method_23616(field_21350)
                .method_23617(false)));
    }

    /**
     * This constructor only lets the class extend class_1921 and reach its protected builders and
     * constants. Nothing here calls it.
     */
    private BeamRenderTypes() {
        super("recraftpets_beam_unused", class_290.field_1592, class_293.class_5596.field_27382,
            0, false, false, () -> {}, () -> {});
    }
}
