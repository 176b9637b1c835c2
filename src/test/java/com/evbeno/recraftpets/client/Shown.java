package com.evbeno.recraftpets.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;

import com.evbeno.recraftpets.Game;

/** The last screen the start printed ("screen …" then "  text: T @x,y" lines), and clicks on its text. */
final class Shown {
    /** Tab centres of the Dex (collection, missions, shop, leaderboard), on the start's 960×540 screen. */
    static final String[] DEX_TABS = {"click 411 99", "click 457 99", "click 503 99", "click 549 99"};

    private Shown() {}

    /** The text lines of the last screen printed, without their prefix: "T @x,y". */
    static List<String> texts(List<String> out) {
        // Walks back to the last "screen " line. Its texts are the "  text: " lines right after
        // it.
        int i = out.size() - 1;
        while (i >= 0 && !out.get(i).startsWith("screen ")) i--;
        if (i < 0) fail("no screen in " + out);
        List<String> texts = new ArrayList<>();
        // substring(8) strips the eight characters of "  text: ".
        for (int j = i + 1; j < out.size() && out.get(j).startsWith("  text: "); j++) texts.add(out.get(j).substring(8));
        return texts;
    }

    static boolean shows(List<String> out, String text) {
        return texts(out).stream().anyMatch(t -> name(t).equals(text));
    }

    /** Where the text (a popup entry's "› " mark aside) was drawn. */
    static int[] at(List<String> out, String text) {
        for (String t : texts(out)) {
            if (name(t).equals(text)) {
                // Splits at the last " @", so a text that contains " @" still parses.
                String[] xy = t.substring(t.lastIndexOf(" @") + 2).split(",");
                return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
            }
        }
        return fail(text + " not shown: " + texts(out));
    }

    /** The texts drawn on line y, left to right as drawn. */
    static List<String> row(List<String> out, int y) {
        List<String> row = new ArrayList<>();
        // The comma anchors y: ",95" does not match a line at y 195.
        for (String t : texts(out)) if (t.endsWith("," + y)) row.add(name(t));
        return row;
    }

    /** Where the last text on line y was drawn. */
    static int[] lastAt(List<String> out, int y) {
        int[] p = null;
        // Keeps overwriting, so the last text drawn on the line wins.
        for (String t : texts(out)) if (t.endsWith("," + y)) p = new int[] {Integer.parseInt(t.substring(t.lastIndexOf(" @") + 2, t.lastIndexOf(','))), y};
        return p != null ? p : fail("nothing on line " + y + ": " + texts(out));
    }

    /** Clicks just inside the start of the text (a button's label lies inside the button). */
    static List<String> click(List<String> out, String text) {
        int[] p = at(out, text);
        // +2 on both axes lands inside the text, and so inside its button.
        return Game.run("click " + (p[0] + 2) + " " + (p[1] + 2));
    }

    private static String name(String t) {
        String s = t.substring(0, t.lastIndexOf(" @"));
        // A popup entry's "› " mark is removed; other texts are only stripped of spaces.
        return s.startsWith("\u203a ") ? s.substring(2) : s.strip();
    }
}
