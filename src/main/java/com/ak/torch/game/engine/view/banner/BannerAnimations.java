/*
 * Supplies 400 ms alpha animations for the banner switcher, a new object on each call, that fade
 * from transparent to opaque or back.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class BannerAnimations {
    public BannerAnimations() {
    }

    /**
     * 淡入特效
     */
    static Animation fadeIn() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(400);
        return anim;
    }

    /**
     * 淡出特效
     */
    static Animation fadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(400);
        return anim;
    }
}
