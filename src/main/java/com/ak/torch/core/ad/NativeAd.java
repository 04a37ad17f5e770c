/*
 * Exposes a wrapped AdInteraction through a single invoke entry point that maps integer tags to
 * its methods. invoke casts positional params to each method's argument types and returns getter
 * results, or null for action tags and unmatched tags. Point arguments are copied into new Point
 * objects, so the wrapped ad never receives the caller's instances.
 */
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;

public class NativeAd implements BridgeObject {

    public NativeAd(AdInteraction ad) { this.ad = ad; }

    public AdInteraction ad;

    @Override
    public Object invoke(int tag, Object... params) {
        // Stays null for every tag whose call returns nothing and for any tag not listed, so a
        // null result does not show whether a tag was handled.
        Object result = null;
        switch (tag) {
            case 73205:
                result = ad.getAdType();
                break;
            case 73202:
                // The Integer cast is unboxed for the int parameter, so a null there throws
                // NullPointerException. Params of the wrong type throw ClassCastException.
                ad.startAction((Activity) params[0], (View) params[1], (Integer) params[2], (ActionCallBack) params[3]);
                break;
            case 73217:
                // A null point passes through as null. Otherwise a copy is made, so later changes
                // to the caller's Point do not reach the ad.
                ad.startTouchAction((Activity) params[0], (View) params[1],
                        params[2] == null ? null : new Point((Point) params[2]),
                        params[3] == null ? null : new Point((Point) params[3]));
                break;
            case 73203:
                ad.attachView((View) params[0]);
                break;
            case 73206:
                result = ad.getState();
                break;
            case 73201:
                result = ad.getExtras();
                break;
            case 73216:
                ad.bindView((Activity) params[0], (View) params[1]);
                break;
            case 73204:
                 ad.release();
                 break;
            case 73213:
                result = ad.getTitle();
                break;
            case 73209:
                result = ad.getSource();
                break;
            case 73214:
                result = ad.getConfig();
                break;
            case 75001:
                result = ad.isEnabled();
                break;
            case 73218:
                // Expects six params. Indexes 4 and 5 are the optional down and up points, copied
                // the same way as for tag 73217.
                ad.startActionAtPoints((Activity) params[0], (View) params[1], (Integer) params[2], (ActionCallBack) params[3],
                        params[4] == null ? null : new Point((Point) params[4]),
                        params[5] == null ? null : new Point((Point) params[5]));
                break;
            case 73219:
                // Unlike the other tags, a null first param here fails on unboxing before
                // setMessage is reached.
                ad.setMessage((Integer) params[0], (String) params[1]);
            break;
            case 75002:
                ad.setSize((Integer) params[0], (Integer) params[1]);
                break;
            case 75003:
                ad.setActionType((Integer) params[0]);
                break;
        }
        return result;
    }
}
