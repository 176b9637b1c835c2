package com.evbeno.recraftpets.client.ui;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Icones d'interface par nom de sprite : {@code ns:nom} se lit dans
 * {@code ns:textures/gui/sprites/nom.png}, etiree sur la case donnee.
 */
public final class GuiSprites {
    private GuiSprites() {}

    public static void blit(class_332 gg, class_2960 sprite, int x, int y, int w, int h) {
        // For example, ns:icons/star is read from ns:textures/gui/sprites/icons/star.png.
        class_2960 tex = new class_2960(sprite.method_12836(), "textures/gui/sprites/" + sprite.method_12832() + ".png");
        // The texture size passed is w by h, so the whole image is stretched onto the box.
        gg.method_25291(tex, x, y, 0, 0f, 0f, w, h, w, h);
    }
}
