/*
 * Holds the level, position, block state and player of a block break in final fields set once by
 * the constructor; listeners can only read them or cancel the event through CancellableEvent.
 */
package com.evbeno.recraftpets.platform.event;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/** Bloc cassé par un joueur ; annulable. */
public final class BlockBreakEvent extends CancellableEvent {
    private final class_1937 level;
    private final class_2338 pos;
    private final class_2680 state;
    private final class_1657 player;

    /**
     * Arguments are stored as given with no null checks, so each getter returns exactly what the
     * poster passed.
     */
    public BlockBreakEvent(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.player = player;
    }

    public class_1937 getLevel() {
        return level;
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2680 getState() {
        return state;
    }

    public class_1657 getPlayer() {
        return player;
    }
}
