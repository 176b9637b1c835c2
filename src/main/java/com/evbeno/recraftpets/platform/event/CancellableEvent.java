package com.evbeno.recraftpets.platform.event;

/** Base des événements annulables : le bus s'arrête dès que l'un d'eux est annulé. */
public abstract class CancellableEvent {
    /**
     * Starts false. A later handler can also set it back to false.
     */
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
