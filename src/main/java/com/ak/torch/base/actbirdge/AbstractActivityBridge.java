/*
 * Base ActivityBridge whose lifecycle callbacks are empty, so subclasses override only the events
 * they need. It holds the host Activity from onInit until onDestroy.
 */
package com.ak.torch.base.actbirdge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ak.torch.common.bridge.ActivityBridge;

public class AbstractActivityBridge implements ActivityBridge {
    /**
     * Null before onInit and after onDestroy, so callers of getActivity must handle null.
     */
    private Activity activity = null;

    public Activity getActivity(){
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Drops the Activity reference on destroy. Subclasses that override onDestroy need to call
        // super, or the Activity stays held.
        activity = null;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onInit(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports every key event as not handled, so dispatch is left to the host.
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
