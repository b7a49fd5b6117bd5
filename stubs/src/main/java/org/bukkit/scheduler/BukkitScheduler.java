/* Stand-in for Bukkit's scheduler, not the real Bukkit API: tasks run as ticks pass, 20 a second. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new TreeMap<>();
    private int lastId;
    private long tick;

    /** Runs once, delay ticks from now (at the next tick at the soonest). */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, -1);
    }

    /** Runs delay ticks from now, then every period ticks until it is cancelled. */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // The plugin is not checked, where Bukkit rejects a null or disabled plugin.
        tasks.put(++lastId, new Task(task, tick + Math.max(delay, 1), period));
        return lastId;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /** One tick passes: the tasks that are due run, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (Integer id : new ArrayList<>(tasks.keySet())) {
            Task task = tasks.get(id);
            if (task == null || task.due > tick) {
                continue;
            }
            if (task.period < 0) {
                tasks.remove(id);
            } else {
                task.due += Math.max(task.period, 1);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                Logger.getLogger(BukkitScheduler.class.getName()).log(Level.SEVERE, "Task " + id + " threw", ex);
            }
        }
    }
}
