// Stand-in for Brigadier's CommandSyntaxException: a parse or dispatch error with the input and the position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
