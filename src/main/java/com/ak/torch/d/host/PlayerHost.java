package com.ak.torch.d.host;

import android.app.Activity;

import com.ak.torch.player.component.ComponentHolder;
import com.ak.torch.player.component.PlayerParams;
import com.ak.torch.observer.PlayerObserver;

/**
 * Supplies what the player needs: activity, media info, component holder and playback observer.
 */
public interface PlayerHost {

    Activity getActivity();

    LifecycleCallback getLifecycleCallback();

    PlayerParams getMediaInfo();

    ComponentHolder getComponentHolder();

    PlayerObserver  getPlaybackListener();

    void attachViews();

    void addListeners();
}
