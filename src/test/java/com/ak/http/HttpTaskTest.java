/*
 * Robolectric test that sends HttpTask through HttpDispatcher to two failing endpoints and records
 * every callback as a string, in order. A GET to a missing path on a StandInServer must give
 * onFailed with 404 and then onComplete. A POST to a port with nothing listening must give
 * onException with a connect-related exception and then onComplete. In both cases onSuccess must
 * not be called.
 */
package com.ak.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.torch.TestHost;
import com.ak.torch.shell.server.StandInServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error paths of the HTTP layer the cloud and report jobs use: exactly one outcome callback, then onComplete. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @Test
    public void notFoundFailsWithStatusAndRefusedConnectionThrows() throws Exception {
        StandInServer server = new StandInServer().start();
        int closedPort;
        // Binding port 0 gets a free port from the system; the socket is closed at once, so
        // nothing listens there when the request is sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            assertEquals("[failed 404, complete]", exchange(new HttpRequest(server.baseUrl() + "/files/none", (String) null)));
            HttpRequest post = new HttpRequest("http://127.0.0.1:" + closedPort + "/cloud", "{}");
            post.usePost();
            // The pattern accepts any exception class name containing Connect, such as
            // ConnectException.
            assertTrue(exchange(post).matches("\\[exception .*Connect.*, complete]"));
        } finally {
            server.stop();
        }
    }

    private static String exchange(HttpRequest request) throws Exception {
        // Copy-on-write list, because callbacks are added on a dispatcher thread while the test
        // thread polls it.
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpTask task = new HttpTask(request);
        task.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response, int stateCode, byte[] body) {
                calls.add("success " + stateCode);
            }

            @Override
            public void onFailed(HttpResponse response, int stateCode) {
                calls.add("failed " + stateCode);
            }

            @Override
            public void onException(HttpResponse response, Throwable throwable, String msg) {
                calls.add("exception " + throwable.getClass().getSimpleName());
            }

            @Override
            public void onComplete(HttpResponse response) {
                calls.add("complete");
            }
        });
        HttpDispatcher.getInstance().submit(task);
        // Waits up to 20 seconds for onComplete; the returned string then shows every callback in
        // order, so an extra or missing outcome breaks the equality checks.
        assertTrue(TestHost.await(() -> calls.contains("complete"), 20000));
        return calls.toString();
    }
}
