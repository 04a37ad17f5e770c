/*
 * Settings bag whose fields createExecutor passes directly to a ThreadPoolExecutor. Any field left
 * unset keeps its Java default, 0 or null.
 */
package com.ak.threadpool.kernel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Settings of a pool built by DefaultExecutorManager.createExecutor; keepAliveTime is in ms.
 */
public final class PoolExecutorInfo {
    public String name;
    /**
     * coreSize, maxSize and keepAliveTime must satisfy ThreadPoolExecutor's limits: no negatives,
     * and maxSize at least 1 and at least coreSize.
     */
    public int coreSize;
    public int maxSize;
    public long keepAliveTime;
    public ThreadFactory factory;
    /**
     * Both workQueue and factory must be set before createExecutor, or the pool constructor throws
     * NullPointerException.
     */
    public BlockingQueue<Runnable> workQueue;

    public void setName(String name) {
        this.name = name;
    }

    public void setCoreSize(int coreSize) {
        this.coreSize = coreSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    public void setFactory(ThreadFactory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public void setWorkQueue(BlockingQueue workQueue) {
        this.workQueue = workQueue;
    }
}
