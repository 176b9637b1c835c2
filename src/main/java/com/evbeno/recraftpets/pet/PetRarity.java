package com.evbeno.recraftpets.pet;

import net.minecraft.class_124;

/** Rareté d'un familier, avec son nom affiché et sa couleur. */
public enum PetRarity {
    COMMUN("Commun", class_124.field_1068),
    RARE("Rare", class_124.field_1075),
    EPIQUE("Epique", class_124.field_1076),
    LEGENDAIRE("Legendaire", class_124.field_1065),
    MYTHIQUE("Mythique", class_124.field_1061);

    private final String displayName;
    private final class_124 color;

    PetRarity(String displayName, class_124 color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String displayName() { return displayName; }
    public class_124 color() { return color; }

    /** Parse tolérant : un ID inconnu retombe sur COMMUN. */
    public static PetRarity byName(String name) {
        // Compares against the constant name, not displayName, ignoring case. A null name matches
        // nothing and gives COMMUN.
        for (PetRarity r : values()) {
            if (r.name().equalsIgnoreCase(name)) return r;
        }
        return COMMUN;
    }
}
