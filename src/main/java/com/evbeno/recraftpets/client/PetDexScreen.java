/*
 * Client window for the pet collection. It draws four pages inside one centered 420 by 376 panel:
 * the pet grid with a detail pane, the daily missions, the Essence shop and a leaderboard podium.
 * All displayed data comes from a DexSnapshot; apply copies it into fields, and updateData then
 * calls rebuild so each page's buttons are recreated from fresh data. Game actions go to the
 * server as ActionPacket messages and come back as a new snapshot; only the companion mode is also
 * changed locally. Buying an egg records its tier, and the EggResultPacket given to showResult
 * then plays a scrolling roulette that takes over drawing and clicks until it stops. Clicks are
 * routed in a fixed order: roulette, scrollbar, skin popup, held treat, header treats, tabs,
 * cards, then the regular widgets.
 */
package com.evbeno.recraftpets.client;

import com.evbeno.recraftpets.block.StandPose;
import com.evbeno.recraftpets.client.ui.GuiSprites;
import com.evbeno.recraftpets.client.ui.PlayerFigure;
import com.evbeno.recraftpets.client.ui.Ui;
import com.evbeno.recraftpets.network.ActionPacket;
import com.evbeno.recraftpets.network.DexSnapshot;
import com.evbeno.recraftpets.network.EggResultPacket;
import com.evbeno.recraftpets.network.PetNetwork;
import com.evbeno.recraftpets.pet.PetCatalog;
import com.evbeno.recraftpets.pet.PetDef;
import com.evbeno.recraftpets.pet.PetRarity;
import com.evbeno.recraftpets.pet.VariantDef;
import com.evbeno.recraftpets.util.Msg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The pet book, in one window with four tabs: the collection, the daily missions, the Essence
 * shop and the leaderboard. Actions are sent to the server as compact packets (ActionPacket).
 */
public class PetDexScreen extends class_437 {

    // ===== panel =====
    private static final int PANEL_W = 420, PANEL_H = 376;
    /**
     * The grid is six cards of 52 by 32 with 8 px gaps: 6 * 52 + 5 * 8 = 352 px wide, which
     * matches GRID_W. With gridX at left + 34, that leaves 34 px on each side of the 420 px panel.
     */
    private static final int COLS = 6, CW = 52, CH = 32, GAP = 8;
    private static final int VIS_ROWS = 3; // grid rows visible at once, the rest scroll
    private static final int TAB_Y_CONST = 6;
    private static final int Y_METERS = 50;
    /**
     * Offsets from the panel top: the divider under the tabs sits at 66 and every page's list
     * starts at 76, the same values the grid uses.
     */
    private static final int Y_DIV_LIST = 66;
    private static final int Y_LIST = 76;
    /** Pet grid, just under the dividing line. */
    private static final int Y_DIV_GRID = 66, Y_GRID = 76, GRID_H = VIS_ROWS * CH + (VIS_ROWS - 1) * GAP;
    /** Detail of the selected pet, between the two dividers. */
    private static final int Y_DIV_DETAIL = 196, Y_NAME = 206, Y_SUB = 219, Y_AFFINITY = 234;
    /**
     * These two dividers frame the action row at 271 and the get-a-pet row at 323.
     */
    private static final int Y_DIV_ACTIONS = 249, Y_DIV_EGGS = 313;
    /** Action row of the selected pet, and the row of the "get a pet" button. */
    private static final int Y_ROW_BUTTONS = 271;
    private static final int Y_ROW_EGGS = 323;
    /** Header column: essence, then the two treats. */
    private static final int Y_ESSENCE = 9, Y_TREAT_SMALL = 28, Y_TREAT_MEDIUM = 46;
    /**
     * Treat ids drawn in the header, in the same order as Y_TREAT_SMALL and Y_TREAT_MEDIUM;
     * drawHeaderIcons and treatAt both index this array.
     */
    private static final String[] HEADER_TREATS = {"treat_small", "treat_medium"};
    /** Max delay between two clicks of a double click, in ms. */
    private static final long DOUBLE_CLICK_MS = 300L;
    /** Dev tuning mode: arrow keys adjust the pet sizes and offsets on screen. */
    private static boolean TUNE = false;
    /**
     * Pet render scale in the grid and the feet line inside a card. They are static, so values
     * changed by the tuning keys carry over to later instances of the window.
     */
    private static int gridScale = 40, gridFeet = 26;
    /**
     * The same pair for the roulette strip: feet sit 60 px below the band top, and the ratio
     * rltScale / gridScale also rescales each pet's PET_OFF so the offset keeps its proportion.
     */
    private static int rltScale = 84, rltFeet = 60;
    /** Per-pet vertical offset and size factor in the GUI. */
    private static final Map<String, Integer> PET_OFF = new HashMap<>();
    /**
     * Both maps are mutable statics: the Ctrl+arrow tuning keys merge new values into them for the
     * selected pet, and guiScale treats a missing pet as factor 1.
     */
    private static final Map<String, Float> PET_GUI_SCALE = new HashMap<>();
    /**
     * Width of the card grid; the scrollbar track starts 8 px to its right.
     */
    private static final int GRID_W = 352;
    /**
     * Page indices, also used as indices into PAGE_KEYS and PAGE_ICONS and as the tab order; the
     * rest of the class compares page against the bare numbers 0 to 3.
     */
    private static final int PAGE_DEX = 0, PAGE_DAILY = 1, PAGE_SHOP = 2, PAGE_TOP = 3;
    /**
     * pageName passes these keys through Lang.t to title the tab tooltip, and their count sets the
     * number of tabs drawn and hit-tested.
     */
    private static final String[] PAGE_KEYS = {"Ma collection", "Missions du jour", "Boutique d'Essence", "Top collectionneurs"};
    /**
     * One 16 px icon per tab, in the same order as PAGE_KEYS.
     */
    private static final class_2960[] PAGE_ICONS = {tabIcon("tab_dex"), tabIcon("tab_daily"), tabIcon("tab_shop"), tabIcon("tab_top")};
    /**
     * TAB_H is the hit height used by tabAt; the selected tab is drawn 4 px taller, but only this
     * height is clickable.
     */
    private static final int TAB_W = 46, TAB_H = 22, TAB_Y = 6;
    private static final int HEAD_Y = 34;
    private static final int DONE = 0xFF7CFF9E; // green of a finished mission
    /**
     * This veil is drawn over cards of unowned pets and over header treats that are empty or
     * already in hand.
     */
    private static final int LOCKED_VEIL = 0x9E0A0810; // veil over a locked card
    /** Accents of the epic and legendary tiers. */
    private static final int TIER_EPIQUE = 0xFFC060E0, TIER_LEGENDAIRE = 0xFFF5C518;

    static {
        // Per-pet offsets in grid pixels, added to gridFeet, so a positive value moves the pet
        // down. The roulette and the showcase rescale them by their own render size over
        // gridScale.
        PET_OFF.put("medusa", 2);
        PET_OFF.put("nimbus", -2);
        PET_OFF.put("papillon_monarque", -5);
        PET_OFF.put("griffon", 1);
        PET_OFF.put("wyrmling", -2);
        PET_OFF.put("cerf", 2);
        PET_OFF.put("kitsune", -1);
        PET_OFF.put("wisp", -1);
        PET_OFF.put("champi", -1);
        PET_OFF.put("galet", 1);
        PET_OFF.put("mochi", -2);
        PET_OFF.put("plumette", 2);
        // Size factors read by guiScale; for example, nimbus at 1.45 turns the grid scale 40 into
        // 58.
        PET_GUI_SCALE.put("nimbus", 1.45f);
        PET_GUI_SCALE.put("wyrmling", 1.71f);
        PET_GUI_SCALE.put("griffon", 1.05f);
        PET_GUI_SCALE.put("rexy", 1.05f);
        PET_GUI_SCALE.put("kitsune", 1.2f);
        PET_GUI_SCALE.put("papillon_monarque", 1.35f);
        PET_GUI_SCALE.put("mochi", 1.2f);
        PET_GUI_SCALE.put("plumette", 0.9f);
    }

    /**
     * Scales a base render size by the pet's factor and rounds the result, never going below 1.
     * Wyrmling with base 40 gives round(40 * 1.71) = round(68.4) = 68; an unlisted pet keeps 40.
     */
    private static int guiScale(int base, String petId) {
        return Math.max(1, Math.round(base * PET_GUI_SCALE.getOrDefault(petId, 1f)));
    }

    /**
     * Translated tab title; i must be 0 to 3, since PAGE_KEYS has four entries.
     */
    private static String pageName(int i) {
        return Lang.t(PAGE_KEYS[i]);
    }

    private static class_2960 tabIcon(String name) {
        return new class_2960("recraftpets", name);
    }

    // ===== data from the server (single source) =====
    private List<PetDef> catalog = new ArrayList<>();
    /**
     * apply clears and refills owned, levels and info together, one entry per owned pet, so all
     * three hold the same ids. They are final and are never replaced.
     */
    private final Set<String> owned = new HashSet<>();
    private final Map<String, Integer> levels = new HashMap<>();
    /** Id of the equipped pet, empty when none. */
    private String equipped = "";
    /** companion mode (0 follow, 1 orbit, 2 shoulder) */
    private int mode = 0;
    /**
     * Essence pays for shop items, and rebuildShop disables any buy button it cannot cover. The
     * two voucher counts only decide whether unlock entries appear in the skin popup.
     */
    private int essence = 0, dyeVouchers = 0, shinyVouchers = 0;
    private Map<String, Integer> eggs = new LinkedHashMap<>();
    /**
     * Treat counts by id; a missing id counts as 0 everywhere it is read.
     */
    private Map<String, Integer> treats = new LinkedHashMap<>();
    private boolean deployed = false; // companion deployed
    /**
     * Kept in the order the snapshot sends it; that order is the order of the shop rows and of
     * their buy buttons.
     */
    private Map<String, Integer> essenceShop = new LinkedHashMap<>();
    /**
     * Affinity XP given by each treat; used only in the header tooltip.
     */
    private Map<String, Integer> treatXp = new LinkedHashMap<>();
    /** Current page: 0 my collection, 1 Missions of the day, 2 Essence shop, 3 leaderboard. */
    private int page = 0;
    /**
     * apply replaces the missions and leaderboard lists wholesale rather than merging them; a null
     * list from the snapshot becomes empty.
     */
    private List<DexSnapshot.Daily> daily = new ArrayList<>();
    private List<DexSnapshot.Leader> leaderboard = new ArrayList<>();
    /** Owned pets, by id, to display the variant/shiny of the card. */
    private final Map<String, DexSnapshot.Owned> info = new HashMap<>();
    /** Pet selected in the detail pane. */
    private String selected;

    /** Card under the mouse, to display the tooltip. */
    private PetDef hoverCard;
    /**
     * First visible grid row, from 0 to maxScrollRow(); the mouse wheel and the scrollbar both
     * change it.
     */
    private int scrollRow = 0;
    /**
     * True from a press on the scrollbar track until the release, so dragging keeps moving the
     * thumb even after the mouse leaves the track.
     */
    private boolean draggingScroll = false;
    /**
     * Panel corner and grid origin, computed from the screen size when the screen is initialized;
     * every drawing call and hit test is relative to them.
     */
    private int left, top, gridX, gridY;

    // ===== treats =====
    /** Friandise tenue dans le curseur, attend un clic sur un familier. */
    private String heldTreat = null;
    /** Dernier clic sur une carte, pour repérer le double clic. */
    private String lastClickId = null;
    /**
     * Time of the click on lastClickId. A second left click on the same owned card within
     * DOUBLE_CLICK_MS counts as a double click.
     */
    private long lastClickAt = 0L;

    /** Skin popup, open above the Skin button. */
    private boolean skinPopupOpen = false;
    /**
     * rebuild sets this for the selected owned pet. popupBounds anchors the popup to it, and while
     * it is null the popup is closed.
     */
    private StyledButton skinButton = null;
    /**
     * Kept so the render method can test whether the mouse is over it and show its tooltip.
     */
    private StyledButton getPetButton = null;

    /** Tooltip of a grid card. */
    private void drawCardTooltip(class_332 gg, PetDef def, int mx, int my) {
        // Unowned pets show ??? instead of their name but still reveal their rarity, and a hint
        // replaces their description. The evolution line appears only for pets that evolve: with
        // stageMax 2, a pet at stage 2 is ready; otherwise the text names evolution 3, the same
        // 1-based count drawDetail uses.
        boolean own = owned.contains(def.id);
        DexSnapshot.Owned o = info.get(def.id);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(own ? def.displayName() : "???").method_27692(def.rarityEnum().color()));
        lines.add(Lang.c(def.rarityEnum().displayName()).method_27692(class_124.field_1080));
        lines.add(class_2561.method_43473());
        if (own) {
            // The description is wrapped to 170 px and at most three lines, so longer text is cut.
            for (String l : wrap(def.description == null ? "" : def.description, 170, 3))
                lines.add(class_2561.method_43470(l).method_27692(class_124.field_1080));
            if (o != null && o.stageMax > 0) {
                boolean ready = o.stage >= o.stageMax;
                lines.add((ready ? Lang.c("Montable : touches R et V actives")
                        : Lang.c("Pouvoirs R et V a l'evolution %s, quand il devient montable", o.stageMax + 1))
                                .method_27692(ready ? class_124.field_1060 : class_124.field_1063));
            }
        } else {
            lines.add(Lang.c("Non possede. Ouvre des oeufs pour le debloquer.").method_27692(class_124.field_1063));
        }
        gg.method_51434(this.field_22793, lines, mx, my);
    }

    /** Leaderboard names on screen, for their tooltip. */
    private final List<NameHit> nameHits = new ArrayList<>();

    /**
     * Screen rectangle of one drawn leaderboard name, with x1 and y1 exclusive, plus its entry.
     * renderTop refills the list each frame and nameTooltip tests the mouse against it.
     */
    private record NameHit(int x0, int y0, int x1, int y1, DexSnapshot.Leader leader) {
    }

    /**
     * One popup row: its label, whether it is the active choice (drawn with a marker and in gold),
     * and the action run when it is clicked.
     */
    private record PopupItem(String label, boolean current, Runnable action) {
    }

    /** Line shown after an opening, until resultUntil. */
    private class_2561 resultLine = null;
    /**
     * Time in ms until which renderDex still draws resultLine; buildResultLine sets it five
     * seconds ahead.
     */
    private long resultUntil = 0L;

    // ===== opening roulette =====
    private static final int ICON_W = 56; // width of one slot of the strip
    /**
     * While true, the render method draws only the roulette and the roulette consumes every click.
     */
    private boolean rouletteActive = false;
    /**
     * Start time of the current spin. A click moves it back by rouletteMs, so the next frame sees
     * the spin as finished.
     */
    private long rouletteStart = 0L;
    /**
     * showResult replaces this for each spin according to the tier: 4600 for mythique, 3600 for
     * rare or mystere, 2800 otherwise.
     */
    private long rouletteMs = 3000L;
    /**
     * Tier of the spin in progress, copied from pendingTier; it drives the title, the accent color
     * and the pitch of the sounds.
     */
    private String rouletteTier = "commun";
    /** Tier of the egg just bought, used by the next roulette. */
    private String pendingTier = "commun";
    /**
     * Pet ids of the strip slots, from left to right; rebuilt for each spin.
     */
    private final List<String> rouletteStrip = new ArrayList<>();
    /**
     * Slot that holds the won pet. The scroll distance is computed so that this slot ends under
     * the center marker.
     */
    private int rouletteWinIndex = 0;
    /**
     * Slot index last seen under the marker; starting at -1 makes the first frame of a spin play a
     * tick.
     */
    private int rouletteLastTick = -1;
    /**
     * Result waiting for the spin to end. renderRoulette consumes it once and sets it back to
     * null, which the tuning exit in the click handler also reads as "spin finished".
     */
    private EggResultPacket pendingResult = null;

    /**
     * Podium colors for second and third place; first place uses TIER_LEGENDAIRE.
     */
    private static final int BRONZE = 0xFFCD8B4E;
    private static final int SILVER = 0xFFD0D0D8;
    /**
     * Width of the grid scrollbar track, in pixels.
     */
    private static final int SCROLL_W = 6;

    /**
     * The snapshot is applied at construction. Positions and buttons wait for the screen's init,
     * which is where the window size is known.
     */
    public PetDexScreen(DexSnapshot snap) {
        super(class_2561.method_43470("Familiers de Evbeno"));
        apply(snap);
    }

    /** The catalog displayed: the available pets, plus the ones already owned. */
    private void rebuildCatalog() {
        // A new list is built each time rather than cleared, so it is never shared with
        // PetCatalog. A pet that is not available only shows once it is owned.
        catalog = new ArrayList<>();
        for (PetDef d : PetCatalog.all())
            if (d.available || owned.contains(d.id))
                catalog.add(d);
        // Higher rarity ordinals come first (the ordinal is negated), then pets are ordered by
        // display name.
        catalog.sort(Comparator.comparingInt((PetDef d) -> -d.rarityEnum().ordinal())
                .thenComparing(PetDef::displayName));
    }

    /**
     * Copies a snapshot into the fields without touching the buttons. A window that is already
     * shown must call rebuild afterwards, as updateData does.
     */
    private void apply(DexSnapshot s) {
        owned.clear();
        levels.clear();
        info.clear();
        for (DexSnapshot.Owned o : s.owned) {
            owned.add(o.id);
            levels.put(o.id, o.level);
            info.put(o.id, o);
        }
        // A null equipped id becomes the empty string, so the equals checks on it need no null
        // guard.
        equipped = s.equipped == null ? "" : s.equipped;
        mode     = s.mode;
        essence = s.essence;
        dyeVouchers = s.dyeVouchers;
        shinyVouchers = s.shinyVouchers;
        eggs = s.eggs;
        treats = s.treats == null ? new LinkedHashMap<>() : s.treats;
        deployed = s.deployed;
        essenceShop = s.essenceShop == null ? new LinkedHashMap<>() : s.essenceShop;
        treatXp = s.treatXp == null ? new LinkedHashMap<>() : s.treatXp;
        daily = s.daily == null ? new ArrayList<>() : s.daily;
        leaderboard   = s.leaderboard == null ? new ArrayList<>() : s.leaderboard;
        // The catalog depends on owned, so it is rebuilt only after owned has been refilled.
        rebuildCatalog();
        // A selection that is no longer in the catalog falls back to the first card, or stays null
        // when the catalog is empty.
        if (selected != null && catalog.stream().noneMatch(d -> d.id.equals(selected)))
            selected = null;
        if (selected == null && !catalog.isEmpty())
            selected = catalog.get(0).id;
        // A treat held in the cursor is dropped if the new snapshot shows none left, for example
        // after the last one was fed.
        if (heldTreat != null && treats.getOrDefault(heldTreat, 0) <= 0)
            heldTreat = null;
    }

    /** Resynchronizes the window with a new snapshot. */
    public void updateData(DexSnapshot s) {
        // apply comes before rebuild because the buttons capture data (pet id, owned entry,
        // labels) and must be recreated from the new snapshot.
        apply(s);
        rebuild();
    }

    /**
     * Starts the opening roulette. The won pet is placed near the end of the strip,
     * so the stop always lands on it.
     */
    public void showResult(EggResultPacket msg) {
        // The tier comes from the last egg bought in the Essence shop; if the opening started
        // elsewhere, pendingTier still holds the last tier bought, or commun if none.
        pendingResult = msg;
        rouletteTier = pendingTier;
        long l;
        // The tier is lowercased so the switch matches any case; unknown tiers, commun included,
        // get the shortest spin.
        switch (rouletteTier.toLowerCase()) {
            case "mythique" -> l = 4600L;
            case "rare", "mystere" -> l = 3600L;
            default -> l = 2800L;
        }
        rouletteMs = l;
        selected = msg.petId; // visible dans le détail derrière les bandes
        buildRouletteStrip(msg.petId);
        rouletteActive = true;
        // The clock starts here; renderRoulette derives all progress from elapsed time, not from a
        // frame count.
        rouletteStart = System.currentTimeMillis();
        rouletteLastTick = -1;
        // pas de boutons pendant le tirage
        method_37067();
    }

    /**
     * Fills 34 slots with random ids drawn from the available pets, or from the whole catalog when
     * none is available, then forces slot 30 to the won pet. Duplicates are expected; only slot 30
     * matters for the result.
     */
    private void buildRouletteStrip(String wonId) {
        rouletteStrip.clear();
        List<PetDef> pool = new ArrayList<>();
        for (PetDef d : catalog)
            if (d.available) pool.add(d);
        if (pool.isEmpty()) pool.addAll(catalog);
        java.util.Random rnd = new java.util.Random();
        int size = 34;
        rouletteWinIndex = size - 4; // place le gagnant près de la fin → arrêt au centre
        for (int i = 0; i < size; i++)
            rouletteStrip.add(i == rouletteWinIndex ? wonId
                    : pool.get(rnd.nextInt(pool.size())).id);
    }

    /**
     * The prefix is chosen in priority order: new pet, new shiny, new variant, otherwise
     * duplicate. A duplicate ends with the Essence gained; any new unlock ends with " !". An
     * unknown pet id is shown as its raw id.
     */
    private void buildResultLine(EggResultPacket msg) {
        PetDef def = PetCatalog.get(msg.petId);
        // Clamps the received ordinal into the enum's range, so an out-of-range value shows the
        // lowest or highest rarity instead of throwing.
        PetRarity r = PetRarity.values()[Math.max(0, Math.min(PetRarity.values().length - 1, msg.rarityOrdinal))];
        String name = def != null ? def.displayName() : msg.petId;
        String prefix = Lang.t(msg.isNew ? "Nouveau : "
                : msg.shinyNew  ? "Version SHINY : "
                : msg.variantNew ? "Nouvelle teinte : "
                : "Doublon : ");
        String variantTag = "";
        // The variant tag is added only when the pet defines that variant; it uses the variant's
        // name, or its id when the variant has no name.
        if (msg.variant != null && !msg.variant.isEmpty() && def != null && def.variantById(msg.variant) != null) {
            VariantDef v = def.variantById(msg.variant);
            variantTag = " (" + (v.name != null ? v.name : msg.variant) + ")";
        }
        String shinyTag = msg.shiny ? " \u2726SHINY" : ""; // ✦
        String suffix = (msg.isNew || msg.variantNew || msg.shinyNew)
                ? " !"
                : "  +" + Lang.t("%s Essence", msg.essenceGained);
        String txt = prefix + name + variantTag + shinyTag + " [" + Lang.t(r.displayName()) + "]" + suffix;
        // A shiny result takes the fixed color class_124.field_1065 instead of the rarity color.
        resultLine = class_2561.method_43470(txt)
                .method_27692(msg.shiny ? class_124.field_1065 : r.color());
        resultUntil = System.currentTimeMillis() + 5000L;
    }

    /** Client sound, direct (no need for the server side here). */
    private static void playSound(class_3414 sound, float pitch) {
        // Plays only through the local client, so nothing is sent to the server for these sounds.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, pitch));
    }

    /** The opening: a horizontal band of pets that scrolls under the center marker to the prize. */
    private void renderRoulette(class_332 gg, int cx) {
        // Progress p runs from 0 to 1 over rouletteMs and goes through a cubic ease-out, 1 - (1 -
        // p)^3, so the strip starts fast and slows to a stop. At p = 0.5 it has already covered
        // 87.5% of the distance.
        long elapsed = System.currentTimeMillis() - rouletteStart;
        float p = Math.min(1f, (float) elapsed / rouletteMs);
        float eased = 1f - (float) Math.pow(1f - p, 3);
        // Distance that brings the center of the winning slot to the panel center: 30 * 56 + 28 -
        // 210 = 1498 px with the 34-slot strip.
        float finalScroll = rouletteWinIndex * ICON_W + ICON_W / 2f - (PANEL_W / 2f);
        float scroll = finalScroll * eased;
        int accent = tierAccent(rouletteTier);
        boolean rare = !rouletteTier.equalsIgnoreCase("commun");
        boolean myth = rouletteTier.equalsIgnoreCase("mythique");
        String tierLabel = tierLabel(rouletteTier);

        // titre
        String title = p < 1f ? Lang.t("Ouverture %s", Lang.t(tierLabel.toLowerCase(java.util.Locale.ROOT))) : Lang.t("Felicitations");
        Ui.labelCentered(gg, field_22793, class_2561.method_43470(title), cx, top + 30, 0xffffffff);

        // The band is 78 px tall and starts 118 px below the panel top; the feet of every strip
        // pet sit rltFeet px below the band top.
        int bandTop = top + 118;
        int bandH = 78;
        Ui.inset(gg, left + 8, bandTop, PANEL_W - 16, bandH);
        int feetY = bandTop + rltFeet;

        gg.method_44379(left + 9, bandTop + 1, left + PANEL_W - 9, bandTop + bandH - 1);
        for (int i = 0; i < rouletteStrip.size(); i++) {
            // Center x of slot i. At the end of the spin, slot 30 sits at left + 1680 - 1498 + 28
            // = left + 210, which is cx. Slots more than one slot width outside the panel are
            // skipped.
            int ix = left + i * ICON_W - Math.round(scroll) + ICON_W / 2;
            if (ix < left - ICON_W || ix > left + PANEL_W + ICON_W) continue;
            boolean isWon = i == rouletteWinIndex;
            String rid = rouletteStrip.get(i);
            // The pet's grid offset is rescaled from gridScale to rltScale: papillon_monarque's -5
            // becomes round(-5 * 84 / 40) = -10.
            int petOffR = Math.round(((float) PET_OFF.getOrDefault(rid, 0)) * rltScale / Math.max(1, gridScale));
            // Only the winning slot can render as shiny, and only until its result has been
            // consumed.
            PetIconRenderer.render(gg, ix, feetY + petOffR, guiScale(rltScale, rid), rid, "",
                    isWon && pendingResult != null && pendingResult.shiny, 0, 1);
        }
        gg.method_44380();
        if (TUNE)
            gg.method_25300(this.field_22793, "RLT scale=" + rltScale + " feet=" + rltFeet + " (SHIFT+fleches)",
                    cx, bandTop + bandH + 6, 0xFFFFFFFF);

        // repère central + accent
        gg.method_25294(cx - 1, bandTop - 3, cx + 1, bandTop + bandH + 3, 0xFF000000 | (accent & 0x00FFFFFF));

        // Slot currently under the marker, computed by inverting the slot position formula: with
        // scroll at 1498 it gives (1498 + 210 - 28) / 56 = 30.
        int idxUnder = Math.round((scroll + PANEL_W / 2f - ICON_W / 2f) / ICON_W);
        // A tick plays each time a new slot reaches the marker during the spin. The pitch starts
        // at 0.9, 1.0 or 1.1 depending on the tier and rises by up to 0.8 as progress reaches the
        // end.
        if (p < 1f && idxUnder != rouletteLastTick) {
            rouletteLastTick = idxUnder;
            float basePitch = myth ? 1.1f : (rare ? 1.0f : 0.9f);
            playSound(class_3417.field_15204.comp_349(), basePitch + p * 0.8f);
        }

        // Runs once when the spin ends. pendingResult is cleared right after, so the result line
        // and the win sounds are not repeated on later frames; a mythique or shiny win adds a
        // second sound.
        if (p >= 1f && pendingResult != null) {
            buildResultLine(pendingResult);
            boolean shiny = pendingResult.shiny;
            playSound(class_3417.field_14709, shiny ? 1.6f : (myth ? 1.35f : 1.2f));
            if (myth || shiny) playSound(class_3417.field_14793.comp_349(), 1.4f);
            pendingResult = null;
            // Outside tuning mode the roulette closes in the same frame and the buttons return
            // through rebuild; in tuning mode it stays open until a click.
            if (!TUNE) { rouletteActive = false; rebuild(); }
        }
        if (TUNE && p >= 1f)
            gg.method_25300(this.field_22793, "[reglage] clic pour fermer", cx, top + PANEL_H - 14, 0xFF8F7AA6);
    }

    /**
     * Display label per tier, matched case-insensitively; any other value reads as Commun, which
     * also matches the default accent and duration.
     */
    private static String tierLabel(String tier) {
        return switch (tier.toLowerCase()) {
            case "rare" -> "Rare";
            case "epique" -> "Epique";
            case "legendaire" -> "Legendaire";
            case "mythique" -> "Mythique";
            case "mystere" -> "Mystere";
            default -> "Commun";
        };
    }

    /* ===================== init + rebuild ===================== */

    @Override
    protected void method_25426() {
        // Recomputes the panel and grid origin from the current screen size each time the screen
        // is initialized, so a resize re-centers everything, then recreates the buttons for the
        // current page.
        PetIconRenderer.clear();
        left  = (this.field_22789 - PANEL_W) / 2;
        top   = (this.field_22790 - PANEL_H) / 2;
        gridX = left + 34;
        gridY = top + Y_GRID;
        rebuild();
    }

    /**
     * Clears the current buttons, then builds those of the current page. Only the shop (one buy
     * button per entry) and the collection page add buttons; the missions and leaderboard builders
     * add none.
     */
    private void rebuild() {
        method_37067();
        if (page == 2) { rebuildShop(); return; }
        if (page == 1) { rebuildDaily(); return; }
        if (page == 3) { rebuildTop(); return; }

        // action row, under the detail of the selected pet: Talents, Skin, and the mode when equipped
        skinButton = null;
        // The action row exists only for an owned selected pet. Talents and Skin need its owned
        // entry; the mode button also requires the pet to be the equipped one.
        if (selected != null && owned.contains(selected)) {
            DexSnapshot.Owned o = info.get(selected);
            List<StyledButton> row = new ArrayList<>();
            if (o != null) {
                final DexSnapshot.Owned fo = o;
                final String petId = selected; // snapshot: le suivant rebuild changera selected
                row.add(new StyledButton(0, 0, 72, 20, Lang.c("Talents"),
                        b -> class_310.method_1551().method_1507(new TalentsScreen(this, petId, fo))));
                // The Skin button grows with its label to at least 72 px or the text width plus
                // 16; clicking it only toggles the popup.
                String label = skinLabel(selected, o);
                skinButton = new StyledButton(0, 0, Math.max(72, this.field_22793.method_1727(label) + 16), 20,
                        class_2561.method_43470(label), b -> skinPopupOpen = !skinPopupOpen);
                row.add(skinButton);
            }
            if (selected.equals(equipped)) // le mode ne se règle que sur le compagnon actif
                row.add(new StyledButton(0, 0, 116, 20, Lang.c("Mode : %s", Lang.t(modeName(currentMode()))), b -> cycleMode()));
            // Centers the row. With Talents at 72, Skin at 72 and Mode at 116, the total is 72 + 6
            // + 72 + 6 + 116 = 272, so the first button starts at left + (420 - 272) / 2 = left +
            // 74.
            int gapP = 6, tot = 0;
            for (StyledButton b : row) tot += b.method_25368() + gapP;
            if (!row.isEmpty()) tot -= gapP;
            int xx = left + (PANEL_W - tot) / 2;
            for (StyledButton b : row) {
                b.method_46421(xx);
                b.method_46419(top + Y_ROW_BUTTONS);
                method_37063(b);
                xx += b.method_25368() + gapP;
            }
        }
        // sans bouton Skin, le popup n'a plus d'ancre, autant le fermer franchement
        if (skinButton == null) skinPopupOpen = false;

        // ouvre la boutique de familiers
        int gw = Math.max(130, this.field_22793.method_1727(Lang.t("Obtenir un pet")) + 24);
        // The get-a-pet button is recreated on every collection rebuild, centered, and at least
        // 130 px wide.
        getPetButton = new StyledButton(left + (PANEL_W - gw) / 2, top + Y_ROW_EGGS, gw, 20,
                Lang.c("Obtenir un pet"), b -> openPetShop());
        method_37063(getPetButton);
    }

    /* ===================== actions: C2S ===================== */

    private void sendEquip(String id) {
        // Equip and unequip only send a request; the grid marker and the buttons change when the
        // server's next snapshot arrives.
        PetNetwork.toServer(new ActionPacket(ActionPacket.EQUIP, id, 0));
    }

    private void sendUnequip() {
        PetNetwork.toServer(new ActionPacket(ActionPacket.UNEQUIP, "", 0));
    }

    /**
     * Toggles whether the companion is deployed; cycleMode sets the local deployed flag itself
     * right after sending this.
     */
    private void toggleCompanion() {
        PetNetwork.toServer(new ActionPacket(ActionPacket.TOGGLE_COMPANION, "", 0));
    }

    /** Asks recraftcore to open the pet shop page, or tells the player it is not available. */
    private void openPetShop() {
        // Sends a string page key over the open_page channel when the server accepts that channel.
        // Otherwise, if a player exists, a chat line says the shop is not available here and
        // nothing is sent.
        net.minecraft.class_2960 id = new net.minecraft.class_2960("recraftcore", "open_page");
        if (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.canSend(id)) {
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_10814("shop:familiers");
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(id, buf);
        } else if (class_310.method_1551().field_1724 != null) {
            class_310.method_1551().field_1724.method_7353(Msg.of(Lang.t("La boutique n'est pas disponible ici.")), false);
        }
    }

    /* ===================== skin popup ===================== */

    /** Label of the Skin button: the name of the current variant, with a sparkle when shiny. */
    private String skinLabel(String petId, DexSnapshot.Owned o) {
        // A shiny pet with no variant reads as the translated Skin followed by a sparkle.
        String base = o.variant != null && !o.variant.isEmpty() ? variantName(petId, o.variant) : Lang.t("Skin");
        return o.shiny ? base + " \u2726" : base;
    }

    /** Entries of the skin popup. */
    private List<PopupItem> skinItems() {
        // Built fresh on every call, so the popup reflects the latest snapshot. The order is: base
        // skin, unlocked variants, the shiny toggle when it is unlocked, then voucher unlocks.
        // Variants with a null or empty id are skipped.
        List<PopupItem> items = new ArrayList<>();
        if (selected == null) return items;
        DexSnapshot.Owned o = info.get(selected);
        if (o == null) return items;
        final String petId = selected;
        PetDef def = PetCatalog.get(petId);
        String cur = o.variant == null ? "" : o.variant;
        // The base skin is marked current when the owned entry has no variant; choosing it sends
        // SET_VARIANT with an empty variant id.
        items.add(new PopupItem(Lang.t("Skin de base"), cur.isEmpty(),
                () -> PetNetwork.toServer(new ActionPacket(ActionPacket.SET_VARIANT, petId, "", 0))));

        List<VariantDef> locked = new ArrayList<>();
        if (def != null && def.variants != null) for (VariantDef v : def.variants) {
            if (v.id == null || v.id.isEmpty()) continue;
            if (o.variantsUnlocked.contains(v.id))
                items.add(new PopupItem(variantName(petId, v.id), v.id.equals(cur),
                        () -> PetNetwork.toServer(new ActionPacket(ActionPacket.SET_VARIANT, petId, v.id, 0))));
            else locked.add(v);
        }

        // The shiny entry toggles: it sends 0 when shiny is on and 1 when it is off, using the
        // state captured when the list was built.
        if (o.shinyUnlocked) {
            boolean on = o.shiny;
            items.add(new PopupItem(Lang.t("Shiny"), on,
                    () -> PetNetwork.toServer(new ActionPacket(ActionPacket.SET_SHINY, petId, on ? 0 : 1))));
        }

        // vouchers: unlock a locked variant, or the shiny
        if (dyeVouchers > 0) for (VariantDef v : locked)
            items.add(new PopupItem(Lang.t("%s (bon de teinture)", variantName(petId, v.id)), false,
                    () -> PetNetwork.toServer(new ActionPacket(ActionPacket.USE_DYE, petId, v.id, 0))));
        // A dye voucher lists every locked variant. The shiny voucher entry appears only while at
        // least one voucher is left and the shiny is still locked.
        if (shinyVouchers > 0 && !o.shinyUnlocked)
            items.add(new PopupItem(Lang.t("Shiny (bon)"), false,
                    () -> PetNetwork.toServer(new ActionPacket(ActionPacket.USE_SHINY, petId, 0))));
        return items;
    }

    /**
     * Height of one popup row; popupItemAt converts a mouse y into a row index with it.
     */
    private static final int POPUP_ROW = 12;

    /** x, y, width and height of the popup, centered above the Skin button; null when closed. */
    private int[] popupBounds(List<PopupItem> items) {
        // Returns null when the popup is closed, has no anchor button or has nothing to list. The
        // width is the widest "› label" plus 16; the height is 12 per row plus 8, so three rows
        // give 44. x is clamped to stay 6 px inside the panel, and the box sits 2 px above the
        // button.
        if (!skinPopupOpen || skinButton == null || items.isEmpty()) return null;
        int w = 0;
        for (PopupItem it : items) w = Math.max(w, this.field_22793.method_1727("\u203a " + it.label()));
        w += 16;
        int h = items.size() * POPUP_ROW + 8;
        int x = skinButton.method_46426() + (skinButton.method_25368() - w) / 2;
        x = Math.max(left + 6, Math.min(left + PANEL_W - 6 - w, x));
        int y = skinButton.method_46427() - h - 2;
        return new int[]{x, y, w, h};
    }

    /** Index of the popup entry under the mouse, -1 otherwise. */
    private int popupItemAt(List<PopupItem> items, double mx, double my) {
        int[] b = popupBounds(items);
        // Returns -1 outside the box or inside its 4 px top and bottom padding. Inside, the row is
        // (my - y - 4) / 12, so my = y + 30 picks row 2.
        if (b == null || mx < b[0] || mx >= b[0] + b[2] || my < b[1] + 4 || my >= b[1] + b[3] - 4) return -1;
        int i = (int) ((my - b[1] - 4.0) / POPUP_ROW);
        return i >= 0 && i < items.size() ? i : -1;
    }

    private void renderSkinPopup(class_332 gg, int mx, int my) {
        List<PopupItem> items = skinItems();
        int[] b = popupBounds(items);
        if (b == null) return;
        gg.method_51448().method_22903();
        // The z translation of 400 lifts the popup above the buttons, which were drawn just before
        // it.
        gg.method_51448().method_46416(0, 0, 400);
        Ui.panel(gg, b[0], b[1], b[2], b[3]);
        int hover = popupItemAt(items, mx, my);
        for (int i = 0; i < items.size(); i++) {
            PopupItem it = items.get(i);
            int ry = b[1] + 4 + i * POPUP_ROW;
            // The hovered row gets a translucent white highlight; the current choice is marked and
            // drawn in gold.
            if (i == hover)
                gg.method_25294(b[0] + 3, ry, b[0] + b[2] - 3, ry + POPUP_ROW, 0x80FFFFFF);
            gg.method_51433(this.field_22793, (it.current() ? "\u203a " : "  ") + it.label(), b[0] + 8, ry + 2,
                    it.current() ? 0xFFFFC961 : 0xFFFFFFFF, false);
        }
        gg.method_51448().method_22909();
    }

    /* ===================== Boutique d'Essence ===================== */

    private static final int SHOP_ROW_H = 24, SHOP_STEP = 28;

    private static class_2960 sprite(String name) {
        return new class_2960("recraftpets", name);
    }

    /** Whether the item has a sprite. */
    private static boolean hasIcon(String id) {
        // Only these six ids get an icon in the shop rows; any other id, such as treat_large, is
        // drawn as text only, starting further left.
        return switch (id) {
            case "treat_small", "treat_medium", "egg_commun", "egg_rare", "egg_mystere", "egg_mythique" -> true;
            default -> false;
        };
    }

    /**
     * Places the column so the counts end 12 px inside the right edge: icon at x, text at x + 20,
     * with x = left + 420 - 12 - w - 4 - 16, where w is the widest count. On the collection page
     * the treat counts are included in w, so the icons stay aligned in one column.
     */
    private int headerColumnX() {
        int w = this.field_22793.method_1727(String.valueOf(essence));
        if (page == 0)
            for (String t : HEADER_TREATS)
                w = Math.max(w, this.field_22793.method_1727(String.valueOf(treats.getOrDefault(t, 0))));
        return left + PANEL_W - 12 - w - 4 - 16;
    }

    /** Header column: essence, then the treats on the collection page. */
    private void drawHeaderIcons(class_332 gg) {
        int x = headerColumnX();
        GuiSprites.blit(gg, sprite("essence"), x, top + Y_ESSENCE, 16, 16);
        Ui.label(gg, this.field_22793, class_2561.method_43470(String.valueOf(essence)), x + 20, top + Y_ESSENCE + 4, 0xFFCDB9E0);
        // Pages other than the collection show only the essence line.
        if (page != 0) return;
        // ys pairs with HEADER_TREATS by index.
        int[] ys = {Y_TREAT_SMALL, Y_TREAT_MEDIUM};
        for (int i = 0; i < HEADER_TREATS.length; i++) {
            String id = HEADER_TREATS[i];
            int n = treats.getOrDefault(id, 0);
            GuiSprites.blit(gg, sprite(id), x, top + ys[i], 16, 16);
            if (n <= 0 || id.equals(heldTreat)) // grisée si vide ou déjà en main
                gg.method_25294(x, top + ys[i], x + 16, top + ys[i] + 16, LOCKED_VEIL);
            Ui.label(gg, this.field_22793, class_2561.method_43470(String.valueOf(n)), x + 20, top + ys[i] + 4,
                    n > 0 ? 0xFFCDB9E0 : 0xFF8F7AA6);
        }
    }

    /** Id of the treat under the mouse, null otherwise. */
    private String treatAt(double mx, double my) {
        // The hit area runs from the icon to the right margin, covering both icon and count, 16 px
        // tall per row; only the collection page has treats.
        if (page != 0) return null;
        int x = headerColumnX();
        if (mx < x || mx >= left + PANEL_W - 12) return null;
        if (my >= top + Y_TREAT_SMALL && my < top + Y_TREAT_SMALL + 16) return HEADER_TREATS[0];
        if (my >= top + Y_TREAT_MEDIUM && my < top + Y_TREAT_MEDIUM + 16) return HEADER_TREATS[1];
        return null;
    }

    /**
     * Same horizontal span as treatAt, on the essence row, and active on every page.
     */
    private boolean overEssence(double mx, double my) {
        return mx >= headerColumnX() && mx < left + PANEL_W - 12
                && my >= top + Y_ESSENCE && my < top + Y_ESSENCE + 16;
    }

    /** Tooltips of the header column. */
    private void headerTooltip(class_332 gg, int mx, int my) {
        // Essence is tested first; its row does not overlap the treat rows.
        if (overEssence(mx, my)) {
            Ui.tooltip(gg, this.field_22793, Lang.c("Essence"), null,
                    Lang.t("S'obtient avec les doublons a l'ouverture des oeufs, les missions du jour et les recompenses d'administration. Elle s'echange contre des friandises et des oeufs dans la boutique d'Essence."),
                    mx, my);
            return;
        }
        String t = treatAt(mx, my);
        if (t != null)
            Ui.tooltip(gg, this.field_22793, Lang.c(itemDisplayName(t)), null,
                    Lang.t("+%s XP d'affinite. Clique dessus, puis sur un de tes familiers pour le nourrir.",
                            treatXp.getOrDefault(t, 0)),
                    mx, my);
    }

    /** Gives the held treat to the pet, then empties the hand. */
    private void feedHeld(String petId) {
        // Does nothing without a treat in hand. The local treat count is not lowered here; the
        // header shows the new count once the server's snapshot comes back.
        if (heldTreat == null) return;
        PetNetwork.toServer(new ActionPacket(ActionPacket.FEED_TREAT, petId, heldTreat, 0));
        playSound(class_3417.field_20614, 1.2f);
        heldTreat = null;
    }

    /** Pet shown in the showcase: the equipped one, otherwise the selected one if owned. */
    private String showcasePet() {
        // The equipped pet wins only if it is also owned; with neither, the showcase shows a hint
        // instead of a pet.
        if (!equipped.isEmpty() && owned.contains(equipped)) return equipped;
        if (selected != null && owned.contains(selected)) return selected;
        return null;
    }

    /** Le familier tourne sur lui-même, alterne assis / debout, et sautille quand il est debout. */
    private void renderShowcase(class_332 gg, int x, int y, int w, int h) {
        // Skipped when the box is under 40 px tall, so a page with little room shows nothing.
        if (h < 40) return;
        Ui.inset(gg, x, y, w, h);
        String id = showcasePet();
        if (id == null) {
            Ui.labelCentered(gg, this.field_22793, Lang.c("Equipe un familier pour le voir ici."), x + w / 2, y + h / 2 - 4, 0xFF8F7AA6);
            return;
        }
        DexSnapshot.Owned o = info.get(id);
        long t = System.currentTimeMillis();
        // The clock drives all the motion: the pet sits during every second 6 s period and turns
        // once every 24 s. While standing, it hops during the first 360 ms of each 2.6 s cycle, a
        // half sine that peaks at 6 px at 180 ms.
        boolean sit = t / 6000L % 2L == 1L; // assis une période de 6 s sur deux
        float yaw = t % 24000L / 24000f * 360f; // un tour en 24 s
        int hop = 0;
        if (!sit) {
            long ph = t % 2600L;
            if (ph < 360L) hop = Math.round((float) Math.sin(Math.PI * ph / 360.0) * 6f);
        }
        // Render size follows the box height minus 10, clamped to 30..130. The feet sit at 80% of
        // the height, raised by the hop, plus the pet's offset rescaled from gridScale to this
        // size.
        int base = Math.max(30, Math.min(130, h - 10));
        int feet = y + Math.round(h * 0.8f) - hop
                + Math.round(((float) PET_OFF.getOrDefault(id, 0)) * base / Math.max(1, gridScale));
        gg.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        PetIconRenderer.render(gg, x + w / 2, feet, guiScale(base, id), id, o != null ? o.variant : "",
                o != null && o.shiny, o != null ? o.stage : 0, o != null ? o.level : 1,
                sit ? StandPose.ASSIS : null, yaw);
        gg.method_44380();
    }

    /**
     * One buy button per shop entry, 28 px apart to match renderShop's rows. A button is inactive
     * when essence is below its price at build time.
     */
    private void rebuildShop() {
        int y = top + Y_LIST;
        for (var e : essenceShop.entrySet()) {
            String id = e.getKey();
            StyledButton buy = new StyledButton(left + PANEL_W - 12 - 88, y + 2, 84, 20, Lang.c("Acheter"),
                    b -> {
                        // Egg ids record their tier for the next roulette: egg_rare gives rare.
                        if (id.startsWith("egg_")) pendingTier = id.substring(4);
                        sendBuyEssence(id);
                    });
            buy.field_22763 = essence >= e.getValue();
            method_37063(buy);
            y += SHOP_STEP;
        }
    }

    /**
     * Walks essenceShop in the same order as rebuildShop, so the text rows line up with the
     * buttons. Prices end at left + 312, just left of the buy button at left + 320.
     */
    private void renderShop(class_332 gg, int cx) {
        int y = top + Y_LIST;
        for (var e : essenceShop.entrySet()) {
            int cost = e.getValue();
            boolean can = essence >= cost;
            Ui.inset(gg, left + 12, y, PANEL_W - 24, SHOP_ROW_H);
            int tx = left + 22;
            if (hasIcon(e.getKey())) {
                GuiSprites.blit(gg, sprite(e.getKey()), left + 18, y + 4, 16, 16);
                tx = left + 40;
            }
            gg.method_51433(this.field_22793, Lang.t(itemDisplayName(e.getKey())), tx, y + 8, 0xffffffff, false);
            String price = Lang.t("%s Essence", cost);
            gg.method_51433(this.field_22793, price,
                    left + PANEL_W - 108 - this.field_22793.method_1727(price), y + 8,
                    can ? 0xFFCDB9E0 : 0xFF8F7AA6, false);
            y += SHOP_STEP;
        }
        // The showcase fills whatever height is left below the last row.
        int sy = y + 4;
        renderShowcase(gg, left + 12, sy, PANEL_W - 24, top + PANEL_H - 12 - sy);
    }

    /* ===================== missions du jour ===================== */

    private static final int DAILY_CARD_H = 34, DAILY_STEP = 44;

    private void sendBuyEssence(String id) {
        PetNetwork.toServer(new ActionPacket(ActionPacket.BUY_ESSENCE, id, 0));
    }

    private void rebuildDaily() {
    }

    /**
     * With no missions, the list counts as 24 px tall. The showcase starts no higher than top +
     * 215: with three missions the cards end at top + 198, so it starts at top + 215 and is 376 -
     * 12 - 215 = 149 px tall.
     */
    private void renderDaily(class_332 gg, int cx) {
        int end = top + Y_LIST + 24;
        if (daily.isEmpty()) {
            Ui.labelCentered(gg, this.field_22793, Lang.c("Aucune mission aujourd'hui"), cx, top + Y_LIST + 12, 0xFF8F7AA6);
        } else {
            end = renderDailyCards(gg);
        }
        int sy = Math.max(top + 215, end + 8);
        renderShowcase(gg, left + 12, sy, PANEL_W - 24, top + PANEL_H - 12 - sy);
    }

    /** The cards of the daily missions; returns the y under the last one. */
    private int renderDailyCards(class_332 gg) {
        // Cards are 34 px tall, one every 44 px. The returned y - 10 is therefore exactly the
        // bottom edge of the last card.
        int y = top + Y_LIST;
        for (DexSnapshot.Daily d : daily) {
            int x0 = left + 12, x1 = left + PANEL_W - 12;
            Ui.inset(gg, x0, y, x1 - x0, DAILY_CARD_H);
            gg.method_51433(this.field_22793, dailyDesc(d), x0 + 10, y + 6, d.done ? 0xFFCDB9E0 : 0xffffffff, false);
            String reward = Lang.t("%s Essence   %s XP", d.essence, d.xp);
            gg.method_51433(this.field_22793, reward,
                    x1 - 10 - this.field_22793.method_1727(reward), y + 6, 0xFF8F7AA6, false);
            String frac = d.progress + " / " + d.target;
            gg.method_51433(this.field_22793, frac,
                    x1 - 10 - this.field_22793.method_1727(frac), y + 19, 0xFF8F7AA6, false);
            // Progress is clamped to 1, and a target of 0 counts as full. The bar stops before the
            // progress text, at 396 - 28 minus the text width, and turns green once the mission is
            // done.
            float prog = d.target > 0 ? Math.min(1f, (float) d.progress / d.target) : 1f;
            Ui.bar(gg, x0 + 10, y + 19, x1 - x0 - 28 - this.field_22793.method_1727(frac), 7, prog, d.done ? DONE : TIER_LEGENDAIRE);
            y += DAILY_STEP;
        }
        return y - 10;
    }

    /** Mission text, with %ITEM% replaced by the item's name. */
    private static String dailyDesc(DexSnapshot.Daily d) {
        // The name is replaced only when there is an item id and the text contains the
        // placeholder; the registry lookup sits in a catch, so a failing id just shows the raw id.
        if (d.itemId != null && !d.itemId.isEmpty() && d.desc.contains("%ITEM%")) {
            String name = d.itemId;
            try {
                name = net.minecraft.class_7923.field_41178
                        .method_10223(new net.minecraft.class_2960(d.itemId)).method_7848().getString();
            } catch (Exception ignored) {
            }
            return d.desc.replace("%ITEM%", name);
        }
        return d.desc;
    }

    private void rebuildTop() {
    }

    /**
     * The first three entries stand on a podium: second on the left (28 px, silver), first in the
     * middle (40 px, gold), third on the right (18 px, bronze). Each block shows its rank even
     * when nobody holds it.
     */
    private void renderTop(class_332 gg, int cx) {
        nameHits.clear();
        if (leaderboard.isEmpty()) {
            Ui.labelCentered(gg, this.field_22793, Lang.c("Personne pour l'instant"), cx, top + Y_LIST + 12, 0xFF8F7AA6);
            return;
        }
        // All podium blocks share the bottom line base = top + 196; names are drawn 6 px and
        // scores 17 px below it.
        int base = top + 196;
        // podium coordinates: [numéro idx, x of panel, height, color]
        int[][] spots = {{1, cx - 124, 28, SILVER}, {0, cx - 40, 40, TIER_LEGENDAIRE}, {2, cx + 44, 18, BRONZE}};
        PlayerFigure.Pose[] poses = {PlayerFigure.Pose.CHAMPION, PlayerFigure.Pose.WAVE, PlayerFigure.Pose.CROSSED};
        // Animation time wraps every 100 s, and each figure is offset by 1.7 s per rank so the
        // three do not move in sync.
        float time = System.currentTimeMillis() % 100000L / 1000f;
        for (int[] sp : spots) {
            int idx = sp[0], bx = sp[1], bh = sp[2], col = sp[3];
            int bw = 80, by = base - bh;
            Ui.panel(gg, bx, by, bw, bh);
            String num = String.valueOf(idx + 1);
            gg.method_51433(this.field_22793, num, bx + (bw - this.field_22793.method_1727(num)) / 2,
                    by + (bh - 8) / 2 + 1, col, false);
            if (idx < leaderboard.size()) {
                DexSnapshot.Leader l = leaderboard.get(idx);
                PlayerFigure.render(gg, bx + bw / 2, by, 32f, l.name, l.uuid, poses[idx], time + idx * 1.7f);
                // Names are cut to 76 px so they fit the 80 px block.
                String name = this.field_22793.method_27523(l.name, 76);
                int nx = bx + (bw - this.field_22793.method_1727(name)) / 2, ny = base + 6;
                gg.method_51433(this.field_22793, name, nx, ny, col, false);
                String sc = Lang.t("%s pts", l.score);
                gg.method_51433(this.field_22793, sc, bx + (bw - this.field_22793.method_1727(sc)) / 2, base + 17, 0xFF8F7AA6, false);
                nameHits.add(new NameHit(nx, ny - 1, nx + this.field_22793.method_1727(name), ny + 9, l));
            }
        }
        // le reste du classement, sous le podium, dans un cadre creusé
        int rows = Math.min(leaderboard.size(), 10) - 3;
        // Ranks 4 to 10 go in a list below the podium: with 7 entries that is 4 rows in an inset 4
        // * 14 + 10 = 66 px tall. Entries past the tenth are not shown.
        if (rows <= 0) return;
        int ly = base + 34;
        int x0 = left + 60, x1 = left + PANEL_W - 60;
        Ui.inset(gg, x0, ly, x1 - x0, rows * 14 + 10);
        int y = ly + 6;
        for (int i = 3; i < 3 + rows; i++) {
            DexSnapshot.Leader l = leaderboard.get(i);
            String rank = "#" + (i + 1);
            gg.method_51433(this.field_22793, rank, x0 + 10, y, 0xFF8F7AA6, false);
            int nx = x0 + 40;
            String name = this.field_22793.method_27523(l.name, 160);
            gg.method_51433(this.field_22793, name, nx, y, 0xFFCDB9E0, false);
            nameHits.add(new NameHit(nx, y - 1, nx + this.field_22793.method_1727(name), y + 9, l));
            String sc = Lang.t("%s pts", l.score);
            gg.method_51433(this.field_22793, sc, x1 - 10 - this.field_22793.method_1727(sc), y, 0xFF8F7AA6, false);
            y += 14;
        }
    }

    /* ===================== helpers ===================== */

    private void nameTooltip(class_332 gg, int mx, int my) {
        // Uses the rectangles recorded by the last renderTop and shows only the first match. The
        // pet list is wrapped to 200 px and at most 8 lines.
        for (NameHit h : nameHits)
            if (mx >= h.x0() && mx < h.x1() && my >= h.y0() && my < h.y1()) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(class_2561.method_43470(h.leader().name).method_27692(class_124.field_1068));
                List<String> pets = h.leader().pets;
                if (pets != null && !pets.isEmpty())
                    for (String l : wrap(String.join(", ", pets), 200, 8))
                        lines.add(class_2561.method_43470(l).method_27692(class_124.field_1080));
                else lines.add(Lang.c("Aucun familier").method_27692(class_124.field_1063));
                gg.method_51434(this.field_22793, lines, mx, my);
                return;
            }
    }

    /** Display name of a shop item. */
    private static String itemDisplayName(String id) {
        // Unknown ids are returned unchanged; callers translate the result.
        return switch (id) {
            case "treat_small" -> "Petite friandise";
            case "treat_medium" -> "Friandise moyenne";
            case "treat_large" -> "Grande friandise";
            case "treat_feast" -> "Festin";
            case "egg_commun" -> "Œuf Commun";
            case "egg_rare" -> "Œuf Rare";
            case "egg_mystere" -> "Œuf Mystere";
            case "egg_mythique" -> "Œuf Mythique";
            default -> id;
        };
    }

    /** Full name of the variant, client side. */
    private String variantName(String petId, String variantId) {
        // With no variant, the translated base name is returned. An unknown pet or variant, or a
        // variant without a name, falls back to the variant id.
        if (variantId == null || variantId.isEmpty()) return Lang.t("Origine");
        PetDef def = PetCatalog.get(petId);
        VariantDef v = def != null ? def.variantById(variantId) : null;
        return v != null && v.name != null ? v.name : variantId;
    }

    /* ===================== rendu ===================== */

    /** Displayed mode, deployed overrides the follow/orbit/shoulder setting. */
    private int currentMode() { return deployed ? 3 : Math.max(0, Math.min(2, mode)); }

    /** cycle follow -> orbite -> epaule -> déployé -> follow. */
    private void cycleMode() {
        // Cycles 0, 1, 2, 3 and back to 0, where 3 means deployed. Entering 3 toggles the
        // companion; leaving it toggles again and resets the mode to 0 on the server. The local
        // fields change at once, so the rebuilt button shows the new label before any snapshot
        // arrives.
        int next = (currentMode() + 1) % 4;
        if (next == 3) { toggleCompanion(); deployed = true; }
        else {
            if (currentMode() == 3) { toggleCompanion(); deployed = false; mode = 0; PetNetwork.toServer(new ActionPacket(ActionPacket.SET_MODE, "", 0)); }
            else { mode = next; PetNetwork.toServer(new ActionPacket(ActionPacket.SET_MODE, "", mode)); }
        }
        rebuild();
    }

    /**
     * Any value outside 1 to 3 reads as follow; the caller translates the name.
     */
    private static String modeName(int m) {
        return switch (m) { case 1 -> "orbite"; case 2 -> "épaule"; case 3 -> "déployé"; default -> "suivi"; };
    }

    /** Draws the buttons. */
    private void renderWidgets(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // Draws every registered drawable directly, at the point in the layering where the render
        // method calls it.
        for (class_4068 r : this.field_33816) r.method_25394(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // The order of calls sets the layering: background and window, then either the roulette
        // alone, or tabs, page content, buttons, skin popup and held treat, with tooltips last.
        this.method_25420(gg);
        Ui.window(gg, left, top, PANEL_W, PANEL_H);
        int cx = left + PANEL_W / 2;

        // During the roulette nothing else is drawn, not even buttons or tooltips.
        if (rouletteActive) { renderRoulette(gg, cx); return; }

        // The hovered card is found before drawing, so drawGrid can highlight it in this same
        // frame.
        hoverCard = page == 0 ? cardAt(mouseX, mouseY) : null;

        drawTabs(gg, mouseX, mouseY);
        Ui.divider(gg, left + 12, top + Y_DIV_LIST, PANEL_W - 24);

        switch (page) {
            case 1 -> renderDaily(gg, cx);
            case 2 -> renderShop(gg, cx);
            case 3 -> renderTop(gg, cx);
            default -> {
                renderDex(gg, cx);
            }
        }

        this.renderWidgets(gg, mouseX, mouseY, partialTick); // boutons
        if (page == 0) renderSkinPopup(gg, mouseX, mouseY);
        // While a treat is in hand, no tooltip is drawn; its icon follows the cursor, centered on
        // it, at z 500, above the popup.
        if (heldTreat != null) {
            // friandise tenue, dessinée au-dessus de tout le reste
            gg.method_51448().method_22903();
            gg.method_51448().method_46416(0, 0, 500);
            GuiSprites.blit(gg, sprite(heldTreat), mouseX - 8, mouseY - 8, 16, 16);
            gg.method_51448().method_22909();
            return;
        }
        // An open popup also hides every tooltip.
        if (skinPopupOpen) return;

        // Tooltip priority: tabs, then a card, then the get-a-pet button, then the header; after
        // that, the affinity bar or the leaderboard names, depending on the page.
        Integer tab = tabAt(mouseX, mouseY);
        if (tab != null)
            Ui.tooltip(gg, this.field_22793, class_2561.method_43470(pageName(tab)),
                    tabCommand(tab), tabHelp(tab), mouseX, mouseY);
        else if (hoverCard != null)
            drawCardTooltip(gg, hoverCard, mouseX, mouseY);
        else if (getPetButton != null && page == 0 && getPetButton.method_25405(mouseX, mouseY))
            Ui.tooltip(gg, this.field_22793, Lang.c("Obtenir un pet"), null,
                    Lang.t("On obtient des familiers en votant pour le serveur, en participant aux événements et en achetant des œufs dans la boutique."),
                    mouseX, mouseY);
        else {
            // header column
            headerTooltip(gg, mouseX, mouseY);
            if (page == 0) affinityTooltip(gg, mouseX, mouseY);
            else if (page == 3) nameTooltip(gg, mouseX, mouseY);
        }
    }

    /* ---------- collection page ---------- */

    private void renderDex(class_332 gg, int cx) {
        // result of the last opening, for a few seconds
        if (resultLine != null && System.currentTimeMillis() < resultUntil)
            Ui.labelCentered(gg, this.field_22793, resultLine, cx, top + 34, 0xFFFFFFFF);

        // The grid and scrollbar are drawn first, then the dividers and the detail of the selected
        // pet.
        drawGrid(gg);
        drawGridScrollbar(gg);

        Ui.divider(gg, left + 12, top + Y_DIV_DETAIL, PANEL_W - 24);
        drawDetail(gg);

        Ui.divider(gg, left + 12, top + Y_DIV_ACTIONS, PANEL_W - 24);
        Ui.divider(gg, left + 12, top + Y_DIV_EGGS, PANEL_W - 24);

        if (TUNE) { // dev overlay : grid + what one adjusts
            String sel = selected == null ? "-" : selected;
            int selOff = PET_OFF.getOrDefault(sel, 0);
            float selSc = PET_GUI_SCALE.getOrDefault(sel, 1f);
            gg.method_25300(this.field_22793, "GRID scale=" + gridScale + " feet=" + gridFeet +
                    "  [" + sel + " off=" + selOff + " x" + String.format("%.2f", selSc) + "]", cx, top + PANEL_H - 24, 0xFFFFFFFF);
        }
    }

    /**
     * Four 46 px tabs take 184 px together and are centered, so tab i starts at left + 118 + 46 *
     * i.
     */
    private int tabX(int i) {
        int totalW = PAGE_KEYS.length * TAB_W;
        return left + (PANEL_W - totalW) / 2 + i * TAB_W;
    }

    private void drawTabs(class_332 gg, int mouseX, int mouseY) {
        for (int i = 0; i < PAGE_KEYS.length; i++) {
            int x = tabX(i);
            boolean sel = i == page;
            // The selected tab is drawn 4 px taller.
            Ui.tab(gg, x, top + TAB_Y, TAB_W, TAB_H + (sel ? 4 : 0), sel);
            GuiSprites.blit(gg, PAGE_ICONS[i], x + (TAB_W - 16) / 2, top + TAB_Y + 4, 16, 16);
        }
        String count = pageCount();
        if (!count.isEmpty())
            Ui.label(gg, this.field_22793, class_2561.method_43470(count), left + 12, top + TAB_Y + 7, 0xFFCDB9E0);
        drawHeaderIcons(gg);
    }

    /** Counter of finished missions, shown only on the page that has one. */
    private String pageCount() {
        // Only the missions page has a counter, for example 2 / 3 when two of three missions are
        // done; the other pages return an empty string, so no label is drawn.
        if (page == 1 && !daily.isEmpty()) {
            int done = 0;
            for (DexSnapshot.Daily d : daily) if (d.done) done++;
            return done + " / " + daily.size();
        }
        return "";
    }

    /** Index of the tab under the mouse, null otherwise. */
    private Integer tabAt(double mouseX, double mouseY) {
        // Tests only the 22 px tab height, not the taller drawn height of the selected tab.
        if (mouseY < top + TAB_Y || mouseY >= top + TAB_Y + TAB_H) return null;
        for (int i = 0; i < PAGE_KEYS.length; i++) {
            int x = tabX(i);
            if (mouseX >= x && mouseX < x + TAB_W) return i;
        }
        return null;
    }

    /** Command shown in the tab tooltip. */
    private static String tabCommand(int tab) {
        // The command shown under the tab title; any other index shows the base command.
        return switch (tab) {
            case 1 -> "/pet missions";
            case 2 -> "/pet boutique";
            case 3 -> "/pet top";
            default -> "/pet";
        };
    }

    /** Help text of a tab. */
    private static String tabHelp(int tab) {
        return switch (tab) {
            case 1 -> Lang.t("Trois missions par jour, renouvelees chaque matin. Elles rapportent de l'Essence et de l'XP d'affinite.");
            case 2 -> Lang.t("Depense l'Essence contre des friandises et des oeufs, qui s'ouvrent aussitot.");
            case 3 -> Lang.t("Classement des collectionneurs du serveur, raretes, shinies et variantes confondus.");
            default -> Lang.t("Tous les familiers du serveur, ceux que tu possedes et ceux qui te manquent.");
        };
    }

    /** Last row the grid can scroll to. */
    private int maxScrollRow() {
        // Rows are rounded up: 20 pets give (20 + 5) / 6 = 4 rows, so the grid can scroll 1 row;
        // 18 pets or fewer give 0.
        int totalRows = (catalog.size() + COLS - 1) / COLS;
        return Math.max(0, totalRows - VIS_ROWS);
    }

    /** x, y, width and height of the scrollbar track, right of the grid. */
    private int[] scrollTrack() {
        // The track starts 8 px right of the 352 px grid, at left + 394, and is as tall as the
        // three visible rows, 112 px.
        return new int[]{gridX + GRID_W + 8, gridY, SCROLL_W, GRID_H};
    }

    /** Size of the thumb, in proportion to the part of the grid visible. */
    private int scrollThumbH() {
        // The thumb shows the visible share of the track, with a minimum of 12 px. With 4 rows it
        // is 112 * 3 / 4 = 84 px; with 3 rows or fewer it fills all 112.
        int totalRows = (catalog.size() + COLS - 1) / COLS;
        return Math.max(12, GRID_H * VIS_ROWS / Math.max(VIS_ROWS, totalRows));
    }

    private void drawGridScrollbar(class_332 gg) {
        int max = maxScrollRow();
        // No bar is drawn when everything fits, which also keeps scrollRow / max from dividing by
        // zero.
        if (max <= 0) return;
        int[] t = scrollTrack();
        Ui.scrollbar(gg, t[0], t[1], t[2], t[3], (float) scrollRow / max, scrollThumbH());
    }

    /** Places the middle of the thumb under the mouse. */
    private void scrollToMouse(double mouseY) {
        // Maps the mouse so the thumb's center follows it. The usable range is the track height
        // minus the thumb (28 px with an 84 px thumb); the fraction is clamped to 0..1 and rounded
        // to the nearest row.
        int max = maxScrollRow();
        int[] t = scrollTrack();
        int thumb = scrollThumbH();
        double frac = (mouseY - t[1] - thumb / 2.0) / Math.max(1, t[3] - thumb);
        scrollRow = (int) Math.round(Math.max(0, Math.min(1, frac)) * max);
    }

    /**
     * Only rows scrollRow to scrollRow + 2 are drawn, and each card is placed from its index: row
     * 4, column 2 with scrollRow 3 sits at gridX + 120, gridY + 40.
     */
    private void drawGrid(class_332 gg) {
        for (int i = 0; i < catalog.size(); i++) {
            int row = i / COLS, col = i % COLS;
            // card outside the visible window: we do not draw it (and no hover)
            if (row < scrollRow || row >= scrollRow + VIS_ROWS) continue;
            int x = gridX + col * (CW + GAP);
            int y = gridY + (row - scrollRow) * (CH + GAP);
            PetDef def = catalog.get(i);
            boolean own = owned.contains(def.id);
            // The rarity color without alpha, so it can be drawn opaque in the bottom bar and in
            // the equipped dot.
            int rgb = rarityColor(def.rarityEnum()) & 0x00FFFFFF;

            // card: raised when selected, sunken otherwise
            if (def.id.equals(selected)) Ui.panel(gg, x, y, CW, CH);
            else Ui.inset(gg, x, y, CW, CH);
            gg.method_25294(x + 2, y + CH - 3, x + CW - 2, y + CH - 2, own ? 0xFF000000 | rgb : 0xFF604875); // barre de rareté

            DexSnapshot.Owned o = own ? info.get(def.id) : null;
            gg.method_44379(x + 1, y + 1, x + CW - 1, y + CH - 2);
            int petOff = PET_OFF.getOrDefault(def.id, 0); // per-pet vertical tweak
            // Unowned cards show the base look: no variant, not shiny, stage 0, level 1.
            PetIconRenderer.render(gg, x + CW / 2, y + gridFeet + petOff, guiScale(gridScale, def.id),
                    def.id, o != null ? o.variant : "", o != null && o.shiny,
                    o != null ? o.stage : 0, o != null ? o.level : 1);
            gg.method_44380();

            // Unowned cards get the dark veil over the pet, the equipped pet gets a dot in the top
            // right corner, and the hover highlight is drawn last.
            if (!own) gg.method_25294(x + 2, y + 2, x + CW - 2, y + CH - 3, LOCKED_VEIL);
            if (own && def.id.equals(equipped))
                gg.method_51433(this.field_22793, "\u25cf", x + CW - 9, y + 3, 0xFF000000 | rgb, false);
            if (hoverCard != null && hoverCard == def)
                gg.method_25294(x + 2, y + 2, x + CW - 2, y + CH - 3, 0x80FFFFFF);
        }
    }

    /**
     * Stops when the selected id is not in PetCatalog. Owned pets add their level and, if they
     * evolve, their stage as 1-based current/max: stage 1 with stageMax 2 reads Evolution 2/3.
     */
    private void drawDetail(class_332 gg) {
        if (selected == null) return;
        PetDef def = PetCatalog.get(selected);
        if (def == null) return;
        int dx = left + 12;
        boolean own = owned.contains(selected);
        DexSnapshot.Owned o = info.get(selected);
        gg.method_51439(this.field_22793,
                class_2561.method_43470(own ? def.displayName() : "??? (verrouille)").method_27692(def.rarityEnum().color()),
                dx, top + Y_NAME, 0xFFFFFFFF, false);
        StringBuilder sub = new StringBuilder(Lang.t(def.rarityEnum().displayName()));
        if (own && o != null) {
            sub.append(Lang.t("  \u00b7  Niv. %s", o.level));
            if (o.stageMax > 0) sub.append(Lang.t("  \u00b7  Evolution %s/%s", o.stage + 1, o.stageMax + 1));
        }
        gg.method_51433(this.field_22793, sub.toString(), dx, top + Y_SUB, 0xFFCDB9E0, false);
        // affinity bar, right after the line
        drawProgression(gg);
    }

    private void drawProgression(class_332 gg) {
        if (selected == null || !owned.contains(selected)) return;
        DexSnapshot.Owned o = info.get(selected);
        if (o == null) return;
        // o.progress is passed directly as the bar's fill.
        Ui.bar(gg, left + 12, top + Y_AFFINITY, PANEL_W - 24, 7, o.progress, TIER_LEGENDAIRE);
    }

    /** Tooltip of the affinity bar of the selected pet (XP toward the next level). */
    private void affinityTooltip(class_332 gg, int mouseX, int mouseY) {
        if (selected == null || !owned.contains(selected)) return;
        DexSnapshot.Owned o = info.get(selected);
        if (o == null) return;
        int y = top + Y_AFFINITY;
        // The hit band runs from 2 px above to 2 px below the 7 px bar. When xpToNext is 0 or
        // less, the tooltip says the maximum level is reached.
        if (mouseY < y - 2 || mouseY > y + 9) return;
        if (mouseX < left + 12 || mouseX > left + PANEL_W - 12) return;
        Ui.tooltip(gg, this.field_22793, Lang.c("Affinite"), null,
                o.xpToNext <= 0 ? Lang.t("Niveau maximal atteint.")
                        : Lang.t("%s XP avant le niveau %s. Les friandises et les missions en donnent.",
                                o.xpToNext, o.level + 1),
                mouseX, mouseY);
    }

    /** Card under the mouse, null otherwise. */
    private PetDef cardAt(double mouseX, double mouseY) {
        // Uses the same geometry and visibility test as drawGrid, but with inclusive right and
        // bottom edges; returns null in the gaps between cards.
        for (int i = 0; i < catalog.size(); i++) {
            int row = i / COLS, col = i % COLS;
            if (row < scrollRow || row >= scrollRow + VIS_ROWS) continue;
            int x = gridX + col * (CW + GAP), y = gridY + (row - scrollRow) * (CH + GAP);
            if (mouseX >= x && mouseX <= x + CW && mouseY >= y && mouseY <= y + CH)
                return catalog.get(i);
        }
        return null;
    }

    /* ===================== clics + scroll ===================== */

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // During the spin, a click finishes it at once by backdating its start. In tuning mode,
        // once the result has been consumed and the time is up, a click closes the roulette.
        if (rouletteActive) {
            if (TUNE && pendingResult == null && System.currentTimeMillis() - rouletteStart >= rouletteMs) {
                rouletteActive = false; rebuild(); // sortie dev : clic pour fermer après l'arrêt
            } else {
                rouletteStart = System.currentTimeMillis() - rouletteMs; // le clic arrête le déroulé (fini tout de suite)
            }
            return true;
        }
        // grid scrollbar, before the other click handlers
        if (button == 0 && page == 0 && !skinPopupOpen && heldTreat == null && maxScrollRow() > 0) {
            // The scrollbar hit area is 2 px wider on each side. It is skipped while the popup is
            // open or a treat is held, so those clicks reach their own handlers.
            int[] t = scrollTrack();
            if (mouseX >= t[0] - 2 && mouseX < t[0] + t[2] + 2 && mouseY >= t[1] && mouseY < t[1] + t[3]) {
                draggingScroll = true;
                scrollToMouse(mouseY);
                return true;
            }
        }
        // While the popup is open, any click closes it and runs the row under the mouse, if there
        // is one. The click is consumed even when it lands outside the popup.
        if (skinPopupOpen) {
            List<PopupItem> items = skinItems();
            int i = popupItemAt(items, mouseX, mouseY);
            skinPopupOpen = false;
            if (i >= 0) {
                items.get(i).action().run();
                playSound(class_3417.field_15015.comp_349(), 1.0f);
            }
            return true;
        }
        // A left click on an owned card of the collection page feeds the held treat; any other
        // click puts it back.
        if (heldTreat != null) {
            // second clic : on lâche la friandise, sur un familier, ou on la rend
            PetDef c = (page == 0 && button == 0) ? cardAt(mouseX, mouseY) : null;
            if (c != null && owned.contains(c.id)) feedHeld(c.id);
            else heldTreat = null;
            return true;
        }
        // header: clicking a treat takes it in hand
        String treat = button == 0 ? treatAt(mouseX, mouseY) : null;
        // A click on an empty treat is still consumed but takes nothing into hand.
        if (treat != null) {
            if (treats.getOrDefault(treat, 0) > 0) {
                heldTreat = treat;
                playSound(class_3417.field_15015.comp_349(), 1.4f);
            }
            return true;
        }
        Integer tab = tabAt(mouseX, mouseY);
        if (tab != null) {
            // Switching page drops the held treat and closes the popup before rebuilding that
            // page's buttons. A click on the current tab is consumed without effect.
            if (tab != page) {
                heldTreat = null;
                skinPopupOpen = false;
                page = tab;
                playSound(class_3417.field_15015.comp_349(), 1.0f);
                rebuild();
            }
            return true;
        }
        if (page == 0) {
            PetDef c = cardAt(mouseX, mouseY);
            if (c != null) {
                long now = System.currentTimeMillis();
                // A double click needs the left button, the same owned card and at most 300 ms
                // between the clicks; it toggles equip for that card. lastClickId is reset, so a
                // third click starts a new pair. Any click on a card selects it and rebuilds the
                // action row.
                if (button == 0 && c.id.equals(lastClickId) && now - lastClickAt <= DOUBLE_CLICK_MS && owned.contains(c.id)) {
                    if (c.id.equals(equipped)) sendUnequip(); else sendEquip(c.id);
                    playSound(class_3417.field_15015.comp_349(), 1.2f);
                    lastClickId = null;
                } else {
                    lastClickId = c.id;
                    lastClickAt  = now;
                }
                selected = c.id;
                rebuild();
                return true;
            }
        }
        // les StyledButton sont des widgets : Screen les clique déjà
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // A release ends a scrollbar drag. Releasing over an owned card with a treat in hand feeds
        // it, which lets a treat be dragged from the header; releasing still on the treat keeps it
        // in hand for a later click.
        if (draggingScroll && button == 0) { draggingScroll = false; return true; }
        if (heldTreat != null && button == 0 && page == 0
                && treatAt(mouseX, mouseY) == null) {
            PetDef c = cardAt(mouseX, mouseY);
            if (c != null && owned.contains(c.id)) { feedHeld(c.id); return true; }
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /** Drags the grid scrollbar. */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // While dragging, the thumb follows the mouse even when it leaves the track.
        if (draggingScroll && button == 0) { scrollToMouse(mouseY); return true; }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Scrolls one row per wheel step, down for a negative delta, within 0..maxScroll. It
        // applies on every page and always reports the event as handled.
        int totalRows = (catalog.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - VIS_ROWS);
        if (delta < 0 && scrollRow < maxScroll) scrollRow++;
        else if (delta > 0 && scrollRow > 0) scrollRow--;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Escape ferme le popup ou lâche la friandise au lieu de fermer l'écran.
        if (key == 256 && (skinPopupOpen || heldTreat != null)) {
            // Closes the popup and drops the treat together, then consumes the key.
            skinPopupOpen = false;
            heldTreat = null;
            return true;
        }
        if (TUNE) {
            // Tuning keys: Ctrl with the arrows edits the selected pet's offset (1 px) and size
            // factor (0.05); Shift edits the roulette scale (by 4) and feet line; plain arrows
            // edit the grid scale (by 2) and feet line. Scales never drop below 4.
            boolean shift = (mods & GLFW.GLFW_MOD_SHIFT) != 0;
            boolean ctrl  = (mods & GLFW.GLFW_MOD_CONTROL) != 0;
            boolean handled = true;
            if (ctrl && selected != null) { // settings per pet (selected)
                switch (key) {
                    case GLFW.GLFW_KEY_DOWN  -> PET_OFF.merge(selected, 1, Integer::sum);
                    case GLFW.GLFW_KEY_UP    -> PET_OFF.merge(selected, -1, Integer::sum);
                    case GLFW.GLFW_KEY_RIGHT -> PET_GUI_SCALE.merge(selected, 0.05f, Float::sum);
                    case GLFW.GLFW_KEY_LEFT  -> PET_GUI_SCALE.merge(selected, -0.05f, Float::sum);
                    default -> handled = false;
                }
            } else switch (key) {
                case GLFW.GLFW_KEY_RIGHT -> { if (shift) rltScale += 4; else gridScale += 2; }
                case GLFW.GLFW_KEY_LEFT  -> { if (shift) rltScale = Math.max(4, rltScale - 4); else gridScale = Math.max(4, gridScale - 2); }
                case GLFW.GLFW_KEY_DOWN  -> { if (shift) rltFeet++; else gridFeet++; }
                case GLFW.GLFW_KEY_UP    -> { if (shift) rltFeet--; else gridFeet--; }
                default -> handled = false;
            }
            // Keys that tuning does not handle fall through to the default handling.
            if (handled) return true;
        }
        return super.method_25404(key, scan, mods);
    }

    /** Word-wraps s to maxW pixels, at most maxLines lines. */
    private List<String> wrap(String s, int maxW, int maxLines) {
        // Greedy word wrap on spaces. A single word wider than maxW is cut to maxW, and the rest
        // of that word is lost. Once maxLines - 1 lines are full the loop stops: the pending text
        // becomes the last line, cut to width, and later words are dropped. A null or empty string
        // gives no lines.
        List<String> lines = new ArrayList<>();
        if (s == null || s.isEmpty()) return lines;
        StringBuilder cur = new StringBuilder();
        for (String w : s.split(" ")) {
            String test = cur.length() == 0 ? w : cur + " " + w;
            if (this.field_22793.method_1727(test) <= maxW) { cur = new StringBuilder(test); continue; }
            if (cur.length() > 0) {
                lines.add(cur.toString());
                cur = new StringBuilder(w);
            } else { // a word is longer than the line: we cut it
                lines.add(this.field_22793.method_27523(w, maxW));
                cur = new StringBuilder();
            }
            if (lines.size() >= maxLines - 1) break;
        }
        if (cur.length() > 0 && lines.size() < maxLines)
            lines.add(this.field_22793.method_27523(cur.toString(), maxW));
        return lines;
    }

    /**
     * Opaque ARGB of a rarity's formatting color; when that color call returns null, white is
     * used.
     */
    private static int rarityColor(PetRarity r) {
        Integer c = r.color().method_532();
        return 0xFF000000 | (c != null ? c : 0xFFFFFF);
    }

    /** Accent color of an egg tier. */
    private static int tierAccent(String tier) {
        // Unknown tiers, including commun and mystere, get the purple default.
        return switch (tier.toLowerCase()) {
            case "rare" -> 0xFF3FC6E0;
            case "epique" -> TIER_EPIQUE;
            case "legendaire" -> TIER_LEGENDAIRE;
            case "mythique" -> 0xFFE23B3B;
            default -> 0xFFB07CE8;
        };
    }

    @Override
    public boolean method_25421() { return false; }
}
