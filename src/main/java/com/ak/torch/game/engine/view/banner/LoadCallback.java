/*
 * When the image loader finishes a key for the banner's current image, reports load success and,
 * if the banner is on screen, also reports that it was shown.
 */
package com.ak.torch.game.engine.view.banner;

import com.ak.base.log.Logger;
import com.ak.torch.game.engine.image.RenderListener;

final class LoadCallback implements RenderListener {
    private BannerViewImpl bannerView;
    private String loadedKey;

    LoadCallback(BannerViewImpl bannerView, String loadedKey) {
        this.bannerView = bannerView;
        this.loadedKey = loadedKey;
    }

    @Override
    public final void onRender(String key) {
        //加载完成的key与当前广告一致，则加载的是当前广告素材，进行回调
        if (key == loadedKey) {
            try {
                bannerView.adListener.onAdLoadSuccess();
            } catch (Throwable e) {
                // A listener exception becomes a load failure with code 30020001, and the
                // visibility check below still runs.
                Logger.error(e);
                bannerView.adListener.onAdLoadFailed(30020001,
                        "banner渲染过程出现异常" + e.getMessage());
            }
            //仍然处于显示状态则调用显示接口
            bannerView.isVisibleNow = bannerView
                    .wasVisible = bannerView.isVisibility();
            //已经显示
            if (bannerView.isVisibleNow)
                bannerView.adListener.onAdShow(bannerView.switcher);
        }
    }
}
