/*
 * Lazily builds and keeps the three views a player host lays out: the control container, the
 * overlay layer and the video texture view. Each getter first asks the host for its Activity and
 * returns null if it has none, so no view can be created after the host drops its Activity. Views
 * are made with the application context and created once under a lock on this holder. release only
 * clears the control container and unhooks the overlay's listeners; the view fields keep their
 * instances.
 */
package com.ak.torch.player.component;

import android.app.Activity;
import android.view.TextureView;

import com.ak.base.log.Logger;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.d.view.FixedSizeLayout;
import com.ak.torch.d.view.ResetLayout;
import com.ak.torch.d.view.VideoTextureView;

/**
 * 按照必要顺序的组件层容器类，将布局和组件进行一体绑定管理的容器
 */
public final class ComponentHolder {
    /**
     * 宿主
     */
    private PlayerHost player = null;
    /**
     * 控制视图的父容器
     */
    private ResetLayout controlView = null;
    /**
     * 视频叠加层视图
     */
    private FixedSizeLayout overlayView = null;
    /**
     * 视频图像输出模块
     */
    private VideoTextureView videoView = null;

    public ComponentHolder(PlayerHost player) {
        this.player = player;
    }

    /**
     * 控制组件集合的父容器
     *
     * @return 容器ViewGroup，Activity已释放时返回null
     */
    public final ResetLayout getControlView() {
        // A host that has dropped its Activity makes this return null even when the view already
        // exists, so callers must check for null.
        Activity activity = player.getActivity();
        if (null == activity) {
            return null;
        }

        // Double-checked creation on this holder keeps one control container per holder when
        // several threads ask at once.
        if (null == controlView) {
            synchronized (this) {
                if (null == controlView) {
                    controlView = new ResetLayout(activity.getApplicationContext());
                }
            }
        }

        return controlView;
    }

    /**
     * 视频播放视图，由宿主接收其Surface回调
     *
     * @return VideoTextureView
     */
    public final VideoTextureView getVideoView() {
        Activity activity = player.getActivity();
        if (null == activity) {
            return null;
        }

        if (null == videoView) {
            synchronized (this) {
                if (null == videoView) {
                    // The host itself is cast to the surface listener, so the host must implement
                    // TextureView.SurfaceTextureListener or this cast throws; the host then gets
                    // the surface callbacks for this view.
                    videoView = new VideoTextureView(activity.getApplicationContext(),
                            (TextureView.SurfaceTextureListener) player);
                }
            }
        }

        return videoView;
    }

    /**
     * 视频遮盖层容器视图
     *
     * @return FixedSizeLayout
     */
    public final FixedSizeLayout getOverlayView() {
        Activity activity = player.getActivity();
        if (null == activity) {
            return null;
        }

        if (null == overlayView) {
            synchronized (this) {
                if (null == overlayView) {
                    overlayView = new FixedSizeLayout(activity.getApplicationContext());
                }
            }
        }

        return overlayView;
    }

    /**
     * 清空控制视图，对overlay解除事件绑定
     */
    public final void release() {
        // Views that were never requested stay null and are skipped here.
        if (null != controlView) {
            controlView.clear();
        }

        if (null != overlayView) {
            overlayView.setOnClickListener(null);
            overlayView.setOnTouchListener(null);
        }

        Logger.debug("BeanCompnent has destroyed");
    }
}
