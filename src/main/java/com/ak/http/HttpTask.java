/*
 * Performs one HTTP exchange on the thread that calls run and maps its outcome onto HttpCallback.
 * run configures the connection from the HttpRequest, sends the body for POST, then reads the
 * status and, for 2xx only, the whole body. It always disconnects, and only then reads the
 * callback field and calls exactly one outcome method followed by onComplete. GetHttpTask
 * overrides usesPost to change the method choice without touching this flow.
 */
package com.ak.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One exchange over HttpURLConnection; POST when the request asks for it or has a body. The
 * callback is called outside the I/O block, so a Throwable from the callback reaches the pool's
 * catch callback rather than causing a second callback.
 */
public class HttpTask extends HttpResponse {
    protected final HttpRequest request;

    public HttpTask(HttpRequest request) {
        this.request = request;
    }

    boolean usesPost() {
        return request.isPost();
    }

    @Override
    public void run() {
        // Reaching onFailed means getResponseCode ran, so this initial 0 is only ever left in
        // place on the exception path.
        int stateCode = 0;
        byte[] body = null;
        IOException error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            if (request.isNoCache()) {
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
            }
            if (request.isKeepAlive()) {
                connection.setRequestProperty("Connection", "Keep-Alive");
            }
            if (usesPost()) {
                byte[] data = request.getBody();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Fixed-length streaming sends a Content-Length header and streams the body
                // without buffering it; usePost with an empty body sends a zero-length POST.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    // Closing the stream ends the request body before getResponseCode waits for
                    // the reply.
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            // A 4xx or 5xx status returns normally here, so it reaches onFailed rather than
            // onException, and its error body is not read.
            stateCode = connection.getResponseCode();
            if (isSuccess(stateCode)) {
                // The whole body is held in memory as one array.
                body = readAll(connection.getInputStream());
            }
        } catch (IOException e) {
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reading the field once means a concurrent setCallback cannot split the outcome and
        // onComplete between two callbacks; with no callback the result is dropped.
        HttpCallback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            if (error != null) {
                cb.onException(this, error, String.valueOf(error));
            } else if (isSuccess(stateCode)) {
                cb.onSuccess(this, stateCode, body);
            } else {
                cb.onFailed(this, stateCode);
            }
        } finally {
            // Because this is in finally, onComplete runs even if the outcome method throws; that
            // throwable then leaves run.
            cb.onComplete(this);
        }
    }

    private static boolean isSuccess(int stateCode) {
        // The range is half-open: 200 and 299 succeed, 300 does not.
        return stateCode >= 200 && stateCode < 300;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails part-way.
            in.close();
        }
    }
}
