/*
 * Runs on the main thread to start loading the ad image into the image view at the computed size
 * and to set the label text.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.text.TextUtils;

import com.ak.torch.base.config.AdResponse;

final class RenderTextRunnable implements Runnable {

    private InterstitialViewImpl viewImpl;
    private String renderId;
    private int[] sizes;
    private AdResponse adData;

    RenderTextRunnable(InterstitialViewImpl viewImpl, String renderId, int[] sizes, AdResponse adData) {
        this.viewImpl = viewImpl;
        this.renderId = renderId;
        this.sizes = sizes;
        this.adData = adData;
    }

    @Override
    public final void run() {
        viewImpl.imageLoader.load(renderId, viewImpl.imageView, sizes[0], sizes[1]);

        // optString gives an empty string when ext_text is missing, so the label is the fixed
        // prefix alone; otherwise it is the prefix, a middle dot and the trimmed text.
        String extText = adData.getJson(true).optString("ext_text").trim();
        viewImpl.adTextView.setText("广告" + (TextUtils.isEmpty(extText) ? "" : "·" + extText));
    }
}
