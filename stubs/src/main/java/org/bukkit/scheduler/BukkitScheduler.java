// Stand-in for the Paper API: only the members DaoPath calls, doing the work in the stand-in server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's tick: the host calls tick() 20 times a second (or as tests ask). */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Here a negative period repeats every tick, where Paper's scheduler runs such a task
        // once; a period of 0 becomes 1 in both.
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period));
    }

    private Task schedule(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
        Task task = new Task(plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One server tick: every task that is due runs, timers are rescheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                task.cancelled = true;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.plugin == plugin);
    }

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Consumer<? super BukkitTask> body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Plugin plugin, Consumer<? super BukkitTask> body, long nextRun, long period) {
            this.plugin = plugin;
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
