// Stand-in for Minecraft 1.20.1's GoalSelector (class_1355): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class class_1355 {
    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** Stops finished goals, starts the goals that can run (a higher-priority goal takes its controls), ticks the running ones. */
    public void method_6275() {
        for (Entry e : goals) {
            if (e.running && !e.goal.method_6266()) {
                e.running = false;
                e.goal.method_6270();
            }
        }
        for (Entry e : goals) {
            // Minecraft calls canStart only when the goal's controls are free or replaceable; this
            // stub calls it for every idle goal first.
            if (e.running || !e.goal.method_6264()) continue;
            boolean free = true;
            for (Entry o : goals) {
                if (o.running && overlaps(o.goal.method_6271(), e.goal.method_6271())
                        && (o.priority <= e.priority || !o.goal.method_6267())) {
                    free = false;
                    break;
                }
            }
            if (!free) continue;
            for (Entry o : goals) {
                if (o.running && overlaps(o.goal.method_6271(), e.goal.method_6271())) {
                    o.running = false;
                    o.goal.method_6270();
                }
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : goals) {
            if (e.running) e.goal.method_6268();
        }
    }

    private static boolean overlaps(EnumSet<class_1352.class_4134> a, EnumSet<class_1352.class_4134> b) {
        for (class_1352.class_4134 c : a) {
            if (b.contains(c)) return true;
        }
        return false;
    }
}
