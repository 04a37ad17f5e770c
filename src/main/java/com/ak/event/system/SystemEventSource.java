/*
 * Turns selected system and app broadcasts into events. One receiver is registered with two
 * filters on the application context when the singleton is first created, and it forwards each
 * Intent to dispatch. Listeners must therefore tell events apart by the Intent's action. Since
 * registration happens in the constructor, nothing is received until getInstance is first called.
 */
package com.ak.event.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ak.common.AppContext;
import com.ak.event.core.EventSource;
import com.ak.notification.DownloadActions;

/**
 * Delivers package-added, connectivity and download-notification broadcasts on the main thread;
 * the event data is the Intent.
 */
public final class SystemEventSource extends EventSource {
    /**
     * Set once under the class lock; it is volatile so the unlocked first check sees a fully built
     * object.
     */
    private static volatile SystemEventSource instance;

    public static SystemEventSource getInstance() {
        if (instance == null) {
            synchronized (SystemEventSource.class) {
                if (instance == null) {
                    instance = new SystemEventSource();
                }
            }
        }
        return instance;
    }

    private SystemEventSource() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching Intent, from either filter, goes to all listeners and becomes the
                // sticky last event.
                dispatch(intent);
            }
        };
        // A filter with a data scheme does not match intents without data, so packages get their own.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // The added package's name arrives as the Intent's data URI with the package scheme.
        packageFilter.addDataScheme("package");
        // Connectivity and the download-notification actions carry no data URI, so they share this
        // data-free filter.
        IntentFilter actionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        actionFilter.addAction(DownloadActions.ACTION_SUCCESS);
        actionFilter.addAction(DownloadActions.ACTION_RESTART);
        actionFilter.addAction(DownloadActions.ACTION_RESUME);
        actionFilter.addAction(DownloadActions.ACTION_PAUSE);
        actionFilter.addAction(DownloadActions.ACTION_FINISH);
        Context context = AppContext.getContext();
        listen(context, receiver, packageFilter);
        listen(context, receiver, actionFilter);
    }

    private static void listen(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED stops other apps from sending
        // these custom actions to the receiver, while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Earlier releases take no export flag.
            context.registerReceiver(receiver, filter);
        }
    }
}
