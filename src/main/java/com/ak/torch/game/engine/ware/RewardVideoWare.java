/*
 * Exposes a rewarded video slot over the bridge protocol, adding preload, readiness and listener
 * codes on top of CoreWare's load, key and destroy. The autoPlay flag and the weakly held activity
 * are passed into the loader when it is first built.
 */
package com.ak.torch.game.engine.ware;

import android.app.Activity;

import com.ak.torch.game.common.listeners.RwdVdAdListener;
import com.ak.torch.game.engine.ware.loader.ILoader;
import com.ak.torch.game.engine.ware.loader.RwdVdLoader;

import java.lang.ref.WeakReference;

public class RewardVideoWare extends CoreWare {

    private final boolean autoPlay;

    @Override
    protected ILoader buildLoader() {
        return new RwdVdLoader((Activity) activityRef.get(), autoPlay).setSpaceId(getSpaceId());
    }

    private WeakReference activityRef;

    public RewardVideoWare(String spaceId, Activity activity, boolean autoPlay) {
        super(spaceId);
        this.activityRef = new WeakReference(activity);
        this.autoPlay = autoPlay;
    }

    @Override
    public Object invoke(int methodCode, Object... objs) {
        Object result = null;
        switch (methodCode) {
            case 2105001:
                ((RwdVdLoader) getLoader()).preLoad();
                break;
            case 2105002:
                // isReady returns a boxed Boolean that is never null, so this code is always
                // answered here.
                result = ((RwdVdLoader) getLoader()).isReady();
                break;
            case 2105003:
                ((RwdVdLoader) getLoader()).setAdListener((RwdVdAdListener) objs[0]);
                break;
            default:
                break;
        }
        // A non-null result is returned directly and skips the base; every other code, including
        // the ones handled above, still reaches CoreWare.
        return result == null ? super.invoke(methodCode, objs) : result;
    }
}
