/*
 * Gets jobs' Throwables on the worker thread; one callback serves the whole process.
 */
package com.ak.threadpool.kernel;

/**
 * Receives the Throwables that pool jobs throw.
 */
public interface CatchCallBack {
    void onExceptionCatched(Throwable t);
}
