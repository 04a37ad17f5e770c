/*
 * Sizes the banner to its image and loads the image into the switcher on the main thread. The
 * width scales the image up toward the screen width, at most doubling it, and is capped by the
 * room the parent leaves; the height follows the image's aspect ratio.
 */
package com.ak.torch.game.engine.view.banner;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.common.AppContext;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.game.engine.diskcache.ImageLoader;

final class RenderRunnable implements Runnable {
    private AdResponse adData;
    private BannerViewImpl bannerView;

    RenderRunnable(BannerViewImpl bannerView, AdResponse adData) {
        this.bannerView = bannerView;
        this.adData = adData;
    }

    @Override
    public final void run() {
        //屏幕宽高
        Resources resources = AppContext.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //图片宽高
        int picWidth = adData.getJson(true).optInt("w");
        int picHeight = adData.getJson(true).optInt("h");
        // The gap between screen width and parent width is measured once per rendering and then
        // reused, including on configuration changes.
        bannerView.leftOffset = (bannerView.leftOffset == -1) ? (screenWidth - bannerView.parentView.getMeasuredWidth()) : bannerView.leftOffset;

        //广告容器的宽高参数:
        //设置的高 = （占屏幕宽的 * 图片高） / 图片宽
        double rate = picWidth != 0 ? Math.min((double) screenWidth / picWidth, 2.0) : 2; // 缩放倍数最大为2
        // Continuing the example, a parent 1000 px wide gives a leftOffset of 80, so the width is
        // min(640, 1080, 1000) = 640.
        int scaleWidth = (int) Math.min(Math.min(rate * picWidth, screenWidth), screenWidth - bannerView.leftOffset);
        // The height keeps the aspect ratio, e.g. 720 wide with a 360x60 image gives 120. Without
        // a picWidth the width above is 0, and so is the height.
        int scaleHeight = picWidth != 0 ? scaleWidth * picHeight / picWidth : 0;

        //分层视图
        FrameLayout.LayoutParams bnrLayoutParam = new FrameLayout.LayoutParams(
                scaleWidth, scaleHeight);
        bnrLayoutParam.gravity = Gravity.CENTER;
        bannerView.container.setLayoutParams(bnrLayoutParam);
        //更新视图
        BannerSwitcher switcher = bannerView.switcher;
        ImageLoader loader = bannerView.adLoader;
        // The image is loaded into the hidden view, and showNext then brings that view in with the
        // switcher's animation.
        loader.load(adData.getContentImg(), (ImageView) switcher.getNextView(),
                scaleWidth, scaleHeight);
        switcher.showNext();
        //设置标准显示
        bannerView.logoView.setText("广告" + ((TextUtils.isEmpty(adData.getJson(true)
                .optString("ext_text").trim())) ? "" : "·" + adData.getJson(true).optString("ext_text").trim()));
    }
}
