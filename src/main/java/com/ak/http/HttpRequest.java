/*
 * Mutable builder read by HttpTask. The URL grows as parameters are appended, and the body is
 * never null. The package-private getters give HttpTask the method, cache, keep-alive and timeout
 * settings.
 */
package com.ak.http;

import java.nio.charset.Charset;

/**
 * What to send: URL with its query parameters, body, headers and timeouts. A non-empty body is
 * sent by POST.
 */
public class HttpRequest {
    private String url;
    private byte[] body;
    private boolean post;
    private boolean noCache;
    private boolean keepAlive;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public HttpRequest(String url, String body) {
        // A String body is encoded as UTF-8; a null body becomes empty and so does not force POST.
        this(url, body == null ? null : body.getBytes(Charset.forName("UTF-8")));
    }

    public HttpRequest(String url, byte[] body) {
        this.url = url;
        // Turning null into an empty array lets isPost and HttpTask use body.length without null
        // checks.
        this.body = body == null ? new byte[0] : body;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    /**
     * Appends "k=v" to the query of the URL.
     */
    public void addParam(String param) {
        url = url + (url.indexOf('?') < 0 ? "?" : "&") + param;
    }

    public void usePost() {
        post = true;
    }

    public void setNoCache() {
        noCache = true;
    }

    public void setKeepAlive() {
        keepAlive = true;
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    boolean isPost() {
        // usePost cannot be undone, and any body of one byte or more also selects POST, even
        // without usePost.
        return post || body.length > 0;
    }

    boolean isNoCache() {
        return noCache;
    }

    boolean isKeepAlive() {
        return keepAlive;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }
}
