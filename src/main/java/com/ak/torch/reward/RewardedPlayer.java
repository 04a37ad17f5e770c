/*
 * Builds a rewarded-video player view, sizes its video to fill a fixed viewport, and relays events
 * in both directions. The constructor stores the source and the view size in PlayerParams.
 * initViews creates the collaborators and registers for activity callbacks, attachViews adds the
 * control view and starts RewardedLayouter, and addListeners subscribes this object to every
 * PlayerObserver event kind. Activity pause, resume and destroy drive the LazyPlayer, and player
 * events become calls on playerListener. The released flag makes release run only once.
 */
package com.ak.torch.reward;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.torch.base.player.PlayerListener;
import com.ak.torch.player.ActivityTracker;
import com.ak.torch.player.component.ComponentHolder;
import com.ak.torch.player.component.PlayerParams;
import com.ak.torch.d.player.LazyPlayer;
import com.ak.torch.observer.CompletedListener;
import com.ak.torch.observer.ContinuedListener;
import com.ak.torch.observer.EmptyObserver;
import com.ak.torch.observer.ErrorListener;
import com.ak.torch.observer.PausedListener;
import com.ak.torch.observer.PlayedListener;
import com.ak.torch.observer.PlayerObserver;
import com.ak.torch.observer.PreparedListener;
import com.ak.torch.observer.ProgressListener;
import com.ak.torch.observer.StoppedListener;
import com.ak.torch.player.view.BasePlayer;

/**
 * A rewarded video player that listens to its own player events and to activity lifecycle events,
 * and forwards both to the player and to playerListener.
 */
public final class RewardedPlayer extends BasePlayer implements Application.ActivityLifecycleCallbacks,
        CompletedListener, ContinuedListener, ErrorListener, PausedListener, PlayedListener,
        PreparedListener, ProgressListener, StoppedListener {

    public RewardedPlayer(Activity activity, String videoUrl, int viewWidth,
                          int viewHeight, PlayerListener listener) {
        super(activity, listener);
        this.options = new PlayerParams();
        options.setSource(videoUrl);
        options.setWidth(viewWidth);
        options.setHeight(viewHeight);
        // Ratio is the view's width over its height, so a 1080x1920 view gives 0.5625. The
        // division is done in float, so a viewHeight of 0 gives Infinity, or NaN when both values
        // are 0.
        options.setRatio((float) viewWidth / viewHeight);
    }

    @Override
    public final void initViews() {
        // attachViews and addListeners need initViews to have run first, since they use
        // componentHolder, controller and eventDispatcher without null checks.
        eventObserver = new EmptyObserver();
        componentHolder = new ComponentHolder(this);
        eventDispatcher = new PlayerObserver();
        displayer = new LazyPlayer(this);
        viewHandler = new RewardedDisplayer(this);
        controller = new RewardedLayouter(this);

        // Registers this object as lifecycle callbacks, so activity pause, resume and destroy
        // reach the methods below.
        ActivityTracker.forActivity(activity).addCallback(this);
    }

    @Override
    public final void attachViews() {
        addView(componentHolder.getControlView());
        controller.start();
    }

    /**
     * The listeners are registered here and not in initViews, so events dispatched before addListeners
     * reach no one here. Each call adds again, and repeat calls lead to duplicate notifications.
     */
    @Override
    public final void addListeners() {
        eventDispatcher.addPreparedListener(this);
        eventDispatcher.addPlayedListener(this);
        eventDispatcher.addProgressListener(this);
        eventDispatcher.addPausedListener(this);
        eventDispatcher.addContinuedListener(this);
        eventDispatcher.addStoppedListener(this);
        eventDispatcher.addCompletedListener(this);
        eventDispatcher.addErrorListener(this);
    }

    @Override
    public final void buffer() {
        // When displayer has not been created, the transport and sound methods do nothing and
        // isSoundEnabled reports false.
        if (displayer != null) {
            displayer.buffer();
        }
    }

    @Override
    public final void play() {
        if (displayer != null) {
            displayer.play();
        }
    }

    @Override
    public final void stop() {
        if (displayer != null) {
            displayer.stop();
        }
    }

    @Override
    public final void setSound(boolean sound) {
        if (displayer != null) {
            displayer.setSound(sound);
        }
    }

    @Override
    public final boolean isSoundEnabled() {
        return displayer != null && displayer.isSoundEnabled();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    /**
     * Pausing the activity pauses the LazyPlayer and resuming it resumes playback; the other
     * lifecycle events are ignored.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        displayer.pause();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        displayer.resume();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Destroying the activity releases the player, after which an explicit release call does
     * nothing.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        release();
    }

    @Override
    public final void release() {

        // The flag is set before any teardown, so a second call, whether from onActivityDestroyed
        // or from elsewhere, skips everything.
        if (!released) {
            released = true;
            // The ViewRemover holds this player and removes its child views when the posted task
            // runs.
            AppContext.post(new ViewRemover(this));
            super.release();
            Logger.debug("RewardedPlayer has destroyed");
        }
    }

    @Override
    public final void onPrepared(int totalTime, int videoWidth, int videoHeight) {

        // A zero dimension would give an infinite or NaN scale, so sizing is skipped and
        // playerListener is not told about preparation.
        if (videoWidth == 0 || videoHeight == 0)
            return;

        if (options == null)
            return;

        // Scale is the video's width over its height. With a 1080x1920 view (ratio 0.5625), a
        // 1920x1080 video gives a scale of about 1.778, takes the first branch and becomes
        // 3413x1920, wider than the view. A 720x1280 video gives a scale of 0.5625, takes the else
        // branch and becomes 1080x1920.
        options.setScale((float) videoWidth / videoHeight);
        int scaleX;
        int scaleY;

        // Scale the video to cover the whole view, keeping its aspect ratio
        if (options.getScale() > options.getRatio()) {
            scaleY = options.getHeight();
            scaleX = (int) (scaleY * options.getScale());
        } else {
            scaleX = options.getWidth();
            scaleY = (int) (scaleX / options.getScale());
        }

        // setLeft and setTop hold the computed width and height, which are read back to size both
        // the video view and the overlay to the same box.
        options.setLeft(scaleX);
        options.setTop(scaleY);

        componentHolder.getVideoView().setSize(options.getLeft(), options.getTop());
        componentHolder.getOverlayView().setSize(options.getLeft(), options.getTop());

        if (playerListener != null) {
            playerListener.onPrepared(totalTime);
        }
    }

    @Override
    public final void onPlayed(int startTime) {
        if (playerListener != null) {
            // A start position other than 0 means playback resumed
            if (startTime == 0) {
                playerListener.onPlayed();
            } else {
                playerListener.onContinued(startTime);
            }
        }
    }

    @Override
    public final void onProgressChanged(int currentTime, int totalTime) {
        // This and the remaining event methods pass their arguments unchanged to playerListener,
        // and drop the event when no listener was given.
        if (playerListener != null) {
            playerListener.onProgressChanged(currentTime, totalTime);
        }
    }

    @Override
    public final void onPaused(int pauseTime) {
        if (playerListener != null) {
            playerListener.onPaused(pauseTime);
        }
    }

    @Override
    public final void onContinued(int continueTime) {
        if (playerListener != null) {
            playerListener.onContinued(continueTime);
        }
    }

    @Override
    public final void onStopped(int stopTime) {
        if (playerListener != null) {
            playerListener.onStopped(stopTime);
        }
    }

    @Override
    public final void onCompleted(int completeTime) {
        if (playerListener != null) {
            playerListener.onCompleted(completeTime);
        }
    }

    /**
     * When called through PlayerObserver.dispatchError, errorCode holds the value passed there as
     * currentTime, and it is forwarded unchanged.
     */
    @Override
    public final void onError(int errorCode, String errorMessage) {
        if (playerListener != null) {
            playerListener.onError(errorCode, errorMessage);
        }
    }
}
