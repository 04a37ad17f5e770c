/*
 * Reacts to player events by driving the host's LifecycleCallback and, when playback halts,
 * copying the last video frame onto the overlay. Played and continued events call onStart then
 * onResume. Pause, stop, completion and error events call onPause then onResume, and each of these
 * four first posts a BackgroundSetter through loadBackground. start only calls onResume.
 */
package com.ak.torch.reward;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.torch.player.component.ComponentHolder;
import com.ak.torch.d.host.LifecycleCallback;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.player.view.BaseComponent;
import com.ak.torch.d.view.FixedSizeLayout;
import com.ak.torch.d.view.VideoTextureView;

public final class RewardedLayouter extends BaseComponent {

    public RewardedLayouter(PlayerHost player) {
        super(player);
    }

    @Override
    public final void start() {
        player.getLifecycleCallback().onResume();
    }

    /**
     * Pairs onPause with an immediate onResume; it is used after stop, completion and error, and
     * onPaused repeats the same pair inline.
     */
    private void updateLayout() {
        LifecycleCallback lifecycleCallback = player.getLifecycleCallback();
        lifecycleCallback.onPause();
        lifecycleCallback.onResume();
    }

    /**
     * startTime is ignored, so a fresh start and a resume both run onStart then onResume.
     */
    @Override
    public final void onPlayed(int startTime) {
        LifecycleCallback lifecycleCallback = player.getLifecycleCallback();
        lifecycleCallback.onStart();
        lifecycleCallback.onResume();
    }

    @Override
    public final void onPaused(int pauseTime) {
        loadBackground();
        LifecycleCallback lifecycleCallback = player.getLifecycleCallback();
        lifecycleCallback.onPause();
        lifecycleCallback.onResume();
    }

    @Override
    public final void onContinued(int continueTime) {
        LifecycleCallback lifecycleCallback = player.getLifecycleCallback();
        lifecycleCallback.onStart();
        lifecycleCallback.onResume();
    }

    /**
     * The stop time is ignored; this event only sets the background and runs the pause/resume
     * pair.
     */
    @Override
    public final void onStopped(int stopTime) {
        loadBackground();
        updateLayout();
    }

    @Override
    public final void onCompleted(int completeTime) {
        loadBackground();
        updateLayout();
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        loadBackground();
        updateLayout();
    }

    // Shows the current video frame as the overlay's background; once the player has let go of
    // its activity the holder has no views, and there is nothing to show
    private void loadBackground() {
        ComponentHolder holder = player.getComponentHolder();
        VideoTextureView videoView = holder.getVideoView();
        FixedSizeLayout overlayView = holder.getOverlayView();
        if (videoView != null && overlayView != null) {
            AppContext.post(new BackgroundSetter(videoView, overlayView));
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        Logger.debug("RewardedLayouter has destroyed");
    }
}
