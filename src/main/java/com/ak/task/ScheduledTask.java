/*
 * Adds a persisted time gate to Task. TaskManager asks firstWait at submit, asks gateWait each
 * time the task fires, and calls beforeRun just before execute, which writes the current time to
 * the record file. A fire that comes too early is re-armed for the time still left. Because
 * immediate is cleared on the first run, only that run bypasses the record.
 */
package com.ak.task;

import com.ak.io.FileOps;
import com.ak.torch.base.util.DirUtils;

import java.io.File;
import java.io.IOException;

/**
 * A keyed task that runs at most once per interval. The last run time is kept in the file
 * getKeyPrefix() + key, so the interval survives restarts and is shared by every process. A
 * submitted task is never skipped: when it is not yet due it waits until it is.
 */
public abstract class ScheduledTask extends Task {
    private final String key;
    private final long interval;
    private volatile boolean immediate;
    private long maxDelay = Long.MAX_VALUE;
    private long firstWait;

    public ScheduledTask(String key, long interval) {
        this(key, interval, false);
    }

    /**
     * @param immediate the first run ignores the recorded last run
     */
    public ScheduledTask(String key, long interval, boolean immediate) {
        this.key = key;
        this.interval = interval;
        this.immediate = immediate;
    }

    /**
     * Caps a single wait; the gate is checked again on wake-up.
     */
    public final void setMaxDelay(long ms) {
        maxDelay = ms;
    }

    public final void prepare() {
        // due is the time left until the last run plus interval. For example, interval 60000 with
        // a last run 20000 ms ago gives 40000; a missing record gives a large negative value.
        long due = immediate ? 0 : readLastRun() + interval - System.currentTimeMillis();
        // Takes the larger of the set delay and due, capped by maxDelay. With delay 0, due 40000
        // and maxDelay 10000 it waits 10000; on firing, gateWait returns min(30000, 10000), so the
        // task waits again.
        firstWait = Math.min(Math.max(delay, due), maxDelay);
    }

    protected String getStoreDir() {
        return DirUtils.getSingleDir();
    }

    /**
     * Path prefix of the record file; by default the store directory.
     */
    protected String getKeyPrefix() {
        return getStoreDir();
    }

    @Override
    final long firstWait() {
        prepare();
        return firstWait;
    }

    @Override
    final long gateWait() {
        if (immediate) {
            return 0;
        }
        // Clamped to 0 so an overdue task runs at once. Any positive result makes TaskManager
        // re-arm instead of running.
        return Math.max(0, Math.min(readLastRun() + interval - System.currentTimeMillis(), maxDelay));
    }

    @Override
    final void beforeRun() {
        // Cleared so only the first run ignores the record; later fires obey the interval.
        immediate = false;
        try {
            // If the write fails, the trace is printed and the run still goes ahead. The gate then
            // keeps reading the older time.
            FileOps.writeString(getRecordFile(), String.valueOf(System.currentTimeMillis()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getRecordFile() {
        return new File(getKeyPrefix() + key);
    }

    /**
     * A missing or unreadable record counts as 0, so the task is due at once.
     */
    private long readLastRun() {
        try {
            File record = getRecordFile();
            return record.isFile() ? Long.parseLong(FileOps.readString(record).trim()) : 0;
        } catch (Throwable e) {
            return 0;
        }
    }
}
