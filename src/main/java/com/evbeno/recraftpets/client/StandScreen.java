/*
 * Shows a stand's setup screen, built from the OpenStandPacket the server sends, with a preview of
 * the chosen pet and rows of buttons for pet, pose, size, style and orientation. Each button
 * changes a field held in this screen and calls rebuild, so the button labels match the new state.
 * Nothing reaches the server until the Valider button, which sends one StandConfigPacket with
 * every choice and then closes the screen. Drawing reads the same fields each frame: panel,
 * preview, text labels lined up with the button rows, then the widgets on top.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.block.StandStyle;
import com.evbeno.recraftpets.client.ui.Ui;
import com.evbeno.recraftpets.network.OpenStandPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.network.StandConfigPacket;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_437;

/**
 * Ecran du presentoir : affiche le compagnon pose et permet de regler sa presentation.
 */
public class StandScreen extends class_437 {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 276;

    // Rythme vertical du panneau (relatif a `top`).
    private static final int Y_TITLE = 10;
    private static final int Y_PREVIEW = 26;
    private static final int PREVIEW_H = 92;
    private static final int Y_ROWS = Y_PREVIEW + PREVIEW_H + 10;
    private static final int ROW_H = 24;     // hauteur d'une ligne de reglage

    private final class_2338 pos;
    private final List<OpenStandPacket.Entry> owned;
    private int index;             // -1 = aucun familier (socle vide)
    private StandPose pose;
    private float scale;
    private float yaw;
    private StandStyle style;
    private int left;
    private int top;

    /**
     * The owned list is copied. pose comes from StandPose.byName, and style goes through
     * styleByName, which falls back to STONE. index stays -1 when no owned entry has the stand's
     * current pet id, so the screen then opens on the empty stand.
     */
    private StandScreen(OpenStandPacket msg) {
        super(class_2561.method_43470("Presentoir"));
        this.pos = msg.pos();
        this.owned = new ArrayList<>(msg.owned());
        this.pose = StandPose.byName(msg.pose());
        this.scale = msg.scale();
        this.yaw = msg.yaw();
        this.style = styleByName(msg.style());
        // Demarre sur le familier deja pose, s'il est dans la liste.
        this.index = -1;
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).petId().equals(msg.petId())) {
                this.index = i;
                break;
            }
        }
    }

    public static void open(OpenStandPacket msg) {
        class_310.method_1551().method_1507(new StandScreen(msg));
    }

    @Override
    protected void method_25426() {
        // Centers the panel. left and top must be set before rebuild, because every button
        // position is measured from them.
        this.left = (this.field_22789 - PANEL_W) / 2;
        this.top = (this.field_22790 - PANEL_H) / 2;
        rebuild();
    }

    private void rebuild() {
        // Clears the old widgets so repeated rebuilds do not stack duplicate buttons. The rebuild
        // runs after every change so the pose label shows the new pose.
        method_37067();
        int y = top + Y_ROWS;
        // Familier.
        method_37063(new StyledButton(left + 12, y, 24, 20, class_2561.method_43470("<"),
                b -> { cycle(-1); rebuild(); }));
        method_37063(new StyledButton(left + PANEL_W - 36, y, 24, 20, class_2561.method_43470(">"),
                b -> { cycle(1); rebuild(); }));
        y += ROW_H;
        // Pose.
        method_37063(new StyledButton(left + 12, y, PANEL_W - 24, 20,
                Lang.c("Pose : %s", poseName(pose)),
                b -> { pose = pose.next(); rebuild(); }));
        y += ROW_H;
        // Taille.
        method_37063(new StyledButton(left + 12, y, 24, 20, class_2561.method_43470("-"),
                b -> { setScale(scale - 0.1f); rebuild(); }));
        method_37063(new StyledButton(left + PANEL_W - 36, y, 24, 20, class_2561.method_43470("+"),
                b -> { setScale(scale + 0.1f); rebuild(); }));
        y += ROW_H;
        // Style.
        method_37063(new StyledButton(left + 12, y, 24, 20, class_2561.method_43470("<"),
                b -> { style = style.previous(); rebuild(); }));
        method_37063(new StyledButton(left + PANEL_W - 36, y, 24, 20, class_2561.method_43470(">"),
                b -> { style = style.next(); rebuild(); }));
        y += ROW_H;
        // Orientation, par pas de 22,5 degres.
        method_37063(new StyledButton(left + 12, y, 24, 20, class_2561.method_43470("<"),
                b -> { yaw = ((yaw - 22.5f) + 360.0f) % 360.0f; rebuild(); }));
        // Stepping right wraps 337.5 + 22.5 = 360 to 0. The left button adds 360 before the
        // modulo, so 0 - 22.5 becomes 337.5 rather than -22.5.
        method_37063(new StyledButton(left + PANEL_W - 36, y, 24, 20, class_2561.method_43470(">"),
                b -> { yaw = (yaw + 22.5f) % 360.0f; rebuild(); }));

        // Only this button sends the choices. Until it is pressed, the choices exist only in this
        // screen's fields.
        method_37063(new StyledButton(left + (PANEL_W - 110) / 2, top + PANEL_H - 26, 110, 20,
                Lang.c("Valider"), b -> apply()));
    }

    // index = -1 : socle vide ; 0..n-1 : un familier dans l'ordre de la liste.
    private void cycle(int dir) {
        // n counts the owned pets plus the empty slot. index is shifted by one so -1 becomes 0,
        // and the second modulo keeps the result positive. With 3 pets (n=4): index -1 going left
        // gives ((0-1)%4+4)%4-1 = 2, the last pet; index 2 going right gives 4%4-1 = -1, the empty
        // stand.
        int n = owned.size() + 1;
        int cur = index + 1;
        index = (((cur + dir) % n) + n) % n - 1;
    }

    private void setScale(float v) {
        // Rounds to a tenth first, so repeated 0.1 steps do not drift, then clamps to 0.5..1.5.
        // For example, 1.5 + 0.1 rounds to 1.6 and clamps back to 1.5.
        this.scale = Math.max(0.5f, Math.min(1.5f, Math.round(v * 10.0f) / 10.0f));
    }

    private void apply() {
        // With no pet chosen (index -1), the packet carries an empty pet id. Pose and style are
        // sent as their method_15434 names.
        String petId = index < 0 ? "" : owned.get(index).petId();
        PetNetwork.toServer(new StandConfigPacket(pos, petId, pose.method_15434(), scale, yaw,
                style.method_15434()));
        method_25419();
    }

    /** Dessine les widgets de l'ecran. */
    private void renderWidgets(class_332 gg, int mouseX, int mouseY, float partialTick) {
        for (class_4068 widget : field_33816) {
            widget.method_25394(gg, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        method_25420(gg);
        Ui.window(gg, left, top, PANEL_W, PANEL_H);
        int cx = left + PANEL_W / 2;

        Ui.labelCentered(gg, field_22793, Lang.c("Presentoir"), cx, top + Y_TITLE, 0xFFFFC961);

        Ui.inset(gg, left + 12, top + Y_PREVIEW, PANEL_W - 24, PREVIEW_H);
        // Apercu du familier choisi.
        OpenStandPacket.Entry sel = index < 0 ? null : owned.get(index);
        if (sel != null) {
            // The preview icon stands 14 px above the inset's bottom edge. Its size of 46 is
            // multiplied by the chosen scale, so 0.5 draws at 23 and 1.5 at 69.
            int feet = top + Y_PREVIEW + PREVIEW_H - 14;
            PetIconRenderer.render(gg, cx, feet, Math.round(46f * scale),
                    sel.petId(), sel.variant(), sel.shiny(), sel.stage(), sel.level());
        } else {
            Ui.labelCentered(gg, field_22793, Lang.c("Socle vide"), cx, top + Y_PREVIEW + 46 - 4, 0xFF8F7AA6);
        }

        String name = Lang.t("Aucun familier");
        int nameColor = 0xFFCDB9E0;
        if (sel != null) {
            PetDef def = PetCatalog.get(sel.petId());
            name = def != null ? def.displayName() : sel.petId();
            // The rarity color may be null. A color from it gets a full alpha byte OR'd in;
            // otherwise, or when the pet id is not in the catalog, the name is drawn white.
            Integer rc = def != null ? def.rarityEnum().color().method_532() : null;
            nameColor = rc != null ? (0xFF000000 | rc) : 0xFFFFFFFF;
        }
        Ui.labelCentered(gg, field_22793, class_2561.method_43470(name), cx, top + Y_ROWS + 6, nameColor);

        // Buttons sit at Y_ROWS plus 0, 24, 48, 72 and 96 for pet, pose, size, style and
        // orientation. The +48 skips the pet and pose rows, and the +6 puts each label level with
        // its pair of side buttons.
        int y = top + Y_ROWS + 48 + 6;
        Ui.labelCentered(gg, field_22793, Lang.c("Taille : %s", String.format(Locale.ROOT, "%.1f", scale)),
                cx, y, 0xFFCDB9E0);
        y += ROW_H;
        Ui.labelCentered(gg, field_22793, Lang.c("Style : %s", styleName(style)), cx, y, 0xFFCDB9E0);
        y += ROW_H;
        // The yaw is rounded only for display, so 22.5 shows as 23°.
        Ui.labelCentered(gg, field_22793, Lang.c("Orientation : %s", Math.round(yaw) + "°"), cx, y, 0xFFCDB9E0);

        renderWidgets(gg, mouseX, mouseY, partialTick);
    }

    private static String poseName(StandPose p) {
        String name;
        // Any pose other than ASSIS or ENDORMI is shown as "debout".
        switch (p) {
            case ASSIS -> name = "assis";
            case ENDORMI -> name = "endormi";
            default -> name = "debout";
        }
        return Lang.t(name);
    }

    private static String styleName(StandStyle s) {
        return Lang.t(s.method_15434());
    }

    /**
     * The match ignores case. Any name that matches no StandStyle gives STONE.
     */
    private static StandStyle styleByName(String s) {
        for (StandStyle style : StandStyle.values()) {
            if (style.method_15434().equalsIgnoreCase(s)) {
                return style;
            }
        }
        return StandStyle.STONE;
    }

    @Override
    public boolean method_25421() {
        return false;   // l'ecran ne met pas le jeu en pause
    }
}
