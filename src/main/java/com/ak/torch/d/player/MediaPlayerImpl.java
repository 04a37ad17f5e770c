/*
 * Drives one android.media.MediaPlayer through an integer state machine and reports events to a
 * PlayerObserver. Public commands only hand a task to DefaultExecutorManager's background executor
 * and return. Those tasks, the MediaPlayer callbacks this object registers for itself, and the
 * progress timer share the package-private fields, mostly under this object's lock. Preparation is
 * asynchronous: a pending play flag turns onPrepared into a seek, and onSeekComplete then starts
 * playback. Errors reset the MediaPlayer to state 0, from which only a play request prepares
 * again.
 */
package com.ak.torch.d.player;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.ak.base.log.Logger;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.observer.PlayerObserver;

import java.util.Timer;
import java.util.TimerTask;

public final class MediaPlayerImpl implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Package-private so the task classes call it directly; it is null after destroy, which is why
     * the command tasks check destroyed first.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Last known position in ms, written by progress ticks, pause, stop and destroy; it is the
     * resume point and the position given with error, pause, stop and completion events.
     */
    int savedPosition = 0;
    /**
     * Position the next startPlayback seeks to; it is set from savedPosition when play follows an
     * error reset and cleared by onSeekComplete.
     */
    int seekTarget = 0;
    /**
     * Holds a nonzero seek target once its seek completes; onPrepared reports it in dispatchPlayed
     * and then resets it to 0.
     */
    private int seekPending = 0;
    /**
     * Length in ms, read in onPrepared; it is 0 before that, so earlier buffering figures come out
     * as 0.
     */
    int duration = 0;
    private String dataSource = "";
    /**
     * Set by a play request made before or during preparation; onPrepared clears it and starts
     * playback, and pause or stop clear it so only the prepared event is sent.
     */
    boolean playWhenPrepared = false;
    // -1 unusable/destroyed, 0 reset after error, 1 idle, 2 preparing, 3 prepared, 4 playing, 6 paused, 7 stopped, 8 completed
    int state = 1;
    PlayerObserver listener = null;
    boolean soundEnabled = true;
    /**
     * One timer per player, cancelled and nulled by destroy; each start schedules a new
     * ProgressTask because java.util.Timer rejects a task that was already scheduled or cancelled.
     */
    private Timer progressTimer = new Timer();
    private TimerTask progressTask = null;
    private int progressInterval = 500;
    /**
     * Last position dispatched, so a tick with an unchanged position sends nothing.
     */
    int lastPosition = 0;
    /**
     * Limits dispatchCompleted to once per playback; a play start sets it back to false.
     */
    boolean completed = false;
    boolean destroyed = false;//有其他线程调用destroy,但不代表PlayerImpl对象为空

    public MediaPlayerImpl(PlayerObserver listener, String source) {
        dataSource = source;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        this.listener = listener;
        prepareDataSource();
    }

    /**
     * setDataSource is accepted only on an idle MediaPlayer, so it runs at construction and after
     * the reset in handleError; a failure marks the player unusable (-1), and every prepare is
     * then refused.
     */
    private void prepareDataSource() {
        try {
            mediaPlayer.setDataSource(dataSource);
        } catch (Throwable e) {
            Logger.log("PlayerImp init failed: " + Log.getStackTraceString(e));
            state = -1;
        }
    }

    public final void buffer() {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new PrepareTask(this, "player_imp_buffer"));
        }
    }

    /**
     * Returns the resulting state: 2 once preparation starts, the post-reset state if prepareAsync
     * throws, and -1 when the current state cannot prepare. Idle (1) and stopped (7) always
     * qualify. The error-reset state 0 qualifies only for a play request, which also aims the
     * first seek at savedPosition. Example: an error at 42000 ms followed by play sets seekTarget
     * to 42000, prepares, and onPrepared then seeks there.
     */
    int prepareAsync(boolean playWhenPrepared) {
        synchronized (this) {
            switch (state) {
                case 1:
                case 7: {
                    break;
                }
                // Without playWhenPrepared this case falls through to the refusal below.
                case 0: {
                    if (playWhenPrepared) {
                        seekTarget = savedPosition;
                        break;
                    }
                }
                default: {
                    return -1;
                }
            }

            try {
                mediaPlayer.prepareAsync();
                Logger.log("PlayerImp prepared Async");
            } catch (Throwable e) {
                String err = Log.getStackTraceString(e);
                handleError(err);
                return state;
            }
            // The flag and state 2 are set only after prepareAsync returns, so a throwing call
            // keeps the state that handleError left.
            this.playWhenPrepared = playWhenPrepared;
            state = 2;

            return state;
        }
    }

    public final void play() {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new PlayTask(this, "player_imp_play"));
        }
    }

    /**
     * Returns the state the caller reports on. After a prepare attempt that is 2 or 0. While
     * already preparing it is -1, and the start is deferred to onPrepared. From prepared, playing,
     * paused or completed it is 4 once a seek to seekTarget is accepted. onPrepared also calls
     * this method while holding the lock.
     */
    final int startPlayback() {
        synchronized (this) {
            int res;

            switch (state) {
                case 1:
                case 7:
                case 0: {
                    prepareAsync(true);

                    res = state;
                    break;
                }
                case 2: {
                    playWhenPrepared = true;
                    res = -1;
                    break;
                }
                case 3:
                case 6:
                case 4:
                case 8: {
                    startFrom(seekTarget);
                    res = state;
                    break;
                }
                default: {
                    res = -1;
                    break;
                }
            }
            return res;
        }
    }

    public final void pause() {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new PauseTask(this, "player_imp_pause"));
        }
    }

    public final void resume() {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new ResumeTask(this, "player_imp_continue"));
        }
    }

    public final void stop() {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new StopTask(this, "player_imp_stop"));
        }
    }

    /**
     * Playback does not start here: seekTo is issued and onSeekComplete calls start. The old
     * progress task is cancelled, and the new one ticks at once and then every progressInterval
     * ms. If the seek fails, handleError has already reset the state.
     */
    void startFrom(int position) {
        if (seekAndPlay(position)) {
            cancelProgress();
            progressTask = new ProgressTask(this);
            progressTimer.schedule(progressTask, 0, progressInterval);
            state = 4;
        }
    }

    private boolean seekAndPlay(int position) {
        boolean res = true;
        try {
            Logger.log("PlayerImp playVideo:" + position);
            mediaPlayer.seekTo(position);
        } catch (Throwable e) {
            String err = Log.getStackTraceString(e);
            handleError(err);
            res = false;
        }
        return res;
    }

    public final boolean isSoundEnabled() {
        synchronized (this) {
            return soundEnabled;
        }
    }

    public final void setSound(boolean enabled) {
        if (!destroyed) {
            DefaultExecutorManager.getInstance().forBackground(new SetSoundTask(this, "player_imp_set_sound", enabled));
        }
    }

    public final void setDisplay(Surface surface) {
        if (!destroyed) {
            String surfaceStatus = null;
            if (surface == null) {
                surfaceStatus = "null";
            } else {
                surfaceStatus = "surface";
            }

            DefaultExecutorManager.getInstance().forBackground(new SetSurfaceTask(this, "player_imp_set_displayer_" + surfaceStatus, surface));
        }
    }

    /**
     * Cancels only the current task; the timer stays usable for the next one.
     */
    final void cancelProgress() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * Acts only while preparing (2), so a late callback after a reset or destroy is dropped.
     * Observer calls run after the lock is released: action 3 reports prepared only, and action 4
     * reports prepared and then played with seekPending.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        Logger.log("PlayerImp has prepared,width: " + videoWidth + " height: " + videoHeight);

        int action = -1;
        synchronized (this) {
            if (destroyed) {
                return;
            }

            switch (state) {
                case 2: {
                    duration = mp.getDuration();
                    action = state = 3;

                    if (playWhenPrepared) {
                        playWhenPrepared = false;
                        action = startPlayback();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        switch (action) {
            case 3: {
                this.listener.dispatchPrepared(duration, videoWidth, videoHeight);
                break;
            }
            case 4: {
                completed = false;
                this.listener.dispatchPrepared(duration, videoWidth, videoHeight);
                this.listener.dispatchPlayed(seekPending);
                seekPending = 0;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (!destroyed) {
            // Example: a duration of 60000 ms at 25 percent gives 15000; the figure is only
            // logged.
            int bufferPosition = duration * percent / 100;
            Logger.log("Player callback buffering updated " + bufferPosition);
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            if (destroyed) {
                return;
            }

            cancelProgress();
            state = 8;
        }

        // Keeps a repeated completion within one playback from reporting again.
        if (!completed) {
            completed = true;
            listener.dispatchCompleted(savedPosition);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (!destroyed) {
            handleError("onError what: " + what + " extra: " + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Some tasks call this while holding the lock; the monitor is reentrant. In state -1 it
     * returns without dispatching. Otherwise reset sends MediaPlayer back to idle and the source
     * is set again. State 0 then waits for a play request, and the observer receives the error
     * with savedPosition.
     */
    void handleError(String error) {
        synchronized (this) {
            switch (state) {
                case -1: {
                    return;
                }
                default: {
                    Logger.log("PlayerImp error,reset: " + error);
                    cancelProgress();

                    try {
                        mediaPlayer.reset();
                    } catch (Throwable e) {
                        // Do nothing
                    }
                    prepareDataSource();
                    state = 0;
                }
            }
        }

        this.listener.dispatchError(savedPosition, error);
    }

    public final void destroy() {
        // This local keeps the state from before teardown; only a player that was playing (4) or
        // paused (6) logs its final position.
        int state = -1;
        synchronized (this) {
            if (destroyed) {
                return;
            }

            destroyed = true;

            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;

            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            // Errors of the position read and the stop are ignored; the player is released either
            // way, and the object is unusable afterwards.
            try {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            } catch (Throwable e) {
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The errors of the position read and the stop have already been ignored above.
            state = this.state;
            this.state = -1;
            Logger.log("PlayerImp has destroyed");
        }

        switch (state) {
            case 4:
            case 6: {
                Logger.log("Player callback destroyed " + savedPosition);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs after each seekTo from startFrom and starts playback here. A nonzero seekTarget moves
     * to seekPending and is cleared, so the next startPlayback seeks to 0 unless the target is set
     * again.
     */
    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.start();
            Logger.log("PlayerImp started");
            if (seekTarget != 0) {
                seekPending = seekTarget;
                seekTarget = 0;
            }
        } catch (Throwable e) {
            handleError(Log.getStackTraceString(e));
        }
    }
}
