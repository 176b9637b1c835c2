// Stand-in for Minecraft 1.20.1's MinecraftClient (class_310): only the members this mod calls.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_702 field_1713 = new class_702();
    /** The game directory (launcher hook: set at start-up). */
    public File field_1697 = new File(".");
    private final class_1041 window = new class_1041(1920, 1080, 2);
    private final class_898 entityRenderDispatcher = new class_898(field_1773.method_19418());
    private final class_1144 soundManager = new class_1144();
    private final class_3300 resourceManager = new class_3300();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_634 networkHandler = new class_634();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private float tickDelta;

    public static class_310 method_1551() { return INSTANCE; }

    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() { return window; }

    /**
     * Never assigned, so this is always 0 here; Minecraft returns the partial tick between 0 and
     * 1.
     */
    public float method_1488() { return tickDelta; }

    public boolean method_1493() { return field_1755 != null && field_1755.method_25421(); }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_1144 method_1483() { return soundManager; }

    public class_3300 method_1478() { return resourceManager; }

    public class_4599 method_22940() { return bufferBuilders; }

    public class_634 method_1562() { return networkHandler; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, as the client thread does each tick (launcher hook). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
