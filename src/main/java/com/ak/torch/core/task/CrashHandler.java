/*
 * Reports crashes to ErrorReporter without replacing normal crash handling. install() puts an
 * instance in front of the previous default uncaught-exception handler and registers a callback
 * for exceptions caught by the shared thread pool.
 */
package com.ak.torch.core.task;

import android.util.Log;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.CatchCallBack;
import com.ak.torch.core.report.ErrorReporter;

/**
 * 异常上报器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping installation when a CrashHandler is already the default stops repeated
        // install() calls from chaining handlers and reporting the same crash twice.
        if (!(defaultHandler instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 安装
     */
    public static void install() {
        new CrashHandler();
        //线程池异常处理:
        CatchCallBack callBack = new CatchCallBack() {
            @Override
            public final void onExceptionCatched(Throwable throwable) {
                new ErrorReporter(700001, "thread:" + Thread.currentThread().toString())//
                        .setThrowable(throwable)//
                        .send();
            }
        };
        DefaultExecutorManager.getInstance().setCatchCallBack(callBack);
    }

    @Override
    public final void uncaughtException(final Thread t, final Throwable e) {
        final String stackTrace = Log.getStackTraceString(e);
        // Only traces that mention com.ak are reported, with code 700000; the previous handler is
        // always called afterwards.
        if (stackTrace != null && stackTrace.contains("com.ak")) {//假如堆栈中找到是com.ak所有的, 则直接上报
            new ErrorReporter(700000, "thread:" + t.toString())//
                    .setThrowable(e)//
                    .send();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
