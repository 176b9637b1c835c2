package com.evbeno.recraftpets.platform.net;

import net.minecraft.class_1657;

/** Contexte de payload passé au handler : mise en file d'une tâche et joueur concerné. */
public interface IPayloadContext {
    /**
     * Takes a task to run later rather than inside the handler call.
     */
    void enqueueWork(Runnable task);

    class_1657 player();
}
