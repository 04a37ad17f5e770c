/*
 * Reacts when the image loader reports a render. For this ad's image it reports load success,
 * shows the view in the popup dialog at the computed size, and reports a show only if the dialog
 * is then up.
 */
package com.ak.torch.game.engine.view.interstitial;

import com.ak.base.log.Logger;
import com.ak.torch.game.engine.image.RenderListener;

final class RenderCallback implements RenderListener {

    private InterstitialViewImpl viewImpl;
    private String renderId;
    private int[] sizes;

    RenderCallback(InterstitialViewImpl viewImpl, String renderId, int[] sizes) {
        this.viewImpl = viewImpl;
        this.renderId = renderId;
        this.sizes = sizes;
    }

    @Override
    public final void onRender(String curId) {
        // Compares by reference, so only the same String instance given at construction matches,
        // not an equal copy.
        if (curId == renderId) {
            try {
                viewImpl.listenerProxy.onAdLoadSuccess();
            } catch (Throwable e) {
                Logger.error(e);
                viewImpl.listenerProxy.onAdLoadFailed(30020001, "插屏渲染过程出现异常" + e.getMessage());
            }
            InterstitialPopuper.show(viewImpl.activity, viewImpl, sizes[0], sizes[1]);
            // show does nothing without a live activity, and then no show is reported.
            if (InterstitialPopuper.isShowing()) {
                viewImpl.listenerProxy.onAdShow(viewImpl.imageView);
            }
        }
    }
}
