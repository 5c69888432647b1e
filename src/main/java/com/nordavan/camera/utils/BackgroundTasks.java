/*
 * Runs tasks on a shared thread pool, at once or after a delay, and tracks tasks that carry a key
 * or a tag in a pending list guarded by the class lock. Tasks sharing a tag run one at a time. A
 * task enqueued while another with its tag is running is only stored. When the running one
 * finishes, it takes out the earliest stored task with the same tag and enqueues it with whatever
 * delay that task still has left.
 */
package com.nordavan.camera.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTasks {

    /**
     * A scheduled pool is used so that delayed tasks can run on it.
     */
    public static final Executor executor = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() * 2); //size equal to CPU cores x2

    private static Executor currentExecutor = executor;

    /**
     * Holds both running and waiting keyed or tagged tasks; it is only touched under the class
     * lock.
     */
    private static final List<Task> pendingTasks = new ArrayList<>();
    /**
     * Tag of the task executing on the current thread, set just before execute.
     */
    private static final ThreadLocal<String> currentTag = new ThreadLocal<>();

    private BackgroundTasks() {
    }

    /**
     * Call should be accurately surrounded by synchronized (BackgroundTasks.class).
     */
    private static Task removeTaskByTag(String tag) {
        // The loop returns right after removing, so the size read up front never goes stale.
        int count = pendingTasks.size();
        for (int i = 0; i < count; i++) {
            Task task = pendingTasks.get(i);
            if (tag.equals(task.tag)) {
                return pendingTasks.remove(i);
            }
        }
        return null;
    }

    /**
     * Call should be accurately surrounded by synchronized (BackgroundTasks.class).
     */
    private static boolean isRunning(String tag) {
        for (Task task : pendingTasks) {
            if (task.running && tag.equals(task.tag)) {
                return true;
            }
        }
        return false;
    }

    private static Future<?> schedule(Runnable command, long delayMillis) {
        // Any positive delay needs a scheduling executor; otherwise this throws
        // IllegalArgumentException.
        if (delayMillis > 0) {
            if (currentExecutor instanceof ScheduledExecutorService) {
                ScheduledExecutorService scheduler = (ScheduledExecutorService) currentExecutor;
                return scheduler.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
        }
        if (currentExecutor instanceof ExecutorService) {
            return ((ExecutorService) currentExecutor).submit(command);
        } else {
            // A plain Executor gives no Future, so the task keeps a null one.
            currentExecutor.execute(command);
            return null;
        }
    }

    public static synchronized void enqueue(Task item) {
        Future<?> future = null;
        // An untagged task always runs; a tagged one runs only when no running task holds the same
        // tag.
        if (item.tag == null || !isRunning(item.tag)) {
            item.running = true;
            future = schedule(item, item.delayMs);
        }
        // Only keyed or tagged tasks are tracked; a task a pool thread has already begun running
        // is not added.
        if ((item.key != null || item.tag != null) && !item.started.get()) {
            // This stays null when the task was held back behind its tag.
            item.future = future;
            pendingTasks.add(item);
        }
    }

    public abstract static class Task implements Runnable {

        private String tag;
        /**
         * Zero means no delay; for a waiting successor it is recomputed from the deadline.
         */
        private long delayMs;
        /**
         * Wall-clock time at which the delay runs out, fixed at construction, so a task waiting
         * behind its tag keeps its original target time.
         */
        private long deadline;
        /**
         * Set once scheduled; isRunning uses it to hold back later tasks with the same tag.
         */
        private boolean running;
        private String key;
        private Future<?> future;
        /**
         * Makes sure the body executes at most once.
         */
        private AtomicBoolean started = new AtomicBoolean();

        public Task(String key, long delayMs, String tag) {
            // An empty key or tag counts as none and stays null.
            if (!"".equals(key)) {
                this.key = key;
            }

            // A zero or negative delay leaves both delayMs and deadline at 0, meaning run at once.
            if (delayMs > 0) {
                this.delayMs = delayMs;
                deadline = System.currentTimeMillis() + delayMs;
            }

            // if a tag is set, the task is enqueued if there are no other tasks with
            // that tag.
            if (!"".equals(tag)) {
                this.tag = tag;
            }
        }

        public abstract void execute();

        @Override
        public void run() {
            if (started.getAndSet(true)) {
                return;
            }
            try {
                BackgroundTasks.currentTag.set(tag);
                execute();
            } finally {
                // Runs in finally, so a successor is started even when execute throws.
                onFinished();
            }
        }

        private void onFinished() {
            // A task with neither key nor tag was never added and has no successor.
            if (key == null && tag == null) {
                return;
            }
            BackgroundTasks.currentTag.set(null);
            synchronized (BackgroundTasks.class) {
                // This task is removed first, so the tag lookup below cannot return the task
                // itself.
                BackgroundTasks.pendingTasks.remove(this);
                // if task has a tag, schedule the next one
                if (tag != null) {
                    Task next = BackgroundTasks.removeTaskByTag(tag);
                    if (next != null) {
                        // set remaining delayMs
                        if (next.delayMs != 0) {
                            // A delayed successor gets its own deadline minus now, floored at 0.
                            // For example, 500ms left gives 500; an overdue deadline gives 0,
                            // which runs it immediately.
                            next.delayMs = Math.max(0, next.deadline - System.currentTimeMillis());
                        }
                        // enqueue re-enters the class lock already held here; with this task gone,
                        // the successor is scheduled rather than stored again.
                        BackgroundTasks.enqueue(next);
                    }
                }
            }
        }
    }
}
