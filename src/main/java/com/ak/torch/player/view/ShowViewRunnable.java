/*
 * Shows one view in a container on the UI thread. It flags the view as just shown, adds it if it
 * is not yet a child, or otherwise makes it visible and brings it to the front.
 */
package com.ak.torch.player.view;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.d.view.ShowableView;

/**
 * 显示指定视图的操作，必须放入UI线程的队列中运行
 */
final class ShowViewRunnable implements Runnable {
    /**
     * view
     */
    private ShowableView view = null;
    /**
     * parent
     */
    private ViewGroup container = null;

    ShowViewRunnable(ShowableView view, ViewGroup container) {
        this.view = view;
        this.container = container;
    }

    @Override
    public final void run() {
        // The flag is set first so that a HideViewsRunnable running after this one keeps the view
        // visible once.
        view.setShowing(true);
        // indexOfChild returns -1 for a view that is not a child, so only the first show adds it;
        // later shows reuse it.
        if (-1 == container.indexOfChild((View) view)) {
            container.addView((View) view);
        } else {
            view.setVisibility(View.VISIBLE);
            container.bringChildToFront((View) view);
        }
    }
}
