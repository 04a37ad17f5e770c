/*
 * Keeps one observer per Activity and forwards pause, resume and destroy events from the
 * application's lifecycle callbacks to it. The first call to forActivity builds the single
 * tracker, which registers itself with the Application; later calls only add or look up an entry
 * in the shared static map. Create, start, stop and save-state events are ignored. When the last
 * tracked Activity is destroyed, the tracker unregisters itself and clears the static instance and
 * map, so the next forActivity call starts over with a fresh registration.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ak.torch.observer.ActivityObserver;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监控Activity的生命周期并分发事件的实现类
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * 单例
     */
    private static volatile ActivityTracker instance = null;
    /**
     * 记录Activity集合
     */
    private static ConcurrentHashMap componentsByActivity = null;

    /**
     * Only reached from forActivity while instance is null, so the map is recreated and the
     * callbacks registered once per tracker lifetime, using the Application of whichever Activity
     * asked first.
     */
    private ActivityTracker(Activity activity) {
        ActivityTracker.componentsByActivity = new ConcurrentHashMap<>();
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 记录页面生命周期
     *
     * @param activity activity
     * @return ActivityObserver
     */
    public static ActivityObserver forActivity(Activity activity) {
        // Double-checked creation: the volatile instance lets threads that find it set skip the
        // lock, and the second check stops two racing callers from registering two trackers.
        if (null == instance) {
            synchronized (ActivityTracker.class) {
                if (null == instance) {
                    instance = new ActivityTracker(activity);
                }
            }
        }
        // A repeated call with the same Activity returns the existing observer rather than a new
        // one, so every caller for one page shares the same observer.
        if (!ActivityTracker.componentsByActivity.containsKey(activity)) {
            ActivityTracker.componentsByActivity.put(activity, new ActivityObserver());
        }

        return (ActivityObserver) ActivityTracker.componentsByActivity.get(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Keys are compared by reference, so an Activity never passed to forActivity gets no
        // callback; the loop stops at the first match because a map key appears once.
        for (Iterator iterator = ((AbstractMap) ActivityTracker.componentsByActivity).keySet().iterator();
             iterator.hasNext(); ) {
            Activity keepActivity = (Activity) iterator.next();
            if (keepActivity == activity) {
                ActivityObserver activityScopeObserver = (ActivityObserver)
                        ActivityTracker.componentsByActivity.get(keepActivity);
                activityScopeObserver.dispatchPaused(activity);
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Iterator iterator = ((AbstractMap) ActivityTracker.componentsByActivity).keySet().iterator();
             iterator.hasNext(); ) {
            Activity keepActivity = (Activity) iterator.next();
            if (keepActivity == activity) {
                ActivityObserver activityScopeObserver = (ActivityObserver)
                        ActivityTracker.componentsByActivity.get(keepActivity);
                activityScopeObserver.dispatchResumed(activity);
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The observer is told of destruction before it is destroyed and removed, so it can still
        // forward the event to its own listeners.
        for (Iterator iterator = ((AbstractMap) ActivityTracker.componentsByActivity).keySet().iterator();
             iterator.hasNext(); ) {
            Activity keepActivity = (Activity) iterator.next();
            if (keepActivity == activity) {
                ActivityObserver activityScopeObserver = (ActivityObserver)
                        ActivityTracker.componentsByActivity.get(keepActivity);
                activityScopeObserver.dispatchDestroyed(activity);
                activityScopeObserver.destroy();
                ActivityTracker.componentsByActivity.remove(keepActivity);
                // Tearing down only when the map becomes empty keeps the callbacks alive while any
                // other tracked page is still open.
                if (ActivityTracker.componentsByActivity.isEmpty()) {
                    Application application = activity.getApplication();
                    application.unregisterActivityLifecycleCallbacks(this);
                    ActivityTracker.instance = null;
                    ActivityTracker.componentsByActivity = null;
                }
                break;
            }
        }
    }
}
