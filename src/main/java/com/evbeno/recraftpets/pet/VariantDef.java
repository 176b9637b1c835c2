package com.evbeno.recraftpets.pet;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * VARIANTE : une expression alternative du même modèle, déclarée dans catalog.json.
 * Un variant marqué "default": true (ou d'id vide) est traité comme le défaut.
 */
public class VariantDef {
    /** Identifiant technique du variant (vide = défaut). */
    public String id = "";
    /** Nom affiché. */
    public String name;

    /** Type de variante. */
    public String kind = "colour";

    /** Nom de la texture alternative à substituer à celle du pet. Null = hériter. */
    public String texture;

    /** Textures de remplacement par clé. */
    public Map<String,String> textures;

    /** Marqueur de variante par défaut. */
    @SerializedName("default")
    public boolean defaultVariant = false;

    /** Marqueur SKU cosmétique. */
    public boolean sku = false;

    /** Poids du tirage. */
    public double weight = 1.0;

    /** Tiers d'œufs associés. */
    public List<String> eggTiers;

    /** Stade minimal requis (id de stade). */
    public String minStage;

    /** @return Vrai si cette variante est le défaut (marquée défaut ou identifiant vide). */
    public boolean isDefault() {
        // A null or blank id counts as default even without the flag. variantById matches such a
        // variant with the query "".
        return defaultVariant || id == null || id.isBlank();
    }
}
