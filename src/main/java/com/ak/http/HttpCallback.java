/*
 * Outcome interface for HttpTask. The response argument is the task itself, so one callback can
 * serve several exchanges and tell them apart.
 */
package com.ak.http;

/**
 * Result of one HTTP exchange. Exactly one of onSuccess, onFailed and onException is called, then
 * onComplete, all on the pool thread.
 */
public interface HttpCallback {
    /**
     * Status 2xx, with the whole response body.
     */
    void onSuccess(HttpResponse response, int stateCode, byte[] body);

    /**
     * Any other status.
     */
    void onFailed(HttpResponse response, int stateCode);

    /**
     * No status: connecting, writing or reading failed.
     */
    void onException(HttpResponse response, Throwable throwable, String msg);

    /**
     * Called even when the outcome method throws.
     */
    void onComplete(HttpResponse response);
}
