package com.evbeno.recraftpets.platform.event;

/** Marqueur de fin de tick client. */
public final class ClientTickEvent {
    private ClientTickEvent() {}

    public static final class Post {
        /**
         * The event carries no data, so this one shared instance serves every tick.
         */
        public static final Post INSTANCE = new Post();

        /**
         * A private constructor keeps INSTANCE the only value.
         */
        private Post() {}
    }
}
