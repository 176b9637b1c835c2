package com.evbeno.recraftpets.pet;

/**
 * Point de particules balisé sur le modèle, déclaré dans catalog.json (pet ou étape)
 * ou repris du manifeste. Positions en pixels du modèle.
 */
public class ParticleAnchor {
    /** Identifiant du point. */
    public String id;
    /** Position (px du modèle). */
    public float x, y, z;
    /** Rayon de l'émission (px). */
    public float radius;
    /** Densité d'émission. */
    public float density;
    /** Plan d'émission : "horizontal", "vertical" ou "fall". */
    public String plane = "horizontal";
    /** Couleur "#RRGGBB". */
    public String color = "#FFFFFF";
    /** Nom de particule (particle_specs.json) ; inconnu = "glow". */
    public String style = "glow";
}
