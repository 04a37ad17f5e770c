/*
 * Base of runnable exchanges; the volatile callback may be set on one thread and read by the pool
 * thread that runs the exchange.
 */
package com.ak.http;

/**
 * One HTTP exchange, as its callback is told about it.
 */
public abstract class HttpResponse implements Runnable {
    protected volatile HttpCallback callback;

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }
}
