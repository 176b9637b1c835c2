/*
 * Draws a button in the mod's colours. An active button gets a raised panel and an inactive one an
 * inset. Hovering adds a translucent veil, and the label colour follows the active and hover
 * state.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.ui.Ui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/** Bouton aux couleurs du mod : en relief, eclairci au survol, en creux et grise s'il est inactif. */
public class StyledButton extends class_4185 {
    private static final int TEXT = 0xFFCDB9E0;
    private static final int HOVER_TEXT = 0xFFFFC961;
    private static final int MUTED = 0xFF8F7AA6;
    private static final int HOVER_VEIL = 0x30FFFFFF;

    public StyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, class_4185.field_40754);
    }

    @Override
    public void method_48579(class_332 gg, int mouseX, int mouseY, float partialTick) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        // Hover counts only when the button is active, so an inactive button never shows the veil
        // or the hover colour.
        boolean hover = field_22763 && method_25405(mouseX, mouseY);
        if (field_22763) Ui.panel(gg, x, y, w, h);
        else Ui.inset(gg, x, y, w, h);
        if (hover) gg.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, HOVER_VEIL);
        // (h - 8) / 2 centres an 8-pixel text line; for h = 20 the text starts at y + 6.
        Ui.labelCentered(gg, class_310.method_1551().field_1772, method_25369(), x + w / 2, y + (h - 8) / 2,
                !field_22763 ? MUTED : hover ? HOVER_TEXT : TEXT);
    }
}
