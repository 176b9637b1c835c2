package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.ui.Ui;
import com.evbeno.recraftpets.entity.CompanionEntity;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * HUD des aptitudes de monture : deux cases (R / V) posées à droite de la
 * hotbar. Pendant le temps de recharge, la case est voilée par le bas et
 * affiche les secondes restantes ; une fois prête, elle montre le début
 * du nom de l aptitude.
 *
 * <p>Le temps de recharge vit dans {@link CooldownStore}, le HUD ne fait
 * que le lire.</p>
 */
public final class AbilityHud {

    /**
     * Each slot is 26 by 26 pixels with a 3 pixel gap, so the V slot starts 29 pixels to the right
     * of the R slot.
     */
    private static final int W = 26, H = 26, GAP = 3;

    /** Voile sombre qui recouvre la case pendant le recharge. */
    private static final int VEIL = 0xB4000000;

    public static void register() {
        HudRenderCallback.EVENT.register((graphics, tickDelta) ->
                render(graphics, graphics.method_51421(), graphics.method_51443()));
    }

    private static void render(class_332 graphics, int screenW, int screenH) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // Riding nothing, or something other than a companion, drops every stored cooldown, so
        // nothing carries over from the last mount.
        if (!(mc.field_1724.method_5854() instanceof CompanionEntity comp)) {
            CooldownStore.clear();
            return;
        }
        String pet = comp.getPetId();
        if (pet == null || pet.isEmpty()) return;

        // à droite de la hotbar (demi-largeur 91)
        int x = screenW / 2 + 91 + 4;
        // The bottom edge sits 2 pixels above the bottom of the screen.
        int y = screenH - H - 2;
        slot(graphics, mc, x, y, pet, "R", 0);
        slot(graphics, mc, x + W + GAP, y, pet, "V", 1);
    }

    private static void slot(class_332 graphics, class_310 mc, int x, int y,
                             String pet, String key, int index) {
        int left = CooldownStore.remaining(index);
        boolean ready = left <= 0;

        Ui.inset(graphics, x, y, W, H);

        if (!ready) {
            // The veil rises from the bottom of the 24 pixel inner area. For example, a fraction
            // of 0.5 gives round(12.0) = 12 pixels.
            int fill = Math.round(CooldownStore.fraction(index) * (H - 2));
            graphics.method_25294(x + 1, y + 1 + (H - 2 - fill), x + W - 1, y + H - 1, VEIL);
        }

        graphics.method_51433(mc.field_1772, key, x + 3, y + 3, ready ? 0xFFFFFFFF : 0xFF8F7AA6, false);

        if (ready) {
            String name = class_2561.method_43471(
                    "recraftpets.ability." + pet + "." + key).getString();
            // Names shorter than two characters are shown whole.
            String tag = name.length() >= 2 ? name.substring(0, 2) : name;
            graphics.method_51433(mc.field_1772, tag,
                    x + W - 3 - mc.field_1772.method_1727(tag), y + H - 11, 0xFFCDB9E0, false);
        } else {
            // For example, 21 ticks shows 2 and 20 ticks shows 1.
            String s = String.valueOf((left + 19) / 20);  // secondes, arrondi vers le haut
            graphics.method_51433(mc.field_1772, s,
                    x + (W - mc.field_1772.method_1727(s)) / 2, y + H - 11, 0xFFFFFFFF, true);
        }
    }

    private AbilityHud() {}
}
