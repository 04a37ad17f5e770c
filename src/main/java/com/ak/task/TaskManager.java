/*
 * Runs scheduled tasks in a chain. submit arms a FireJob on the single timer thread; when it
 * fires, the job passes the task to the background pool, whose run calls fire. fire checks the
 * gate, records the run and executes, then re-arms the task for its period. The only shared state
 * is each task's pending future, its cancelled flag and its runCount.
 */
package com.ak.task;

import com.ak.threadpool.DefaultExecutorManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Arms tasks on one timer thread; a task that fires runs on the background pool, so a long task
 * never blocks the timer.
 */
public final class TaskManager {
    private static volatile TaskManager instance;

    /**
     * Daemon thread, so the timer does not keep the JVM alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ak-task-timer");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private TaskManager() {
    }

    public void submit(Task task) {
        // Resubmitting a cancelled task clears the flag, and the new future replaces pending.
        task.cancelled = false;
        arm(task, task.firstWait());
    }

    /**
     * A run already in progress finishes but is not re-armed.
     */
    public void cancel(Task task) {
        task.cancelled = true;
        ScheduledFuture<?> future = task.pending;
        if (future != null) {
            future.cancel(false);
        }
    }

    void fire(Task task) {
        if (task.cancelled) {
            return;
        }
        // The gate check and beforeRun share one lock. Two tasks with the same record key in this
        // process therefore cannot both pass before the record is written.
        synchronized (this) {
            long wait = task.gateWait();
            if (wait > 0) {
                arm(task, wait);
                return;
            }
            task.beforeRun();
        }
        task.runCount++;
        try {
            task.execute();
        } finally {
            // This sits in finally, so a throwing execute still re-arms. The period counts from
            // the end of a run. With maxRunCount 3, the task stops after the third run.
            if (!task.cancelled && task.period > 0 && task.runCount < task.maxRunCount) {
                arm(task, task.period);
            }
        }
    }

    private void arm(Task task, long wait) {
        // Negative waits are clamped to 0, so an overdue task fires at once.
        task.pending = timer.schedule(new FireJob(task), Math.max(0, wait), TimeUnit.MILLISECONDS);
    }

    private static final class FireJob implements Runnable {
        private final Task task;

        FireJob(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            DefaultExecutorManager.getInstance().forBackground(task);
        }
    }
}
