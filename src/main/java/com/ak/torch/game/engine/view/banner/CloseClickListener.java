/*
 * Handles the close button by collapsing the banner rather than removing it.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.View;
import android.view.ViewGroup;

final class CloseClickListener implements View.OnClickListener {
    private BannerViewImpl bannerView;

    CloseClickListener(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void onClick(View v) {
        //将广告数据设置为空，避免旋转广告加载
        bannerView.adData = null;
        ViewGroup.LayoutParams bnrLayoutParam = bannerView.container.getLayoutParams();
        // The container shrinks to 1 px high, the same height addToParentView starts it with, and
        // the listener is then told the view closed.
        bnrLayoutParam.height = 1;
        bannerView.container.setLayoutParams(bnrLayoutParam);
        bannerView.adListener.onViewClose();
    }
}
