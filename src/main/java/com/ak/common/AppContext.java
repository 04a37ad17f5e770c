/*
 * Holds the process-wide Context that the other helpers read, and wraps main-thread posting,
 * toasts, activity starts, preferences and the connectivity service. setContext must run before
 * any other method. Until then getContext returns null and the other methods throw
 * NullPointerException.
 */
package com.ak.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The application context of the host and the main thread.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    /**
     * A null argument is ignored, so it cannot clear a context that is already set.
     */
    public static void setContext(Context c) {
        if (c == null) {
            return;
        }
        Context app = c.getApplicationContext();
        // The application context is kept when there is one; the passed context is kept only if
        // getApplicationContext returns null.
        context = app != null ? app : c;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Always posted to the main looper, never run inline.
     */
    public static void post(Runnable r) {
        // Makes a new Handler on every call. Even when called on the main thread, r runs only
        // after the current message finishes.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void showToast(final String s) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Started from the application context, so the intent needs a new task.
     */
    public static void startActivity(Intent i) {
        // The flag is added to the caller's own Intent object.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
