/*
 * Adapts a banner ad slot to the bridge call protocol. invoke handles the banner-only listener and
 * animation codes by casting the lazily built loader to BannerLoader. It then always passes the
 * code on to CoreWare, which handles load, key and destroy. The container and activity are kept
 * only to build that loader on first use.
 */
package com.ak.torch.game.engine.ware;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ak.torch.game.common.cons.BannerAnimation;
import com.ak.torch.game.common.listeners.BannerAdListener;
import com.ak.torch.game.engine.ware.loader.BannerLoader;

public class BannerWare extends CoreWare {

    private Activity activity;
    private FrameLayout frameLayout;

    public BannerWare(String spaceId, FrameLayout frameLayout, Activity activity) {
        super(spaceId);
        this.frameLayout = frameLayout;
        this.activity = activity;
    }

    @Override
    public Object invoke(int methodCode, Object... objs) {

        switch (methodCode) {
            case 2102001:
                ((BannerLoader) getLoader()).setAdListener((BannerAdListener) objs[0]);
                break;
            case 2104001:
                ((BannerLoader) getLoader()).selectAnimation((BannerAnimation) objs[0]);
                break;
            default:
                break;
        }
        // Codes handled above also reach the base switch, where they hit default and return null.
        return super.invoke(methodCode, objs);
    }

    @Override
    public BannerLoader buildLoader() {
        return new BannerLoader(frameLayout, activity).setSpaceId(getSpaceId());
    }
}
