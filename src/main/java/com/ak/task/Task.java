/*
 * Holds the timing settings and run state that TaskManager reads and updates. Subclasses supply
 * execute and may override the three package-private hooks to delay or gate runs.
 */
package com.ak.task;

import java.util.concurrent.ScheduledFuture;

/**
 * One unit of background work run by {@link TaskManager}: once after the delay, then again every
 * period (when the period is above 0) until cancelled or until maxRunCount runs are done.
 */
public abstract class Task implements Runnable {
    /**
     * Bounds the number of runs of a periodic task in this process.
     */
    protected int maxRunCount = Integer.MAX_VALUE;

    /**
     * delay and period are in milliseconds; runCount is counted only in this process.
     */
    long delay;
    long period;
    int runCount;
    /**
     * volatile because cancel writes these fields on the caller's thread while the timer and pool
     * threads read them.
     */
    volatile boolean cancelled;
    volatile ScheduledFuture<?> pending;

    public Task() {
    }

    public final void setDelay(long ms) {
        delay = ms;
    }

    public final void setPeriod(long ms) {
        period = ms;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        // Every run, from the pool or from a direct call, passes through TaskManager's gate before
        // execute.
        TaskManager.getInstance().fire(this);
    }

    /**
     * Wait before the first run after submit.
     */
    long firstWait() {
        return delay;
    }

    /**
     * Wait still due when the task fires; above 0 the run is put off by that much.
     */
    long gateWait() {
        return 0;
    }

    void beforeRun() {
    }
}
