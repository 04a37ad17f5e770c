/*
 * Shared test utilities. They start a StandInServer, run HostExample.setUp with the Robolectric
 * application and that server's base URL, offer a JUnit base class that does this around each
 * test, and provide helpers that run the main looper. await idles the main looper on every pass,
 * so conditions that depend on main-thread posts as well as background threads can become true
 * while it waits.
 */
package com.ak.torch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.torch.shell.HostExample;
import com.ak.torch.shell.server.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Test helper: plays the host's set-up (Config, SdkConfig URLs at the stand-in server, Core 71002). */
public final class TestHost {

    private TestHost() {
    }

    /** Starts a stand-in server, points the SDK at it and runs Core 71002 (set-up) with the test's application. */
    public static StandInServer setUp() {
        StandInServer server = new StandInServer().start();
        HostExample.setUp(RuntimeEnvironment.getApplication(), server.baseUrl());
        return server;
    }

    /** Base of test classes that run {@link #setUp()} before each test and stop its server after it. */
    public abstract static class WithServer {
        /**
         * Assigned by startServer before each test; subclasses use it for request URLs.
         */
        protected StandInServer server;

        @Before
        public void startServer() {
            server = setUp();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or the timeout passes; returns the condition. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is checked only after the condition, so the condition is tested at least
        // once even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Polls about every 20 ms, running main-looper work before each check.
            Thread.sleep(20);
        }
    }
}
