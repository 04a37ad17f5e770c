/*
 * Passes player events to eight separate listener lists, one per event kind: prepared, played,
 * progress, paused, continued, stopped, completed and error. Each add method creates its list when
 * first needed and appends to it. Each dispatch method logs, then calls the listeners on its list
 * in registration order with the arguments it was given. The lists are independent, so an object
 * registered for several kinds, as RewardedPlayer does, is reached through each list separately.
 * destroy clears every list that exists but keeps it allocated, so the observer still works if
 * listeners are added afterwards.
 */
package com.ak.torch.observer;

import com.ak.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PlayerObserver {

    /**
     * Each list stays null until its add method runs, so a dispatch for a kind that was never
     * registered just logs and returns.
     */
    private List<PreparedListener> preparedListeners = null;
    private List<PlayedListener> playedListeners = null;
    private List<ProgressListener> progressListeners = null;
    private List<PausedListener> pausedListeners = null;
    private List<ContinuedListener> continuedListeners = null;
    private List<StoppedListener> stoppedListeners = null;
    private List<CompletedListener> completedListeners = null;
    private List<ErrorListener> errorListeners = null;

    public PlayerObserver() {
    }

    /**
     * duration is passed unchanged as the listener's totalTime, along with the video width and
     * height; RewardedPlayer uses these values to size its views.
     */
    public final void dispatchPrepared(int duration, int width, int height) {
        Logger.debug("Player callback prepared duration: " + duration + " width: " + width + " height: " + height);
        if (preparedListeners != null && preparedListeners.size() > 0) {
            // Listeners run synchronously on the caller's thread, and one that throws stops the
            // rest of the list from being notified.
            for (PreparedListener listener : preparedListeners) {
                listener.onPrepared(duration, width, height);
            }
        }
    }

    /**
     * startTime is passed through unchanged; RewardedPlayer treats 0 as a fresh start and any
     * other value as a resume.
     */
    public final void dispatchPlayed(int startTime) {
        Logger.debug("Player callback played");
        if (playedListeners != null && playedListeners.size() > 0) {
            for (PlayedListener listener : playedListeners) {
                listener.onPlayed(startTime);
            }
        }
    }

    /**
     * Each progress tick is logged with the current time only; totalTime reaches the listeners
     * unchanged.
     */
    public final void dispatchProgress(int currentTime, int totalTime) {
        Logger.debug("Player callback progress changed " + currentTime);
        if (progressListeners != null && progressListeners.size() > 0) {
            for (ProgressListener listener : progressListeners) {
                listener.onProgressChanged(currentTime, totalTime);
            }
        }
    }

    /**
     * The argument reaches each listener unchanged, as its currentTime.
     */
    public final void dispatchPaused(int paused) {
        Logger.debug("Player callback paused " + paused);
        if (pausedListeners != null && pausedListeners.size() > 0) {
            for (PausedListener listener : pausedListeners) {
                listener.onPaused(paused);
            }
        }
    }

    public final void dispatchContinued(int continued) {
        Logger.debug("Player callback continued " + continued);
        if (continuedListeners != null && continuedListeners.size() > 0) {
            for (ContinuedListener listener : continuedListeners) {
                listener.onContinued(continued);
            }
        }
    }

    /**
     * As in dispatchPaused, the argument reaches each listener unchanged, as currentTime.
     */
    public final void dispatchStopped(int stopped) {
        Logger.debug("Player callback stopped " + stopped);
        if (stoppedListeners != null && stoppedListeners.size() > 0) {
            for (StoppedListener listener : stoppedListeners) {
                listener.onStopped(stopped);
            }
        }
    }

    public final void dispatchCompleted(int totalTime) {
        Logger.debug("Player callback completed");
        if (completedListeners != null && completedListeners.size() > 0) {
            for (CompletedListener listener : completedListeners) {
                listener.onCompleted(totalTime);
            }
        }
    }

    /**
     * Only currentTime is logged, not the error text; listeners receive both values.
     */
    public final void dispatchError(int currentTime, String error) {
        Logger.debug("Player callback error " + currentTime);
        if (errorListeners != null && errorListeners.size() > 0) {
            for (ErrorListener listener : errorListeners) {
                listener.onError(currentTime, error);
            }
        }
    }

    /**
     * Adding the same listener twice, or adding null, is accepted. A duplicate is then notified
     * twice, and a null entry throws NullPointerException at the next dispatch of that kind.
     */
    public final void addPreparedListener(PreparedListener preparedListener) {
        if (preparedListeners == null)
            preparedListeners = new ArrayList<>();
        preparedListeners.add(preparedListener);
    }

    public final void addPlayedListener(PlayedListener playedListener) {
        if (playedListeners == null)
            playedListeners = new ArrayList<>();
        playedListeners.add(playedListener);
    }

    public final void addProgressListener(ProgressListener progressListener) {
        if (progressListeners == null)
            progressListeners = new ArrayList<>();
        progressListeners.add(progressListener);
    }

    public final void addPausedListener(PausedListener pausedListener) {
        if (pausedListeners == null)
            pausedListeners = new ArrayList<>();
        pausedListeners.add(pausedListener);
    }

    public final void addContinuedListener(ContinuedListener continuedListener) {
        if (continuedListeners == null)
            continuedListeners = new ArrayList<>();
        continuedListeners.add(continuedListener);
    }

    public final void addStoppedListener(StoppedListener stoppedListener) {
        if (stoppedListeners == null)
            stoppedListeners = new ArrayList<>();
        stoppedListeners.add(stoppedListener);
    }

    public final void addCompletedListener(CompletedListener completedListener) {
        if (completedListeners == null)
            completedListeners = new ArrayList<>();
        completedListeners.add(completedListener);
    }

    public final void addErrorListener(ErrorListener errorListener) {
        if (errorListeners == null)
            errorListeners = new ArrayList<>();
        errorListeners.add(errorListener);
    }

    /**
     * Clears the lists rather than setting them to null, so later add calls reuse them and later
     * dispatches still reach any listener added after destroy.
     */
    public final void destroy() {
        if (preparedListeners != null) {
            preparedListeners.clear();
        }

        if (playedListeners != null) {
            playedListeners.clear();
        }

        if (progressListeners != null) {
            progressListeners.clear();
        }

        if (pausedListeners != null) {
            pausedListeners.clear();
        }

        if (continuedListeners != null) {
            continuedListeners.clear();
        }

        if (stoppedListeners != null) {
            stoppedListeners.clear();
        }

        if (completedListeners != null) {
            completedListeners.clear();
        }

        if (errorListeners != null) {
            errorListeners.clear();
        }

        Logger.debug("InternalPlayerObserver has destroyed");
    }

}
