/*
 * Banner-specific additions to IView: a visibility query, the parent FrameLayout to attach to, the
 * switch animation, and a callback fired when the banner's on-screen visibility flips.
 */
package com.ak.torch.game.engine.view.banner;

import android.widget.FrameLayout;

import com.ak.torch.game.common.cons.BannerAnimation;
import com.ak.torch.game.engine.view.IView;

public interface BannerView extends IView {
    /**
     * 是否可见
     */
    boolean isVisibility();

    /**
     * 父视图
     */
    void setParentView(FrameLayout parentView);

    /**
     * 切换动画
     */
    void selectAnimation(BannerAnimation aniType);

    /**
     * 设置可见监听器
     */
    void setOnVisibilityListener(VisibilityListener listener);

    interface VisibilityListener {
        void visibilityChanged(boolean isVisible);
    }
}
