/*
 * Three stand postures whose lowercase names serve as their stored strings. next cycles
 * DEBOUT→ASSIS→ENDORMI→DEBOUT. byName matches case-insensitively, and a null or unknown string
 * yields DEBOUT.
 */
package com.evbeno.recraftpets.block;

import net.minecraft.class_3542;

/** Posture du pet affiché sur le présentoir. */
public enum StandPose implements class_3542 {
    DEBOUT("debout"),
    ASSIS("assis"),
    ENDORMI("endormi");

    private final String name;

    StandPose(String name) { this.name = name; }

    public StandPose next() {
        StandPose[] all = values();
        return all[(this.ordinal() + 1) % all.length];
    }

    public static StandPose byName(String s) {
        for (StandPose p : values()) if (p.name.equalsIgnoreCase(s)) return p;
        return DEBOUT;
    }

    @Override public String method_15434() { return name; }
}
