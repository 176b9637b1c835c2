package com.evbeno.recraftpets.client.ui;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import net.minecraft.class_7833;

/**
 * Silhouettes du podium des collectionneurs : le joueur de face, avec son skin (celui de la liste
 * des joueurs connectes, sinon le skin par defaut de son UUID), bras poses selon la place.
 */
public final class PlayerFigure {

    /** 1er bras leves, 2e salue de la main, 3e bras croises. */
    public enum Pose { CHAMPION, WAVE, CROSSED }

    private PlayerFigure() {}

    /** Figure de {@code scale} pixels de haut, pieds centres sur (centerX, feetY). */
    public static void render(class_332 gg, int centerX, int feetY, float scale, String name, String uuid,
                              Pose pose, float timeSeconds) {
        class_2960 skin = skin(name, uuid);
        class_4587 m = gg.method_51448();
        m.method_22903();
        // Un pixel de skin par unite : la figure fait 32 pixels de skin de haut.
        m.method_46416(centerX, feetY, 0);
        // One skin pixel per unit, scaled so the 32-unit figure is scale pixels tall. With scale
        // 64, each skin pixel covers 2 screen pixels.
        m.method_22905(scale / 32f, scale / 32f, 1f);
        // The champion hops upward only. |sin(3t)| lifts by at most 1.5 skin pixels and repeats
        // about every 1.05 s, which is pi/3.
        if (pose == Pose.CHAMPION) m.method_46416(0, -Math.abs((float) Math.sin(timeSeconds * 3f)) * 1.5f, 0);

        // u and v are offsets in the 64x64 skin layout. x and y place each part relative to the
        // feet, centred on x 0.
        part(gg, skin, -4, -12, 4, 20, 4, 12);     // jambe droite
        part(gg, skin, 0, -12, 20, 52, 4, 12);     // jambe gauche
        part(gg, skin, -4, -24, 20, 20, 8, 12);    // corps
        part(gg, skin, -4, -32, 8, 8, 8, 8);       // tete
        // Drawn after the head on the same square, so the overlay layer covers it.
        part(gg, skin, -4, -32, 40, 8, 8, 8);      // chapeau

        float right, left;
        switch (pose) {
            case CHAMPION -> { right = 160f; left = -160f; }
            // The waving arm swings between 130 and 170 degrees, one full swing about every 0.79
            // s.
            case WAVE -> { right = 150f + 20f * (float) Math.sin(timeSeconds * 8f); left = 0f; }
            default -> { right = -60f; left = 60f; }
        }
        arm(gg, skin, -6, right, 44, 20);          // bras droit
        arm(gg, skin, 6, left, 36, 52);            // bras gauche
        m.method_22909();
    }

    /** Un bras de 4x12, tourne de {@code deg} autour de l'epaule (x, -22). */
    private static void arm(class_332 gg, class_2960 skin, int x, float deg, int u, int v) {
        class_4587 m = gg.method_51448();
        m.method_22903();
        // The pivot is the shoulder at (x, -22). The arm starts 2 units above and to the left of
        // it, so it turns about its top middle.
        m.method_46416(x, -22, 0);
        m.method_22907(class_7833.field_40718.rotationDegrees(deg));
        part(gg, skin, -2, -2, u, v, 4, 12);
        m.method_22909();
    }

    private static void part(class_332 gg, class_2960 skin, int x, int y, int u, int v, int w, int h) {
        // The 64, 64 is the skin texture size, which keeps u and v in skin pixels.
        gg.method_25291(skin, x, y, 0, u, v, w, h, 64, 64);
    }

    /** Skin du joueur s'il est dans la liste des joueurs, sinon celui par defaut de son UUID. */
    private static class_2960 skin(String name, String uuid) {
        UUID id;
        try {
            id = UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            // A string that is not a UUID falls back to the UUID derived from "OfflinePlayer:"
            // plus the name, as offline-mode servers derive it.
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }
        class_310 mc = class_310.method_1551();
        // Without a network handler there is no player list, so the default skin for the id is
        // used.
        class_640 entry = mc.method_1562() == null ? null : mc.method_1562().method_2871(id);
        return entry != null ? entry.method_2968() : class_1068.method_4648(id);
    }
}
