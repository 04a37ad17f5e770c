/*
 * Caches the battery percentage in a volatile static. The value is fed by a receiver for
 * ACTION_BATTERY_CHANGED, which init registers on the application context and never unregisters.
 * getLevel can then be read from any thread without a lock.
 */
package com.ak.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ak.common.AppContext;

/**
 * Keeps the battery level (0-100) from ACTION_BATTERY_CHANGED.
 */
public final class BatteryInfo {
    private static volatile int level = -1;
    /**
     * Non-null once init has run; guarded by the class lock, so a second init returns early.
     */
    private static BroadcastReceiver receiver;

    private BatteryInfo() {
    }

    /**
     * Registers the receiver once; the sticky intent gives the level right away.
     */
    public static synchronized void init() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        };
        // registerReceiver returns the last sticky broadcast, or null, which update ignores.
        update(AppContext.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private static void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A broadcast missing either extra keeps the previous level. For example, raw 45 with
        // scale 50 gives 45*100/50 = 90, and integer division rounds down.
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
    }

    /**
     * The kept level, or -1 while unknown.
     */
    public static int getLevel() {
        return level;
    }
}
