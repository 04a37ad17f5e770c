/*
 * ImageSwitcher that swaps banner images with a chosen transition. The constructor installs the
 * right-to-left transition and an ImageViewFactory, which the switcher uses to create the two
 * ImageViews it alternates between. setAnimation can replace the in and out animations later. Each
 * directional transition pairs a 400 ms slide with the 400 ms fade from BannerAnimations, so both
 * parts finish together.
 */
package com.ak.torch.game.engine.view.banner;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageSwitcher;

import com.ak.torch.game.common.cons.BannerAnimation;

final class BannerSwitcher extends ImageSwitcher {
    public BannerSwitcher(Context context) {
        super(context);
        // This call resolves to the BannerAnimation overload below, not to
        // View.setAnimation(Animation).
        this.setAnimation(BannerAnimation.RIGHT_TO_LEFT);
        //设置图片视图工厂
        this.setFactory(new ImageViewFactory(context));
    }

    /**
     * 切换动画选择，为空时使用从右到左
     */
    public final void setAnimation(BannerAnimation aniType) {
        // Null falls back to right-to-left; a value that matches no case leaves the current
        // animations unchanged.
        aniType = aniType == null ? BannerAnimation.RIGHT_TO_LEFT : aniType;
        TranslateAnimation transAnimation;
        AnimationSet in_ani, out_ani;
        switch (aniType) {
            case LEFT_TO_RIGHT:
                // A set built with true makes its slide and fade share the set's interpolator.
                in_ani = new AnimationSet(true);
                // Offsets are fractions of the parent's width: in a 1080 px parent, the incoming
                // image starts 540 px to the left and slides into place while fading in.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                in_ani.addAnimation(transAnimation);
                in_ani.addAnimation(BannerAnimations.fadeIn());
                this.setInAnimation(in_ani);
                out_ani = new AnimationSet(true);
                // The outgoing image moves half a parent width to the right, 540 px in that
                // example, while fading out, so both images travel the same way.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                out_ani.addAnimation(transAnimation);
                out_ani.addAnimation(BannerAnimations.fadeOut());
                this.setOutAnimation(out_ani);
                break;
            case UP_TO_DOWN:
                in_ani = new AnimationSet(true);
                // Vertical slides use the full parent height: the incoming image starts one height
                // above and drops into place.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                in_ani.addAnimation(transAnimation);
                in_ani.addAnimation(BannerAnimations.fadeIn());
                this.setInAnimation(in_ani);
                out_ani = new AnimationSet(true);
                // The outgoing image leaves downward by a full height.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                transAnimation.setDuration(400);
                out_ani.addAnimation(transAnimation);
                out_ani.addAnimation(BannerAnimations.fadeOut());
                this.setOutAnimation(out_ani);
                break;
            case DOWN_TO_UP:
                in_ani = new AnimationSet(true);
                // This mirrors the previous case: the new image rises from one height below.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                in_ani.addAnimation(transAnimation);
                in_ani.addAnimation(BannerAnimations.fadeIn());
                this.setInAnimation(in_ani);
                out_ani = new AnimationSet(true);
                // The old image exits upward by a full height.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -1.0f);
                transAnimation.setDuration(400);
                out_ani.addAnimation(transAnimation);
                out_ani.addAnimation(BannerAnimations.fadeOut());
                this.setOutAnimation(out_ani);
                break;
            // Only the fades run, with no movement.
            case FADE:
                this.setInAnimation(BannerAnimations.fadeIn());
                this.setOutAnimation(BannerAnimations.fadeOut());
                break;
            case RIGHT_TO_LEFT:
                in_ani = new AnimationSet(true);
                // In the default transition, the new image starts half a parent width to the right
                // and the old one leaves half a width to the left.
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                in_ani.addAnimation(transAnimation);
                in_ani.addAnimation(BannerAnimations.fadeIn());
                this.setInAnimation(in_ani);
                out_ani = new AnimationSet(true);
                transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                transAnimation.setDuration(400);
                out_ani.addAnimation(transAnimation);
                out_ani.addAnimation(BannerAnimations.fadeOut());
                this.setOutAnimation(out_ani);
                break;
        }
    }
}
