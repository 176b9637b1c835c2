package com.evbeno.recraftpets.platform.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** ModHooks.Bus.post runs the listeners in order; a cancelled event stops the later ones. */
class ModHooksBusTest {
    static class Ping extends CancellableEvent {}

    @Test
    void cancelledEventStopsLaterListeners() {
        List<String> ran = new ArrayList<>();
        ModHooks.Bus<Ping> bus = new ModHooks.Bus<>();
        bus.register(e -> ran.add("a"));
        // ran.size() is 2 only on the first post, after a and b; on the second it is 4, so c runs
        // then.
        bus.register(e -> { ran.add("b"); e.setCanceled(ran.size() == 2); }); // cancels the first post
        bus.register(e -> ran.add("c"));
        Ping p = new Ping();
        // post hands back the same event it was given.
        assertEquals(p, bus.post(p));
        bus.post(new Ping());
        assertEquals(List.of("a", "b", "a", "b", "c"), ran);
    }
}
