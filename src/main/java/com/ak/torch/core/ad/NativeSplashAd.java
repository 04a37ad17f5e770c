/*
 * Adds tag 73215 to the NativeAd dispatch, which is true only when the wrapped ad implements
 * Availability and reports ready. Every other tag goes to the parent.
 */
package com.ak.torch.core.ad;

import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.action.Availability;

public class NativeSplashAd extends NativeAd {

    public NativeSplashAd(AdInteraction ad) {super(ad);}

    @Override
    public Object invoke(int tag, Object... params) {
        switch (tag) {
            case 73215:
                return ad instanceof Availability && ((Availability) ad).isReady();
            default:
                return super.invoke(tag, params);
        }
    }
}
