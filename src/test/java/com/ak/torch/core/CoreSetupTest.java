/*
 * Runs Engine's set-up invoke in a fresh Robolectric process and checks its effects. AppContext
 * ends up holding the application from Config.CONTEXT, the default uncaught-exception handler
 * becomes a CrashHandler, and the download database file is created. Config.CONTEXT and
 * Config.DEBUG are assigned before invoke(2001002) because the set-up picks both of them up. A
 * further invoke then shows debug logging is on.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.ak.common.AppContext;
import com.ak.torch.common.base.Config;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.game.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's set-up call (Engine 2001002; Core 71002 runs the same steps) in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class CoreSetupTest {

    @Test
    public void setUpHoldsContextInstallsCrashHandlerAndCreatesDownloadDb() {
        Application app = RuntimeEnvironment.getApplication();
        Config.CONTEXT = app;
        Config.DEBUG = true;
        Engine engine = new Engine();
        engine.invoke(2001002);

        assertSame(app, AppContext.getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(app.getDatabasePath("AKTorchDownload.db").isFile());
        // Config.DEBUG turned debug logging on: the next call is logged at debug level
        engine.invoke(0);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("调用方法:0")));
    }
}
