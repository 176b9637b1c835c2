// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) {
            throw new CommandSyntaxException("Expected '" + c + "'", string, cursor);
        }
        skip();
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Reads up to a space, so 12abc fails whole; Brigadier reads only the number characters
        // and leaves the rest.
        String s = readUnquotedString();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + s + "'", string, start);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid float '" + s + "'", string, start);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        if (s.equals("true")) {
            return true;
        }
        if (s.equals("false")) {
            return false;
        }
        cursor = start;
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + s + "'", string, start);
    }
}
