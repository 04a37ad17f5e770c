/*
 * Maps host lifecycle steps to view changes, each posted to the UI thread. Start shows the video
 * view in the control container, pause shows the overlay there, and resume posts a hide pass over
 * the container. After the hide pass, only views flagged as just shown stay visible. If the host
 * has dropped its Activity, the holder returns null views and nothing is posted.
 */
package com.ak.torch.player.view;

import android.view.ViewGroup;

import com.ak.common.AppContext;
import com.ak.torch.player.component.ComponentHolder;
import com.ak.torch.d.host.LifecycleCallback;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.d.view.ResetLayout;
import com.ak.torch.d.view.ShowableView;

/**
 * 视图布局的生命周期管理类
 */
public class ViewLayoutManager implements LifecycleCallback {
    /**
     * 子组件所在的播放器
     */
    private PlayerHost player = null;

    public ViewLayoutManager(PlayerHost player) {
        this.player = player;
    }

    @Override
    public final void onStart() {
        ComponentHolder holder = player.getComponentHolder();
        attachView(holder.getControlView(), holder.getVideoView());
    }

    @Override
    public final void onPause() {
        ComponentHolder holder = player.getComponentHolder();
        // On pause the overlay is placed above the other children, because a ShowViewRunnable
        // brings an existing child to the front.
        attachView(holder.getControlView(), holder.getOverlayView());
    }

    @Override
    public final void onResume() {
        ResetLayout resetLayout = player.getComponentHolder().getControlView();
        if (null != resetLayout) {
            // The hide runs after any show posted earlier: a view flagged as just shown keeps its
            // visibility and loses the flag, and every other visible child is set to GONE.
            AppContext.post(new HideViewsRunnable(resetLayout));
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * 在UI线程中将子视图插入父视图并显示
     *
     * @param parentView parent view
     * @param childView  child view
     */
    private static void attachView(ViewGroup parentView, ShowableView childView) {
        // A null view or container, as happens once the host has no Activity, skips posting
        // entirely.
        if (null != parentView && null != childView) {
            AppContext.post(new ShowViewRunnable(childView, parentView));
        }
    }
}
