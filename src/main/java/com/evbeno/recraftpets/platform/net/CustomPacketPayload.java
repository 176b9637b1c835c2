package com.evbeno.recraftpets.platform.net;

import net.minecraft.class_2960;

/** Payload réseau identifié par le canal {@code type().id()}. */
public interface CustomPacketPayload {
    /**
     * Record equality compares only the id, so two Type instances with the same id are the same
     * channel key.
     */
    Type<? extends CustomPacketPayload> type();

    /** Clé de canal du payload. */
    record Type<T extends CustomPacketPayload>(class_2960 id) {}
}
