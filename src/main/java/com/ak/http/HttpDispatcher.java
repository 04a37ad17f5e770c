/*
 * Process-wide entry point that hands an exchange to DefaultExecutorManager's background pool. The
 * task reads its callback only after the exchange finishes, so the callback must be set before
 * then.
 */
package com.ak.http;

import com.ak.threadpool.DefaultExecutorManager;

/**
 * Runs HTTP exchanges on the background pool.
 */
public final class HttpDispatcher {
    private static volatile HttpDispatcher instance;

    public static HttpDispatcher getInstance() {
        if (instance == null) {
            synchronized (HttpDispatcher.class) {
                if (instance == null) {
                    instance = new HttpDispatcher();
                }
            }
        }
        return instance;
    }

    private HttpDispatcher() {
    }

    /**
     * Returns at once; the result reaches the task's callback on a pool thread.
     */
    public void submit(HttpResponse task) {
        DefaultExecutorManager.getInstance().forBackground(task);
    }
}
