/*
 * Plays a reward video by launching a separate activity with the ad content instead of showing a
 * view in place. The listener is not passed to that activity. It is published in
 * GameVideoListenerCache under the placement key, which the intent also carries, and it is removed
 * on destroy.
 */
package com.ak.torch.game.engine.view.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.ak.device.ScreenInfo;
import com.ak.common.AppContext;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.game.common.listeners.AdViewListener;

public class RwdVdViewImpl implements RwdVdView {

    private Activity activity;
    private String placementKey;
    private RwdVdViewListener listener;

    @Override
    public void setAdListener(AdViewListener listener) {
        setAdListener((RwdVdViewListener) listener);
    }

    public RwdVdViewImpl(Activity activity, String placementKey) {
        this.activity = activity;
        this.placementKey = placementKey;
    }

    @Override
    public void rendering(AdResponse response) {
        Intent intent = new Intent();
        // The extras carry the full ad JSON as a string, the placement key and the current screen
        // orientation.
        intent.putExtra("type", 2);
        intent.putExtra("content", response.getJson(false).toString());
        intent.putExtra("key", placementKey);
        intent.putExtra("o", ScreenInfo.getOrientation());
        intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");

        // Passes the host window's flags, with fullscreen as the fallback when the view was built
        // with a null activity.
        if (activity != null) {
            intent.putExtra("WindowFlags", activity.getWindow().getAttributes().flags);
        } else {
            intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppContext.startActivity(intent);
    }

    @Override
    public void destroy() {
        // Removes this view's listener so the static map does not keep it after the view is gone;
        // a listener that a newer view set for the same key stays.
        if (GameVideoListenerCache.listenerMap.get(placementKey) == listener) {
            GameVideoListenerCache.listenerMap.remove(placementKey);
        }
    }

    public void setAdListener(RwdVdViewListener listener) {
        this.listener = listener;
        // A later view with the same placement key overwrites this entry.
        GameVideoListenerCache.listenerMap.put(placementKey, listener);
    }
}
