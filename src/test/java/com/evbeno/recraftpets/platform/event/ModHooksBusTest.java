package com.evbeno.recraftpets.platform.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** ModHooks.Bus.post: listeners in order; a cancelled event stops the later ones. */
class ModHooksBusTest {
    static class Ping extends CancellableEvent {}

    private final List<String> ran = new ArrayList<>();

    private ModHooks.Bus<Ping> bus(boolean secondCancels) {
        ModHooks.Bus<Ping> bus = new ModHooks.Bus<>();
        bus.register(e -> ran.add("a"));
        bus.register(e -> { ran.add("b"); e.setCanceled(secondCancels); });
        bus.register(e -> ran.add("c"));
        return bus;
    }

    @Test
    void cancelledEventStopsLaterListeners() {
        Ping p = new Ping();
        assertEquals(p, bus(true).post(p));
        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    void uncancelledEventReachesAllInOrder() {
        bus(false).post(new Ping());
        assertEquals(List.of("a", "b", "c"), ran);
    }
}
