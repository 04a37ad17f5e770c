/*
 * HttpTask variant that forces GET even when the request carries a body or asked for POST.
 */
package com.ak.http;

/**
 * An exchange that always uses GET; the request body is not sent.
 */
public class GetHttpTask extends HttpTask {
    public GetHttpTask(HttpRequest request) {
        super(request);
    }

    @Override
    boolean usesPost() {
        return false;
    }
}
