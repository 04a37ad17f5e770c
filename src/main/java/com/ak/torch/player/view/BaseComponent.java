/*
 * Base for player sub-components: building one subscribes it to the host's playback observer for
 * the played, paused, continued, stopped, completed and error events, so subclasses only implement
 * the callbacks. The host passed in must already return a non-null observer from
 * getPlaybackListener when the component is constructed.
 */
package com.ak.torch.player.view;

import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.d.host.VisibilityCallback;
import com.ak.torch.observer.CompletedListener;
import com.ak.torch.observer.ContinuedListener;
import com.ak.torch.observer.ErrorListener;
import com.ak.torch.observer.PausedListener;
import com.ak.torch.observer.PlayedListener;
import com.ak.torch.observer.PlayerObserver;
import com.ak.torch.observer.StoppedListener;

/**
 * 一个用来对子组件屏幕可见的状态管理、布局及状态分发操作的基类
 */
public abstract class BaseComponent implements VisibilityCallback, CompletedListener,
        ContinuedListener, ErrorListener, PausedListener, PlayedListener, StoppedListener {
    /**
     * 子组件所在的播放器
     */
    protected PlayerHost player = null;

    /**
     * 使用子组件所在的播放器初始化组件
     *
     * @param player player
     */
    public BaseComponent(PlayerHost player) {
        this.player = player;

        // Registration happens inside this constructor, before any subclass constructor body runs,
        // so a subclass callback can see its own fields still unset if an event arrives that
        // early.
        PlayerObserver playerEventObserver = this.player.getPlaybackListener();
        // Each add call subscribes this same object, so one component receives all six kinds of
        // playback event.
        playerEventObserver.addPlayedListener(this);
        playerEventObserver.addPausedListener(this);
        playerEventObserver.addContinuedListener(this);
        playerEventObserver.addStoppedListener(this);
        playerEventObserver.addCompletedListener(this);
        playerEventObserver.addErrorListener(this);
    }

    /**
     * Empty by default; subclasses override to clean up on release.
     */
    @Override
    public void destroy() {

    }
}
