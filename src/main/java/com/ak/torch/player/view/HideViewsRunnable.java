/*
 * Hides the visible children of a container in one pass on the UI thread, except any child still
 * flagged as just shown. Such a child only has its flag cleared, so a show queued just before this
 * hide survives one pass and is hidden by the next.
 */
package com.ak.torch.player.view;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.d.view.ShowableView;

/**
 * 隐藏指定视图集合，必须放入UI线程的队列中运行
 */
final class HideViewsRunnable implements Runnable {
    /**
     * 父视图
     */
    private ViewGroup container = null;

    HideViewsRunnable(ViewGroup container) {
        this.container = container;
    }

    @Override
    public final void run() {
        // Every child is cast to ShowableView, so the container may hold only such views; an empty
        // container does nothing.
        int count = container.getChildCount();
        if (count > 0) {
            for (int index = 0; index != count; ++index) {
                ShowableView showableView = (ShowableView) container.getChildAt(index);
                // A null child ends the pass, leaving later children untouched.
                if (null == showableView) {
                    break;
                }

                if (View.VISIBLE == showableView.getVisibility()) {
                    // 刚被显示的视图只清除标记，其余可见视图隐藏
                    if (showableView.isShowing()) {
                        showableView.setShowing(false);
                    } else {
                        showableView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
