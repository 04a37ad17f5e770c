/*
 * Keeps a list of activity lifecycle callbacks and passes three events to each of them, in the
 * order they were added: resumed, paused and destroyed. The list is created by the first
 * addCallback, so a dispatch before any registration only logs. destroy empties the list but keeps
 * it, so callbacks added afterwards are notified again.
 */
package com.ak.torch.observer;

import android.app.Activity;
import android.app.Application;

import com.ak.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ActivityObserver {

    /**
     * Stays null until addCallback runs; the dispatch methods treat null and empty alike.
     */
    private List<Application.ActivityLifecycleCallbacks> activityCallbacks = null;

    public ActivityObserver() {
    }

    public final void dispatchResumed(Activity activity) {
        Logger.debug("Activity lifecycle callback OnActivityResumed");
        if (activityCallbacks != null && activityCallbacks.size() > 0) {
            // Callbacks must not call addCallback while being notified, because changing the
            // ArrayList during this for-each throws ConcurrentModificationException.
            for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityResumed(activity);
            }
        }
    }

    public final void dispatchPaused(Activity activity) {
        Logger.debug("Activity lifecycle callback OnActivityPaused");
        if (activityCallbacks != null && activityCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityPaused(activity);
            }
        }
    }

    public final void dispatchDestroyed(Activity activity) {
        Logger.debug("Activity lifecycle callback OnActivityDestroyed");
        if (activityCallbacks != null && activityCallbacks.size() > 0) {
            for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityDestroyed(activity);
            }
        }
    }

    /**
     * There is no duplicate check, so a callback added twice is notified twice per event.
     */
    public final void addCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallback) {
        if (activityCallbacks == null)
            activityCallbacks = new ArrayList<>();
        activityCallbacks.add(activityLifecycleCallback);
    }

    public final void destroy() {
        if (activityCallbacks != null) {
            activityCallbacks.clear();
        }

        Logger.debug("ActivityObserver has destroyed");
    }

}
