/*
 * Mirrors Android's Activity callbacks one to one, so a host activity can forward each of its own
 * overrides to the plug-in.
 */
package com.ak.torch.common.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Host contract: the host activity forwards its life cycle to this bridge, onInit first, then
 * onCreate.
 */
public interface ActivityBridge {
    void onInit(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Like Activity.dispatchKeyEvent, the result tells the host whether the event was consumed.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    void onLowMemory();

    void onTrimMemory(int level);
}
