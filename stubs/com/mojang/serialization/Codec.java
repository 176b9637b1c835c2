// Stand-in for DataFixerUpper's Codec: only what the mod's particle options name (a string codec and xmap).
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
    };

    /** The same codec seen through a two-way conversion. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        // Ignores both conversions; DataFixerUpper applies them.
        return new Codec<>() {
        };
    }
}
