// Stand-in for Minecraft 1.20.1's MinecraftServer: its levels, players, task queue and tick loop.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_5321;

public class MinecraftServer implements Executor {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private int ticks;

    /** A server with one level, the overworld. */
    public MinecraftServer() {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** The command tree (the game's CommandManager dispatcher): the mods register into it, the launcher runs lines through it. */
    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return commands;
    }

    public int method_3780() {
        return ticks;
    }

    /** Queues a task for the next tick. */
    public void method_18858(class_3738 task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One server tick: the tasks queued so far run (those they queue wait for the next tick), every level ticks,
     *  then the Fabric end-of-tick event fires. */
    public void tick() {
        ticks++;
        List<Runnable> due;
        synchronized (tasks) {
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
        // Fabric tick events.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
