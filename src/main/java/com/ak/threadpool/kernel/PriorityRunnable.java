/*
 * Subclasses implement run. Both fields are final and fixed at construction.
 */
package com.ak.threadpool.kernel;

/**
 * A named job: the worker thread carries the name while the job runs. The priority is only kept.
 */
public abstract class PriorityRunnable implements Runnable {
    public final String name;
    public final int priority;

    public PriorityRunnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }
}
