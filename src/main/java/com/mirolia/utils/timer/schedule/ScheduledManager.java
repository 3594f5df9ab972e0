/*
 * Keeps one scheduler with a single daemon thread, plus a map from each trigger name to its
 * pending future. schedule computes the delay from the trigger's date at the moment it is called.
 * cancel removes the entry and cancels it by name.
 */
package com.mirolia.utils.timer.schedule;

import com.mirolia.utils.timer.trigger.Trigger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs each scheduled trigger once when it is due, on a background thread; cancel by name. */
public class ScheduledManager {
    private static final ScheduledManager instance = new ScheduledManager();

    private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ScheduledManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ScheduledManager getInstance() {
        return instance;
    }

    public void schedule(Trigger trigger) {
        // A date already past gives a negative delay, which runs at once. A name already in the
        // map is overwritten, so the older future can no longer be cancelled by name. Entries stay
        // in the map after they run.
        tasks.put(trigger.getName(), executor.schedule(trigger, trigger.getDelay(), TimeUnit.MILLISECONDS));
    }

    public void cancel(String name) {
        ScheduledFuture<?> task = tasks.remove(name);
        if (task != null) {
            // Passing false lets a job that is already running finish.
            task.cancel(false);
        }
    }
}
