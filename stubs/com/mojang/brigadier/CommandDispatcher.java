// Stand-in for Brigadier's CommandDispatcher: parses a command line against the registered tree and runs it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without its leading slash) and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        // Unlike Brigadier, which also follows redirects and forks, this only runs the end node's
        // command.
        return parsed.node.getCommand().run(new CommandContext<>(source, parsed.args));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> args) {
    }

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
            }
            return new Parsed<>(node, args);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        input, reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevant(node, reader, source)) {
            reader.setCursor(start);
            Map<String, Object> next = args;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    Object value = arg.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException(
                                "Expected whitespace to end one argument, but found trailing data", input,
                                reader.getCursor());
                    }
                    next = new LinkedHashMap<>(args);
                    next.put(arg.getName(), value);
                } else {
                    reader.readUnquotedString();
                }
                // The first child whose whole branch parses wins; Brigadier instead parses every
                // child and picks the best result.
                return parse(child, reader, source, next);
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) {
                    error = e;
                }
            }
        }
        if (error != null) {
            // With several failing children this keeps the furthest error; Brigadier throws a lone
            // error only when there is exactly one, and otherwise throws its generic
            // incorrect-argument error.
            throw error;
        }
        reader.setCursor(start);
        String word = reader.readUnquotedString();
        // Brigadier's unknown-command and incorrect-argument messages carry no word; this stub
        // appends it.
        throw new CommandSyntaxException(node == root ? "Unknown command: " + word
                : "Incorrect argument for command: " + word, input, start);
    }

    /** A literal matching the next word hides the arguments beside it; children the source may not use are skipped. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader, S source) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        List<CommandNode<S>> out = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        // A literal the source may not use falls back to the arguments here; Brigadier returns the
        // literal alone and then skips it.
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                out.add(child);
            }
        }
        return out;
    }

    /** Completions for the last word of the line: matching literals and the arguments' suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        List<String> found = new ArrayList<>();
        collect(root, new StringReader(input), source, new LinkedHashMap<>(), start, found);
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private void collect(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, int start,
            List<String> found) {
        if (node != root) {
            if (!reader.canRead() || reader.peek() != ' ') {
                return;
            }
            reader.skip();
        }
        int at = reader.getCursor();
        String input = reader.getString();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (at == start) {
                List<String> offered;
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    if (arg.getCustomSuggestions() == null) {
                        // An argument without custom suggestions offers nothing here; Brigadier
                        // falls back to the argument type's own suggestions.
                        continue;
                    }
                    try {
                        offered = arg.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args),
                                new SuggestionsBuilder(input, start)).join().getList();
                    } catch (CommandSyntaxException e) {
                        continue;
                    }
                } else if (child.getName().startsWith(input.substring(start))) {
                    offered = new SuggestionsBuilder(input, start).suggest(child.getName()).build().getList();
                } else {
                    continue;
                }
                for (String s : offered) {
                    if (!found.contains(s)) {
                        found.add(s);
                    }
                }
                continue;
            }
            reader.setCursor(at);
            Map<String, Object> next = args;
            if (child instanceof ArgumentCommandNode<S, ?> arg) {
                try {
                    Object value = arg.getType().parse(reader);
                    next = new LinkedHashMap<>(args);
                    next.put(arg.getName(), value);
                } catch (CommandSyntaxException e) {
                    continue;
                }
            } else if (!reader.readUnquotedString().equals(child.getName())) {
                continue;
            }
            collect(child, reader, source, next, start, found);
        }
    }
}
