/*
 * Shows one pet's talent line as a scrollable panel, with a header, a progress meter and one row
 * per talent. method_25426 centres the panel and fills rows from the embedded TalentConfig line
 * for petId: a "Talents de base" divider and the base nodes, then an "Ascension" divider and the
 * ascension nodes if there are any. Each frame, every talent's state is recomputed from the level,
 * stage and rank captured at construction. That state drives the meter count, the colours, the
 * masking of names and the tooltip. The mouse wheel moves the index of the first drawn row, and
 * closing returns to the parent screen.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.client.ui.Ui;
import com.evbeno.recraftpets.network.DexSnapshot;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetRarity;
import com.evbeno.recraftpets.talent.TalentConfig;
import com.evbeno.recraftpets.talent.TalentNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_437;

/**
 * A pet's talent tree. Only the pet's own line, in order. Acquired talents are
 * green, talents that still need an evolution stage are orange, locked ones
 * are grey. Signature abilities are highlighted. The header shows the rarity,
 * level, stage, rank and the acquired talents as progress.
 */
public class TalentsScreen extends class_437 {
    /**
     * Layout sizes in pixels; every position below is an offset from left/top, so changing PANEL_W
     * or PANEL_H moves the back button, meter and list together.
     */
    private static final int PANEL_W = 344;
    private static final int PANEL_H = 306;
    private static final int ROW_H = 20;

    // Header: title, pet line, talents-unlocked meter.
    private static final int Y_TITLE = 10;
    private static final int Y_SUB = 24;
    private static final int Y_METER = 40;
    private static final int Y_LIST = 58;
    /**
     * Pixels kept free under the list for the back button, which sits at PANEL_H - 26; with
     * PANEL_H 306 the list area ends 272 px below the panel top.
     */
    private static final int LIST_BOTTOM = 34;

    /**
     * Opaque ARGB colours: signature accent, the "needs evolution" orange, and the acquired and
     * locked states.
     */
    private static final int SIG = 0xFFB07CE8;
    private static final int STAGE = 0xFFE8A24C;
    private static final int OK = 0xFF7CFF9E; // acquired
    private static final int LOCK = 0xFF5A5A66; // not reached

    /**
     * One list row, either a talent (node set, ascension telling which requirement applies) or a
     * section divider (divider true, node null).
     */
    private static final class Entry {
        TalentNode node;
        boolean ascension;
        boolean divider; // section header ("Talents de base" / "Ascension")
        String dividerText;

        Entry(TalentNode n, boolean asc) {
            this.node = n;
            this.ascension = asc;
        }

        Entry(String text) {
            this.divider = true;
            this.dividerText = text;
        }
    }

    private final class_437 parent;
    private final String petId;
    /**
     * Copied once from the snapshot, so the states shown do not change while the screen stays
     * open.
     */
    private final int level, stage, rank;
    private final List<Entry> rows = new ArrayList<>();

    /**
     * scroll is the index of the first drawn row, kept between 0 and maxScroll().
     */
    private int left, top, scroll;

    public TalentsScreen(class_437 parent, String petId, DexSnapshot.Owned owned) {
        super(class_2561.method_43470("Talents"));
        this.parent = parent;
        this.petId = petId;
        // With no owned snapshot the pet is treated as level 1, stage 0, rank 0, so only level-1
        // base talents with no stage requirement show as acquired.
        this.level = owned != null ? owned.level : 1;
        this.stage = owned != null ? owned.stage : 0;
        this.rank = owned != null ? owned.ascension : 0;
    }

    @Override
    protected void method_25426() {
        // Centres the panel; on a window smaller than the panel, left or top become negative.
        left = (this.field_22789 - PANEL_W) / 2;
        top = (this.field_22790 - PANEL_H) / 2;
        // Runs again on every re-init, which is why buildRows clears the list first instead of
        // appending duplicates.
        buildRows();
        // Button x 124 plus half its width 48 lands on 172, the panel's centre.
        method_37063(new StyledButton(left + 124, top + PANEL_H - 26, 96, 18,
                Lang.c("Retour"), b -> method_25419()));
    }

    private void buildRows() {
        rows.clear();
        TalentConfig.Line line = TalentConfig.embedded().line(petId);
        // An unknown pet leaves rows empty: no list rows, and the meter reads 0 / 0 with an empty
        // bar.
        if (line == null) return;

        rows.add(new Entry("Talents de base"));
        for (TalentNode n : line.nodes) rows.add(new Entry(n, false));

        if (!line.ascension.isEmpty()) {
            rows.add(new Entry("Ascension"));
            for (TalentNode n : line.ascension) rows.add(new Entry(n, true));
        }
    }

    /**
     * Area from top+62 to top+272 is 210 px, and 210 / 20 gives 10 rows; at least one row is
     * always reported.
     */
    private int visibleRows() {
        int areaTop = top + Y_LIST + 4;
        int areaBottom = top + PANEL_H - LIST_BOTTOM;
        return Math.max(1, (areaBottom - areaTop) / ROW_H);
    }

    /**
     * With 14 rows and 10 visible this gives 4, the largest first-row index that still fills the
     * list.
     */
    private int maxScroll() {
        return Math.max(0, rows.size() - visibleRows());
    }

    /**
     * Draws the added widgets after the panel so the back button appears on top of it.
     */
    private void renderWidgets(class_332 gg, int mouseX, int mouseY, float partialTick) {
        for (class_4068 renderable : this.field_33816) {
            renderable.method_25394(gg, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        this.method_25420(gg);
        Ui.window(gg, left, top, PANEL_W, PANEL_H);

        PetDef def = PetCatalog.get(petId);
        String petName = (def != null) ? def.displayName() : petId;
        // An unknown pet falls back to its raw id and the COMMUN rarity.
        PetRarity rarity = (def != null) ? PetRarity.byName(def.rarity) : PetRarity.COMMUN;
        Integer rc = rarity.color().method_532();
        // The formatting colour can be null; otherwise full alpha is ORed onto its RGB value.
        int rarityColor = (rc != null) ? (0xFF000000 | rc) : 0xFFFFFFFF;

        int cx = left + PANEL_W / 2;
        Ui.labelCentered(gg, field_22793, Lang.c("Talents : %s", petName), cx, top + Y_TITLE, rarityColor);

        // Stage is stored from 0 but shown from 1; the ascension part is only added once rank is
        // above 0.
        String prog = (rank > 0)
                ? Lang.t("%s   ·   Niveau %s   ·   Evolution %s   ·   Ascension %s",
                Lang.t(rarity.displayName()), level, stage + 1, rank)
                : Lang.t("%s   ·   Niveau %s   ·   Evolution %s",
                Lang.t(rarity.displayName()), level, stage + 1);
        Ui.labelCentered(gg, field_22793, class_2561.method_43470(prog), cx, top + Y_SUB, 0xFFCDB9E0);

        // Count acquired talents for the progress meter.
        int got = 0;
        int total = 0;
        for (Entry e : rows) {
            // Dividers are skipped, so total counts only talents, and got counts those in state 0.
            if (!e.divider && e.node != null) {
                total++;
                if (unlockState(e.node, e.ascension) == 0) got++;
            }
        }
        meter(gg, top + Y_METER, got, total);

        int y = top + Y_LIST + 4;
        int vis = visibleRows();
        // Inset is 8 px taller than the rows, framing them with the 4 px offset used for y.
        Ui.inset(gg, left + 8, top + Y_LIST, PANEL_W - 16, vis * ROW_H + 8);
        // end is clamped so a scrolled list draws a shorter last page instead of reading past the
        // list.
        int end = Math.min(rows.size(), scroll + vis);
        Entry hovered = null;
        for (int i = scroll; i < end; i++) {
            Entry e = rows.get(i);
            // Hit test for this row's band; dividers are tested but never become the hovered
            // entry.
            boolean over = mouseX >= left + 8 && mouseX <= left + PANEL_W - 8
                    && mouseY >= y && mouseY < y + ROW_H;
            if (e.divider) {
                drawDivider(gg, e, y);
            } else {
                drawRow(gg, e, y, over);
                if (over) hovered = e;
            }
            y += ROW_H;
        }
        // The scrollbar appears only when rows overflow, which also keeps the scroll / maxScroll
        // division away from zero.
        if (maxScroll() > 0) {
            int trackTop = top + Y_LIST + 4;
            int trackH = vis * ROW_H;
            // Thumb size is trackH * vis / rows; for example, a 200 px track with 10 of 20 rows
            // visible gives a 100 px thumb.
            Ui.scrollbar(gg, left + PANEL_W - 12, trackTop, 6, trackH,
                    (float) scroll / maxScroll(), (trackH * vis) / Math.max(1, rows.size()));
        }

        renderWidgets(gg, mouseX, mouseY, partialTick);

        // A hovered talent's tooltip takes precedence, so the meter tooltip only shows when no row
        // is under the mouse.
        if (hovered != null && hovered.node != null) {
            gg.method_51434(field_22793, tooltip(hovered), mouseX, mouseY);
        } else {
            meterTooltip(gg, mouseX, mouseY);
        }
    }

    // Hovering the talents-unlocked meter explains what it is and what its
    // colors mean.
    private void meterTooltip(class_332 gg, int mouseX, int mouseY) {
        int y = top + Y_METER;
        // Hover box spans 2 px above to 10 px below the meter line and stops 14 px inside each
        // side of the panel.
        if (mouseY < y - 2 || mouseY > y + 10 || mouseX < left + 14 || mouseX > left + PANEL_W - 14) return;
        java.util.List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(Lang.c("Talents decouverts"));
        lines.add(class_2561.method_43473());
        lines.add(Lang.c("Vert : acquis").method_27692(class_124.field_1060));
        lines.add(Lang.c("Orange : il faut evoluer").method_27692(class_124.field_1065));
        lines.add(Lang.c("Gris : le niveau n'est pas atteint").method_27692(class_124.field_1063));
        gg.method_51434(field_22793, lines, mouseX, mouseY);
    }

    /** progress bar + "got / total", the meaning clarified by the tooltip */
    private void meter(class_332 gg, int y, int got, int total) {
        int pad = 14;
        String label = Lang.t("Talents decouverts");
        String right = got + " / " + total;
        int lw = field_22793.method_1727(label);
        int rw = field_22793.method_1727(right);

        // label at the left, count at the right
        gg.method_51433(field_22793, label, left + pad, y, 0xFFCDB9E0, false);
        gg.method_51433(field_22793, right, left + PANEL_W - pad - rw, y, 0xFF8F7AA6, false);

        // the progress bar fills what's left of the middle
        int bx = left + pad + lw + 8;
        // Bar fills the gap between label and count with 8 px margins; with PANEL_W 344 its width
        // is 300 - lw - rw, and it is skipped below 20 px.
        int bx2 = left + PANEL_W - pad - rw - 8;
        if (bx2 - bx >= 20) {
            // A total of 0 draws an empty bar instead of dividing by zero.
            Ui.bar(gg, bx, y + 1, bx2 - bx, 7, total <= 0 ? 0f : (float) got / total, OK);
        }
    }

    private void drawDivider(class_332 gg, Entry e, int y) {
        // The rule sits 7 px above the row's bottom and the heading text 16 px above it, so the
        // heading reads above the line.
        Ui.divider(gg, left + 14, y + ROW_H - 7, PANEL_W - 28);
        gg.method_51439(field_22793, Lang.c(e.dividerText), left + 14, y + ROW_H - 16, 0xFFCDB9E0, false);
    }

    // 0=unlocked  1=needs the next stage  2=locked
    private void drawRow(class_332 gg, Entry e, int y, boolean over) {
        TalentNode n = e.node;
        int state = unlockState(n, e.ascension);
        // Colors: acquired = green, needs evolution = orange, locked = grey.
        int badgeCol = (state == 0) ? OK : (state == 1) ? STAGE : LOCK;
        int textCol = (state == 0) ? 0xFFFFFFFF : (state == 1) ? 0xFFCDB9E0 : 0xFF8F7AA6;
        // Translucent white highlight under the hovered row.
        if (over) gg.method_25294(left + 12, y, left + PANEL_W - 14, y + ROW_H - 2, 0x80FFFFFF);

        // 3 px wide state-coloured strip down the row's left edge.
        gg.method_25294(left + 14, y + 4, left + 17, y + ROW_H - 4, badgeCol);

        // requirement badge: "N<level>" = base talent, "R<level>" = ascension
        String req = e.ascension ? "R" + n.level : "N" + n.level;
        gg.method_51439(field_22793, class_2561.method_43470(req), left + 22, y + 6, badgeCol, false);

        boolean sig = n.isSignature();
        // Only state 2 masks the row; a talent waiting on evolution (state 1) still shows its name
        // and effect.
        boolean hidden = (state == 2); // level not reached: name stays masked

        // Signature abilities get a gem in front, and their accent color once
        // acquired.
        String name = (sig ? "\u25C6 " : "") + (hidden ? mask(n.name) : n.name);
        int nameCol = (sig && state == 0) ? SIG : textCol;
        gg.method_51439(field_22793, class_2561.method_43470(name), left + 50, y + 1, nameCol, false);

        // Masked rows replace the effect line with the level or rank at which the talent is
        // revealed.
        String sub = hidden ? Lang.t(sig ? "Capacite, se revele au %s" : "Se revele au %s", reqWord(e))
                : effectSummary(n);
        gg.method_51439(field_22793, class_2561.method_43470(sub), left + 50, y + 11,
                hidden ? 0xFF8F7AA6 : 0xFFCDB9E0, false);
    }

    /** locked talents get their name replaced by squares */
    private static String mask(String s) {
        // Null or blank names become three squares; otherwise each non-space character becomes a
        // square, so "Fire Claw" reads "▪▪▪▪ ▪▪▪▪".
        if (s == null || s.isBlank()) return "▪▪▪";
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            // keep word breaks so the silhouette reads like a name
            b.append(Character.isWhitespace(s.charAt(i)) ? ' ' : '▪');
        }
        return b.toString();
    }

    /** short label of what unlocks this talent, for the masked rows */
    private static String reqWord(Entry e) {
        // Ascension talents name a rank and base talents a level, matching the check in
        // unlockState.
        return Lang.t(e.ascension ? "rang %s" : "niveau %s", e.node.level);
    }

    // 0 = unlocked, 1 = level reached but needs the next stage, 2 = level not reached.
    private int unlockState(TalentNode n, boolean ascension) {
        // Ascension nodes compare rank with n.level, and base nodes compare level. The level check
        // comes first, so a talent missing both its level and its stage is locked (2), not orange.
        boolean reqMet = ascension ? (rank >= n.level) : (level >= n.level);
        if (!reqMet) return 2;
        // At level 10 and stage 0, a node needing level 5 and stage 1 gives 1; at stage 1 it gives
        // 0.
        if (stage < n.stage) return 1;
        return 0;
    }

    private List<class_2561> tooltip(Entry e) {
        TalentNode n = e.node;
        List<class_2561> t = new ArrayList<>();
        boolean hidden = (unlockState(n, e.ascension) == 2);
        t.add(class_2561.method_43470((n.isSignature() ? "\u25C6 " : "") + (hidden ? mask(n.name) : n.name)));

        // Locked talents hide their effect as well as their name.
        if (hidden) {
            // A masked talent shows only a teaser, so its description and effect stay hidden.
            t.add(Lang.c(n.isSignature() ? "Une capacite t'attend ici." : "Un talent t'attend ici."));
        } else {
            // The node's own description is preferred; a blank one falls back to the generated
            // effect summary, wrapped at 42 characters per line.
            String d = (n.desc != null && !n.desc.isBlank()) ? n.desc : effectSummary(n);
            for (String line : wrap(d, 42)) t.add(class_2561.method_43470(line));
        }

        t.add(Lang.c(e.ascension ? "D\u00e9bloqu\u00e9 au rang %s" : "D\u00e9bloqu\u00e9 au niveau %s", n.level));
        // The stage line is only added for talents that have a stage requirement.
        if (n.stage > 0) t.add(Lang.c("Requiert le stade d'\u00e9volution %s", n.stage));

        int state = unlockState(n, e.ascension);
        t.add(Lang.c(state == 0 ? "\u2714 Acquis" : (state == 1 ? "\u25B2 \u00C9volue pour d\u00e9bloquer" : "\u2716 Verrouill\u00e9")));
        return t;
    }

    // Short text describing a talent's effect.
    private static String effectSummary(TalentNode n) {
        // Type is matched case-insensitively; a null or unknown type yields an empty summary.
        String type = n.type == null ? "" : n.type.toUpperCase(java.util.Locale.ROOT);
        switch (type) {
            case "ATTRIBUTE" -> {
                return attrSummary(n);
            }
            case "MOB_EFFECT" -> {
                // A value of 1 or more adds a numeral for value + 1, so 1 shows "II" and 2 shows
                // "III"; values below 1 add none.
                return effName(n.effect) + (n.value >= 1.0 ? " " + toRoman((int) n.value + 1) : "");
            }
            case "CRIT_CHANCE" -> {
                return "+" + pct(n.value) + " chance de critique";
            }
            case "CRIT_DAMAGE" -> {
                return "+" + pct(n.value) + " d\u00e9g\u00e2ts critiques";
            }
            case "EVASION" -> {
                return "+" + pct(n.value) + " esquive";
            }
            case "LIFESTEAL" -> {
                return "+" + pct(n.value) + " vol de vie";
            }
            case "XP_MULT" -> {
                return "+" + pct(n.value) + " XP";
            }
            case "POWER" -> {
                // A POWER node with a label shows the number plus that label; without one, the
                // effect key is translated by powerSummary.
                return (n.label != null && !n.label.isBlank())
                        ? "+" + powerNum(n.value) + " " + n.label
                        : powerSummary(n.effect, n.value);
            }
            case "SIGNATURE" -> {
                return Lang.t("\u25C6 Capacité");
            }
            default -> {
                return "";
            }
        }
    }

    // Whole number when possible, one decimal otherwise.
    private static String powerNum(double v) {
        // 2.0 gives "2" and 1.5 gives "1.5"; Locale.ROOT keeps the dot as decimal separator.
        return (v == Math.rint(v)) ? String.valueOf((int) v)
                : String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    // Human text for skill tuning knobs.
    private static String powerSummary(String key, double v) {
        String num = (v == Math.rint(v)) ? String.valueOf((int) v)
                : String.format(java.util.Locale.ROOT, "%.1f", v);
        // A null key is matched as empty and falls to the default, which then shows only the
        // number.
        return switch (key == null ? "" : key) {
            case "fire_breath_secs" -> "+" + num + "s souffle de feu";
            case "ice_breath_secs" -> "+" + num + "s souffle de glace";
            case "breath_radius" -> "+" + num + " portée du souffle";
            case "fireball_power" -> "+" + num + " puissance boule de feu";
            case "fireball_count" -> "+" + num + " boule de feu";
            case "frost_radius" -> "+" + num + " portée de gel";
            case "bounce_power" -> "+" + num + " puissance de rebond";
            case "glob_power" -> "+" + num + " puissance du glob";
            case "spore_secs" -> "+" + num + "s de nuage de spores";
            case "spore_radius" -> "+" + num + " rayon de spores";
            case "quake_power" -> "+" + num + " puissance sismique";
            case "stone_power" -> "+" + num + " peau de pierre";
            case "gust_power" -> "+" + num + " puissance de bourrasque";
            case "tornado_power" -> "+" + num + " puissance de tornade";
            case "pollen_power" -> "+" + num + " puissance de pollen";
            case "swarm_power" -> "+" + num + " puissance de nuée";
            case "bolt_power" -> "+" + num + " puissance de foudre";
            case "storm_power" -> "+" + num + " puissance d'orage";
            case "soul_power" -> "+" + num + " puissance d'âme";
            case "wisp_count" -> "+" + num + " feu follet";
            case "gaze_secs" -> "+" + num + "s de regard pétrifiant";
            case "venom_power" -> "+" + num + " puissance de venin";
            case "charge_power" -> "+" + num + " puissance de charge";
            case "heal_power" -> "+" + num + " soin";
            case "dive_power" -> "+" + num + " puissance de piqué";
            case "screech_power" -> "+" + num + " puissance de cri";
            case "bite_power" -> "+" + num + " puissance de morsure";
            case "roar_power" -> "+" + num + " puissance de rugissement";
            case "star_power" -> "+" + num + " puissance stellaire";
            case "gravity_power" -> "+" + num + " puissance gravitationnelle";
            case "prism_secs" -> "+" + num + "s de rayon prismatique";
            case "prism_power" -> "+" + num + " puissance prismatique";
            case "foxfire_power" -> "+" + num + " puissance de feu-follet";
            case "tail_max" -> "+" + num + " queues max";
            // Unmapped keys are shown with underscores turned into spaces, so "foo_bar" with 2
            // gives "+2 foo bar".
            default -> "+" + num + (key == null ? "" : " " + key.replace("_", " "));
        };
    }

    // "+1 degats", "+5% vitesse d'attaque", "+4 PV max", "+0.1 vitesse".
    private static String attrSummary(TalentNode n) {
        String name = attrName(n.effect);
        // "mult" (any case) shows the value as a percentage, so 0.05 on attack_speed gives "+5%
        // vitesse d'attaque"; other ops show the flat number.
        boolean mult = "mult".equalsIgnoreCase(n.op);
        if (mult) return "+" + pct(n.value) + " " + name;
        String v = (n.value == Math.rint(n.value))
                ? String.valueOf((int) n.value)
                : String.format(java.util.Locale.ROOT, "%.1f", n.value);
        return "+" + v + " " + name;
    }

    // 0.05 -> "5%", 0.125 -> "12.5%".
    private static String pct(double v) {
        double p = v * 100.0;
        return (p == Math.rint(p) ? String.valueOf((int) p) : String.format(java.util.Locale.ROOT, "%.1f", p)) + "%";
    }

    private static String attrName(String k) {
        return switch (k == null ? "" : k) {
            case "attack_damage" -> "dégâts";
            case "attack_speed" -> "vitesse d'attaque";
            case "max_health" -> "PV max";
            case "armor" -> "armure";
            case "movement_speed" -> "vitesse";
            case "knockback_resistance" -> "résistance au recul";
            case "luck" -> "chance";
            // Unmapped attribute keys pass through unchanged.
            default -> k;
        };
    }

    private static String effName(String k) {
        return switch (k == null ? "" : k) {
            case "regeneration" -> "Régénération";
            case "night_vision" -> "Vision nocturne";
            case "jump_boost" -> "Saut amélioré";
            case "speed" -> "Vitesse";
            case "fire_resistance" -> "Résistance au feu";
            case "water_breathing" -> "Respiration aquatique";
            case "resistance" -> "Résistance";
            case "haste" -> "Célérité";
            case "dolphins_grace" -> "Grâce du dauphin";
            case "slow_falling" -> "Chute lente";
            // Unmapped effect keys pass through unchanged.
            default -> k;
        };
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // 1 to 5 get numerals; other values are shown as plain digits.
            default -> String.valueOf(n);
        };
    }

    // Simple word-based wrap for tooltip lines.
    private static java.util.List<String> wrap(String s, int max) {
        java.util.List<String> out = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Splits on single spaces only. A line is closed when the next word plus its space would
        // pass max, and a word longer than max stays whole on its own line.
        for (String w : s.split(" ")) {
            if (cur.length() + w.length() + 1 > max && cur.length() > 0) {
                out.add(cur.toString());
                cur.setLength(0);
            }
            if (cur.length() > 0) cur.append(' ');
            cur.append(w);
        }
        // Empty input leaves cur empty, so the result is an empty list.
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Each wheel event moves exactly one row whatever its size. A positive delta moves toward
        // the top, and the result is clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public void method_25419() {
        // Closing reopens the parent screen instead of leaving to the game.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
