// Stand-in for Minecraft 1.20.1's ServerTask (class_3738): a task queued on the server.
package net.minecraft;

public class class_3738 implements Runnable {
    private final Runnable runnable;

    public class_3738(int creationTicks, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
