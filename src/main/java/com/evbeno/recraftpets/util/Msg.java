/*
 * Turns a small chat markup into styled text and sends it to command sources and players. of()
 * puts a bold MARK-coloured "!" in front of the output of body(). body() reads the string once,
 * collecting plain characters and flushing them as TEXT segments whenever a highlight or command
 * segment starts, and once more at the end. command() turns each command segment into a
 * KEY-coloured piece of text with a click action and hover text. The send helpers differ only in
 * the prefix they use and the method that receives the finished text.
 */
package com.evbeno.recraftpets.util;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Chat messages for the whole mod, built from a small markup:
 * <code>{text}</code> is highlighted and <code>[/command]</code> becomes clickable.
 */
public final class Msg {

	/**
	 * Shared colours: MARK for the leading "!", TEXT for plain runs, and KEY for highlights and
	 * commands.
	 */
	public static final class_5251 MARK = class_5251.method_27717(0xE03C3C);
	public static final class_5251 TEXT = class_5251.method_27717(0xB266FF);
	public static final class_5251 KEY = class_5251.method_27718(class_124.field_1054);

	private Msg() {
	}

	public static void ok(class_2168 src, String markup) {
		src.method_9226(() -> of(markup), false);
	}

	/**
	 * Makes exactly the same call as ok, so output from the two cannot be told apart.
	 */
	public static void info(class_2168 src, String markup) {
		src.method_9226(() -> of(markup), false);
	}

	public static void fail(class_2168 src, String markup) {
		// Unlike ok and info, the text is built right away and passed directly instead of through
		// a supplier.
		src.method_9213(of(markup));
	}

	/** Same as the others but without the leading mark. */
	public static void line(class_2168 src, String markup) {
		src.method_9226(() -> body(markup), false);
	}

	public static void toPlayer(class_3222 player, String markup) {
		player.method_43496(of(markup));
	}

	public static void actionBar(class_3222 player, String markup) {
		player.method_7353(of(markup), true);
	}

	// ---------- engine ----------

	/** Bold "!" mark followed by the parsed body. */
	public static class_5250 of(String markup) {
		// The root is an empty component with three siblings appended: the "!", a space that is
		// explicitly set to non-bold, and the parsed body.
		return class_2561.method_43473()
				.method_10852(class_2561.method_43470("!").method_27696(class_2583.field_24360.method_27703(MARK).method_10982(true)))
				.method_10852(class_2561.method_43470(" ").method_27696(class_2583.field_24360.method_10982(false)))
				.method_10852(body(markup));
	}

	/** Parses <code>{highlight}</code> and <code>[/command]</code> segments; everything else is plain text. */
	public static class_5250 body(String markup) {
		class_5250 out = class_2561.method_43473();
		StringBuilder plain = new StringBuilder();
		int i = 0, n = markup.length();
		while (i < n) {
			char c = markup.charAt(i);
			int end;
			// indexOf returns -1 when there is no closing brace, which fails the "> i" test, so an
			// unmatched "{" stays plain text. For example, "a{b" comes out as a single TEXT run.
			if (c == '{' && (end = markup.indexOf('}', i + 1)) > i) {
				// Flushing first keeps the segments in the same order as the source text. "Use
				// {sit} now" becomes "Use " in TEXT, "sit" in KEY and " now" in TEXT.
				flush(out, plain);
				out.method_10852(class_2561.method_43470(markup.substring(i + 1, end))
						.method_27696(class_2583.field_24360.method_27703(KEY)));
				i = end + 1;
			} else if (c == '[' && i + 1 < n && markup.charAt(i + 1) == '/' && (end = markup.indexOf(']', i + 1)) > i) {
				flush(out, plain);
				out.method_10852(command(markup.substring(i + 1, end)));
				i = end + 1;
			} else {
				plain.append(c);
				i++;
			}
		}
		// Emits any trailing plain text. An empty markup string gives an empty component.
		flush(out, plain);
		return out;
	}

	/** Commands without a &lt;placeholder&gt; run on click; otherwise the part before it is suggested in chat. */
	public static class_5250 command(String shown) {
		// For "/pet name <name>", arg is 10 and value is "/pet name ", including the trailing
		// space, so suggested input leaves the cursor ready for the argument. The hover text shows
		// the trimmed form.
		int arg = shown.indexOf('<');
		boolean run = arg < 0;
		String value = run ? shown : shown.substring(0, arg);
		class_2583 style = class_2583.field_24360
				.method_27703(KEY)
				.method_10958(new class_2558(
						run ? class_2558.class_2559.field_11750 : class_2558.class_2559.field_11745,
						value))
				.method_10949(new class_2568(class_2568.class_5247.field_24342,
						class_2561.method_43470(run ? "Cliquer pour lancer " + shown
								: "Cliquer pour \u00e9crire " + value.trim())));
		// The visible text is always the full segment, placeholder included. Only the click value
		// is cut short.
		return class_2561.method_43470(shown).method_27696(style);
	}

	private static void flush(class_5250 out, StringBuilder plain) {
		// Skips empty runs, so two markup segments next to each other add no blank TEXT sibling.
		if (plain.length() == 0)
			return;
		out.method_10852(class_2561.method_43470(plain.toString()).method_27696(class_2583.field_24360.method_27703(TEXT)));
		// Clears the buffer so the same characters are not emitted twice.
		plain.setLength(0);
	}
}
