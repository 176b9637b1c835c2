package com.evbeno.recraftpets.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/** Trousse de dessin des ecrans du mod : cadres, boites, onglets, textes, barres, infobulles. */
public final class Ui {
    // Palette violette des ecrans.
    private static final int EDGE = 0xFF0E0814;       // contour sombre
    /**
     * The only colour with alpha under 0xFF, so the window background is slightly see-through.
     */
    private static final int WINDOW = 0xF0221830;     // fond de fenetre
    private static final int RAISED = 0xFF3A2A4E;     // boite en relief
    private static final int SUNKEN = 0xFF1A1224;     // boite en creux
    private static final int LIGHT = 0xFF5C4778;      // arete eclairee
    private static final int SHADE = 0xFF120B1A;      // arete ombree
    private static final int TRACK = 0xFF140D1C;      // fond de barre
    private static final int THUMB = 0xFF8F7AA6;      // curseur
    private static final int TOOLTIP_W = 200;         // largeur du texte d'infobulle

    private Ui() {}

    /** Cadre d'ecran entier. */
    public static void window(class_332 gg, int x, int y, int w, int h) {
        gg.method_25294(x, y, x + w, y + h, EDGE);
        gg.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, WINDOW);
        // A one-pixel highlight just inside the top edge.
        gg.method_25294(x + 2, y + 2, x + w - 2, y + 3, LIGHT);
    }

    /** Boite en relief (fenetre surgissante, podium, carte choisie). */
    public static void panel(class_332 gg, int x, int y, int w, int h) {
        box(gg, x, y, w, h, RAISED, LIGHT, SHADE);
    }

    /** Boite en creux (listes, cartes, cases du HUD). */
    public static void inset(class_332 gg, int x, int y, int w, int h) {
        box(gg, x, y, w, h, SUNKEN, SHADE, LIGHT);
    }

    /** Trait horizontal grave : une ligne sombre sur une ligne claire. */
    public static void divider(class_332 gg, int x, int y, int w) {
        gg.method_25294(x, y, x + w, y + 1, SHADE);
        gg.method_25294(x, y + 1, x + w, y + 2, LIGHT);
    }

    /** Onglet : en relief quand il est choisi, en creux sinon. */
    public static void tab(class_332 gg, int x, int y, int w, int h, boolean selected) {
        if (selected) panel(gg, x, y, w, h);
        else inset(gg, x, y, w, h);
    }

    public static void label(class_332 gg, class_327 font, class_2561 text, int x, int y, int argb) {
        gg.method_51439(font, text, x, y, argb, false);
    }

    public static void labelCentered(class_332 gg, class_327 font, class_2561 text, int centerX, int y, int argb) {
        // Integer halving: an odd text width leaves the text half a pixel left of centre.
        gg.method_51439(font, text, centerX - font.method_27525(text) / 2, y, argb, false);
    }

    /** Barre de progression, remplie a {@code fraction} (0..1). */
    public static void bar(class_332 gg, int x, int y, int w, int h, float fraction, int argb) {
        gg.method_25294(x, y, x + w, y + h, EDGE);
        gg.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRACK);
        // The fraction is clamped to 0..1 inside a 1-pixel border. With w 52 and fraction 0.5 the
        // fill is 25 px. NaN rounds to 0, giving an empty bar.
        int fill = Math.round((w - 2) * Math.max(0f, Math.min(1f, fraction)));
        if (fill > 0) gg.method_25294(x + 1, y + 1, x + 1 + fill, y + h - 1, argb);
    }

    /** Ascenseur vertical : {@code position} de 0 (haut) a 1 (bas), curseur de {@code thumbH}. */
    public static void scrollbar(class_332 gg, int x, int y, int w, int h, float position, int thumbH) {
        gg.method_25294(x, y, x + w, y + h, TRACK);
        // The thumb is at least 4 px and at most h, unless h itself is under 4. With h 100, thumbH
        // 20 and position 0.5, ty is y + 40.
        int th = Math.max(4, Math.min(h, thumbH));
        int ty = y + Math.round((h - th) * Math.max(0f, Math.min(1f, position)));
        gg.method_25294(x, ty, x + w, ty + th, THUMB);
    }

    /** Infobulle : le titre, la commande s'il y en a une, puis le texte coupe en lignes. */
    public static void tooltip(class_332 gg, class_327 font, class_2561 title, @Nullable String command,
                               String body, int mouseX, int mouseY) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(title);
        if (command != null) lines.add(class_2561.method_43470(command).method_27692(class_124.field_1063));
        for (String l : wrap(font, body, TOOLTIP_W)) lines.add(class_2561.method_43470(l).method_27692(class_124.field_1080));
        gg.method_51434(font, lines, mouseX, mouseY);
    }

    /**
     * Order matters: edge, then fill, then the top and left lines, then the bottom and right
     * lines, so the bottom-right colour wins at the shared corners. panel and inset swap the two
     * line colours.
     */
    private static void box(class_332 gg, int x, int y, int w, int h, int fill, int topLeft, int bottomRight) {
        gg.method_25294(x, y, x + w, y + h, EDGE);
        gg.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        gg.method_25294(x + 1, y + 1, x + w - 1, y + 2, topLeft);
        gg.method_25294(x + 1, y + 1, x + 2, y + h - 1, topLeft);
        gg.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, bottomRight);
        gg.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, bottomRight);
    }

    /** Coupe {@code s} en lignes de {@code maxW} pixels au plus, aux espaces. */
    private static List<String> wrap(class_327 font, String s, int maxW) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Splits on single spaces, so double spaces give empty words that add extra spaces. An
        // empty string yields no lines at all.
        for (String w : s.split(" ")) {
            String test = cur.length() == 0 ? w : cur + " " + w;
            // The first word of a line is always taken, so a single word wider than maxW stays on
            // one line uncut.
            if (cur.length() > 0 && font.method_1727(test) > maxW) {
                lines.add(cur.toString());
                cur = new StringBuilder(w);
            } else {
                cur = new StringBuilder(test);
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        return lines;
    }
}
