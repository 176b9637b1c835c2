package com.evbeno.recraftpets.platform;

import java.util.List;

import net.minecraft.class_1542;

/** Accesseur vers la liste des entités item capturées comme drops. */
public interface DropCapture {
    /**
     * Implementers must expose the member under this exact prefixed name.
     */
    List<class_1542> recraftpets$capturedDrops();
}
