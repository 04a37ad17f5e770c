/*
 * Abstract player view that owns the parts of a player: parameters, component holder, video
 * output, event dispatcher and the layout and visibility callbacks. It also acts as the host those
 * parts call back into. Construction uses the application context for the view, keeps the Activity
 * separately, and runs initViews before attaching views and adding listeners, so subclasses must
 * create their parts in initViews. It also serves as the surface listener for the video texture
 * view and hands each new surface to the video output. release tears the parts down in a fixed
 * order and then drops the Activity, parameters and listener.
 */
package com.ak.torch.player.view;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.ak.base.log.Logger;
import com.ak.torch.base.player.PlayerListener;
import com.ak.torch.player.component.ComponentHolder;
import com.ak.torch.player.component.PlayerParams;
import com.ak.torch.d.host.LifecycleCallback;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.d.host.VisibilityCallback;
import com.ak.torch.d.player.PlayerControl;
import com.ak.torch.observer.EmptyObserver;
import com.ak.torch.observer.PlayerObserver;

/**
 * 播放器视图，负责布局和维护子组件集合，及其显示隐藏并由它管理子视图
 */
public abstract class BasePlayer extends RelativeLayout implements TextureView.SurfaceTextureListener, PlayerHost {
    /**
     * 所属的Activity
     */
    protected Activity activity = null;
    /**
     * 参数
     */
    protected PlayerParams options = null;
    /**
     * 子组件持有者
     */
    protected ComponentHolder componentHolder = null;
    /**
     * 视频画面输出
     */
    protected PlayerControl displayer = null;
    /**
     * 事件分发器
     */
    protected PlayerObserver eventDispatcher = null;
    /**
     * 组件事件观察者
     */
    protected EmptyObserver eventObserver = null;
    /**
     * 组件的生命周期回调
     */
    protected LifecycleCallback viewHandler = null;
    /**
     * 组件可见性回调控制
     */
    protected VisibilityCallback controller = null;
    /**
     * 参数
     */
    protected PlayerListener playerListener = null;
    /**
     * 标识播放器是否已释放
     */
    protected boolean released = false;

    /**
     * The layout is built on the application context, so the view does not hold the Activity
     * through its context; the Activity is held only in the field that release clears.
     */
    public BasePlayer(Activity activity, PlayerListener playerListener) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.playerListener = playerListener;

        initViews();
        // attachViews and addListeners are called once at construction, after the views exist.
        attachViews();
        addListeners();
    }

    /**
     * Release order: visibility callback, layout manager, view holder, displayer, then dispatcher,
     * so components can still emit events before the dispatcher is destroyed.
     */
    public void release() {
        if (null != controller) {
            controller.destroy();
        }

        if (null != viewHandler) {
            viewHandler.destroy();
        }

        // Only logs; the observer is neither destroyed nor cleared here.
        if (null != eventObserver) {
            Logger.debug("CompnentEventObserver has destroyed");
        }

        if (null != componentHolder) {
            componentHolder.release();
        }

        if (null != displayer) {
            displayer.release();
        }

        if (null != eventDispatcher) {
            eventDispatcher.destroy();
        }

        // With the Activity cleared, getActivity returns null and the component holder's getters
        // stop creating or returning views.
        activity = null;
        options = null;
        playerListener = null;
    }

    @Override
    public final Activity getActivity() {
        return activity;
    }

    @Override
    public final PlayerParams getMediaInfo() {
        return options;
    }

    @Override
    public final ComponentHolder getComponentHolder() {
        return componentHolder;
    }

    @Override
    public final PlayerObserver getPlaybackListener() {
        return eventDispatcher;
    }

    @Override
    public final LifecycleCallback getLifecycleCallback() {
        return viewHandler;
    }

    /**
     * Each new texture is wrapped in a Surface and given to the video output; with no output set,
     * the surface is ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (null != displayer) {
            Surface displaySurface = new Surface(surface);
            displayer.setDisplay(displaySurface);
            Logger.debug("BasePlayer onSurfaceTextureAvailable setDisplayer Surface");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The output is detached before the texture goes away so frames are not drawn to a dead
     * surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (null != displayer) {
            displayer.setDisplay(null);
            Logger.debug("BasePlayer onSurfaceTextureDestroyed  setDisplayer null");
        }

        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 缓冲视频
     */
    public abstract void buffer();

    /**
     * @param sound 声音开关，true表示有声音
     */
    public abstract void setSound(boolean sound);

    /**
     * 播放视频
     */
    public abstract void play();

    /**
     * 停止视频播放
     */
    public abstract void stop();

    /**
     * 标识声音是否开启
     *
     * @return 声音状态，true表示有声音，false表示静音
     */
    public abstract boolean isSoundEnabled();

    /**
     * 加载并初始化所有视图组件
     */
    public abstract void initViews();
}
