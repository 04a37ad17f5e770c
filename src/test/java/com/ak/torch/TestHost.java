package com.ak.torch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.Config;
import com.ak.torch.core.Core;
import com.ak.torch.shell.server.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: plays the host's set-up (Config, SdkConfig URLs at the stand-in server, Core 71002). */
public final class TestHost {

    private TestHost() {
    }

    /** Starts a stand-in server, points the SDK at it and runs Core 71002 (set-up) with the test's application. */
    public static StandInServer setUp() {
        StandInServer server = new StandInServer().start();
        String base = server.baseUrl();
        SdkConfig.adServerUrl = base + "/adsdk?pver=4";
        SdkConfig.cloudUrl = base + "/cloud";
        SdkConfig.eventReportUrl = base + "/report/event";
        SdkConfig.errorReportUrl = base + "/report/error";
        SdkConfig.deviceReportUrl = base + "/report/device";
        Application app = RuntimeEnvironment.getApplication();
        Config.CONTEXT = app;
        Config.DEBUG = true;
        Config.ADTEST = true;
        new Core().invoke(71002);
        return server;
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or the timeout passes; returns the condition. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
