// Stand-in for Brigadier's CommandSyntaxException: a parse or dispatch error and where in the input it is.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // Keeps no stack trace, unlike Brigadier's default.
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public int getCursor() {
        return cursor;
    }

    /** The message, followed by the input up to the error when it is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return super.getMessage();
        }
        int from = Math.max(0, cursor - 10);
        return super.getMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
