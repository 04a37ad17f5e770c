/*
 * Exposes an interstitial ad slot over the bridge protocol. The listener code is routed to the
 * loader, and every code then goes on to CoreWare for load, key and destroy.
 */
package com.ak.torch.game.engine.ware;

import android.app.Activity;

import com.ak.torch.game.common.listeners.InterstitialAdListener;
import com.ak.torch.game.engine.ware.loader.ILoader;
import com.ak.torch.game.engine.ware.loader.InterstitialLoader;

import java.lang.ref.WeakReference;

public class InterstitialWare extends CoreWare {

    /**
     * Held weakly, so the activity may already be collected when the loader is first built; the
     * loader then receives null.
     */
    private WeakReference activityRef;

    public InterstitialWare(String spaceId, Activity activity) {
        super(spaceId);
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public Object invoke(int methodCode, Object... objs) {
        switch (methodCode) {
            case 2102002:
                 getLoader().setAdListener((InterstitialAdListener) objs[0]);
                break;
            default:
                break;
        }
        return super.invoke(methodCode, objs);
    }

    @Override
    protected ILoader buildLoader() {
        return new InterstitialLoader((Activity) activityRef.get()).setSpaceId(getSpaceId());
    }
}
