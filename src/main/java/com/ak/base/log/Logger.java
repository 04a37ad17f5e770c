/*
 * Writes SDK messages to Logcat through android.util.Log. Only debug output depends on the debug
 * flag; info, warn and error always go out. The module and the flag are volatile statics, so
 * either can be set from any thread and takes effect on the next call.
 */
package com.ak.base.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK log. The tag is asked from the module on every call; "TORCH_GAME" is used while there is
 * no module or its tag is empty.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "TORCH_GAME";
    private static volatile SdkModule module;
    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void setModule(SdkModule m) {
        module = m;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    private static String tag() {
        // Read once into a local so that a concurrent setModule(null) cannot change it between the
        // null check and the call.
        SdkModule m = module;
        String tag = m == null ? null : m.getSdkTag();
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    public static void debug(String msg) {
        // Off by default, so debug messages appear only after setDebug(true).
        if (debug) {
            Log.d(tag(), msg);
        }
    }

    public static void log(String msg) {
        Log.i(tag(), msg);
    }

    public static void warn(String msg) {
        Log.w(tag(), msg);
    }

    public static void error(Throwable t) {
        Log.e(tag(), String.valueOf(t), t);
    }
}
