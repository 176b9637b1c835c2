/*
 * Draws a camera-facing "Nv <level>" label over an entity, tinted by colorFor and backed by a
 * translucent rectangle whose opacity comes from the client options. render pushes its own matrix
 * state and pops it before returning, so the caller's transform is left unchanged.
 */
package com.evbeno.recraftpets.client;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.joml.Matrix4f;

/** "Nv N" billboard above a pet, colored by level tier, with the vanilla nameplate background. */
public final class LevelTag {
    private LevelTag() {}

    public static void render(class_898 disp, class_327 font, class_1297 e, int lvl,
                              float offsetY, class_4587 ps, class_4597 buf, int light) {
        // Draws nothing for an entity that is not the same instance its world returns for its id.
        if (e.method_37908().method_8469(e.method_5628()) != e) return;
        if (disp.method_23168(e) > 48.0 * 48.0) return;   // distance cull

        class_2561 txt = class_2561.method_43470("Nv " + lvl);
        int rgb = colorFor(lvl);
        ps.method_22903();
        ps.method_22904(0.0, offsetY, 0.0);
        ps.method_22907(disp.method_24197());          // face camera
        // The negative x and y factors flip the glyph axes so the text reads upright once it faces
        // the camera.
        ps.method_22905(-0.02f, -0.02f, 0.02f);        // glyph pixels → world size
        Matrix4f mat = ps.method_23760().method_23761();
        float bgOpacity = class_310.method_1551().field_1690.method_19343(0.25f);  // same knob as vanilla nametags
        // The opacity becomes the alpha byte of an ARGB colour: 0.25 gives 63 << 24.
        int bg = (int)(bgOpacity * 255f) << 24;
        float x = -font.method_27525(txt) / 2f;
        font.method_30882(txt, x, 0, 0xFF000000 | rgb, false, mat, buf, class_327.class_6415.field_33993, bg, light);
        ps.method_22909();
    }

    private static int colorFor(int lvl) {
        // Tiers are tested from the highest down, so a level takes the first threshold it reaches:
        // 120 gets 0x5599FF, and anything below 15 gets 0xC8C8C8.
        if (lvl >= 1000) return 0xFF5555;
        if (lvl >= 500)  return 0xFFAA00;
        if (lvl >= 250)  return 0xAA55FF;
        if (lvl >= 100)  return 0x5599FF;
        if (lvl >= 60)   return 0x55FFFF;
        if (lvl >= 15)   return 0x55FF55;
        return 0xC8C8C8;
    }
}
