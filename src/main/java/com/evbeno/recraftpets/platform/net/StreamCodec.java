/*
 * Pairs a write and a read over a buffer type; of adapts two functions into an anonymous
 * implementation that forwards each call unchanged, with no checks of its own.
 */
package com.evbeno.recraftpets.platform.net;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Codec d'un payload : écrit {@code value} dans {@code buf} et le relit. */
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }
        };
    }
}
