// Stand-in for Minecraft 1.20.1's CommandSource (class_2172): only the members this mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
    /** Suggests the candidates that start with what was typed (case-insensitive). */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String c : candidates) {
            // Only prefixes match here; Minecraft also matches after each underscore.
            if (c.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(c);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return method_9265(Arrays.asList(candidates), builder);
    }
}
