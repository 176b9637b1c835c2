package com.evbeno.recraftpets.talent;

/** Un nœud de talent (config). */
public class TalentNode {
    /** Niveau requis (rang d'ascension pour les nœuds d'ascension). */
    public int level;
    /** Stade requis (0 = toujours). */
    public int stage = 0;
    public String id = "";
    public String name = "";
    public String desc = "";
    /** ATTRIBUTE | MOB_EFFECT | CRIT_CHANCE | CRIT_DAMAGE | EVASION | LIFESTEAL | XP_MULT | POWER | SIGNATURE */
    public String type = "ATTRIBUTE";
    /** Nom vanilla de l'attribut / id de l'effet, ou clé de signature. */
    public String effect = "";
    /**
     * Scaled by the ascension multiplier, except for MOB_EFFECT, where it is the amplifier.
     */
    public double value = 0;
    /** Pour ATTRIBUTE : "add" ou "mult". */
    public String op = "add";
    /** PLAYER | COMPANION | BOTH */
    public String target = "BOTH";
    /** Vrai = le bonus ne vaut que si le familier est DÉPLOYÉ. */
    public boolean deployed = false;
    /** Libellé (optionnel). */
    public String label = "";

    /**
     * Used by Gson. Field initializers supply defaults for keys the JSON omits.
     */
    public TalentNode() {
    }

    public TalentNode(int level, String id, String name, String type, String effect,
                      double value, String op, String target, boolean deployed) {
        this.level = level;
        this.id = id;
        this.name = name;
        this.type = type;
        this.effect = effect;
        this.value = value;
        this.op = op;
        this.target = target;
        this.deployed = deployed;
    }

    public boolean isSignature() {
        // Case-insensitive. A signature node contributes only its effect key.
        return "SIGNATURE".equalsIgnoreCase(type);
    }
}
