// Stand-in for Fabric API's Event: a plain listener list whose invoker calls the listeners in order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** {@code invokerFactory} builds the invoker over the live list of listeners. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        // Accepts null; Fabric API throws here.
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
