/*
 * Fifteen stand styles, each with a stored name and a light level. Only CRISTAL (8) and CELESTE
 * (6) are not zero. next and previous step through the declaration order and wrap around, so
 * reordering or adding constants changes the cycle.
 */
package com.evbeno.recraftpets.block;

import net.minecraft.class_3542;

/** Style du présentoir (propriété du bloc) ; {@code light} est le niveau de lumière associé. */
public enum StandStyle implements class_3542 {
    STONE("stone", 0),
    DEEPSLATE("deepslate", 0),
    OAK("oak", 0),
    DARK_OAK("dark_oak", 0),
    BAMBOO("bamboo", 0),
    QUARTZ("quartz", 0),
    AMETHYSTE("amethyste", 0),
    OR("or", 0),
    CUIVRE("cuivre", 0),
    FER("fer", 0),
    OBSIDIENNE("obsidienne", 0),
    PRISMARINE("prismarine", 0),
    CRISTAL("cristal", 8),       // lumineux
    CHAMPIGNON("champignon", 0),
    CELESTE("celeste", 6);       // lueur

    private final String name;
    private final int light;

    StandStyle(String name, int light) {
        this.name = name;
        this.light = light;
    }

    public int light() { return light; }

    public StandStyle next() {
        StandStyle[] all = values();
        return all[(this.ordinal() + 1) % all.length];
    }

    public StandStyle previous() {
        StandStyle[] all = values();
        // Adding all.length keeps the index from going negative: STONE gives (0-1+15)%15=14, which
        // is CELESTE; CELESTE.next() gives (14+1)%15=0, which is STONE.
        return all[(this.ordinal() - 1 + all.length) % all.length];
    }

    @Override public String method_15434() { return name; }
}
