/*
 * Builds an interstitial ad from an image, a close button and an ad label, sizes it from the ad
 * data and the screen, and hands it to InterstitialPopuper once the image loader reports the
 * render. rendering registers a RenderCallback and queues a RenderTextRunnable on the main thread,
 * which starts the image load and sets the label. Closing by button, back key or destroy goes
 * through close, which notifies the listener before dismissing the dialog. The held activity owns
 * the dialog and is cleared on destroy.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.common.AppContext;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.game.common.listeners.AdViewListener;
import com.ak.torch.game.engine.diskcache.ImageLoader;
import com.ak.torch.game.engine.view.AdView;
import com.ak.torch.game.engine.view.CloseView;
import com.ak.torch.game.engine.view.ItemViewFactory;

public class InterstitialViewImpl extends AdView implements View.OnKeyListener, InterstitialView {

    ImageLoader imageLoader;

    ImageView imageView;
    /**
     * Set by TouchRecordListener on down and up, null until the first touch, and passed unchanged
     * with click events.
     */
    Point downPoint;
    Point upPoint;

    CloseView closeView;
    TextView adTextView;

    //是否已收到返回键的按下事件
    private boolean keyDown = false;
    /**
     * Every event source goes through this proxy, so callers here need no null check on the
     * listener.
     */
    final InterstitialListenerProxy listenerProxy;

    private Context context;
    //持有activity的引用,弹窗用
    Activity activity;

    @Override
    public void setAdListener(AdViewListener listener) {
        setAdListener((InterstitialViewListener) listener);
    }

    public InterstitialViewImpl(Activity activity) {
        // The view is built on the application context; only the activity field refers to the
        // activity, and destroy clears it.
        super(activity.getApplicationContext());
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.listenerProxy = new InterstitialListenerProxy();
        this.imageLoader = ImageLoader.getInstance();

        // Focusable in touch mode so the view can receive key events, which onKey needs to catch
        // the back key.
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
        initView();
        // Listeners are bound in a posted runnable, after the constructor returns.
        AppContext.post(new InterstitialBindRunnable(this));
    }

    public void initView() {
        imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, imageLayoutParams);

        closeView = new CloseView(context);
        adTextView = new TextView(context);

        ItemViewFactory.buildCloseView(this, closeView);
        ItemViewFactory.buildLogoView(this, adTextView);
    }

    @Override
    public void rendering(AdResponse adData) {
        final String renderId = adData.getContentImg();

        DisplayMetrics displayMetrics = AppContext.getContext().getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        final int imageWidth = adData.getJson(true).optInt("w");
        final int imageHeight = adData.getJson(true).optInt("h");

        // The scale factor is at most 2 and at most screen width divided by image width, and the
        // width is capped at 80% of the screen. For example, with a 1080-pixel screen and a
        // 400x300 image, the factor is min(2.7, 2) = 2, the width is min(800, 864) = 800 and the
        // height is 800 * 300 / 400 = 600.
        double targetFactor = 2.0D;
        if (imageWidth != 0) {
            targetFactor = Math.min((double) screenWidth / imageWidth, targetFactor);
        }
        final int targetWidth = (int) Math.min(targetFactor * imageWidth, screenWidth * 0.8F);
        // The height keeps the image aspect ratio; when "w" is missing or 0 the width above is 0,
        // and so is the height.
        final int targetHeight = imageWidth != 0 ? targetWidth * imageHeight / imageWidth : 0;
        final int[] size = new int[]{targetWidth, targetHeight};

        imageLoader.addRenderListener(new RenderCallback(this, renderId, size));
        DefaultExecutorManager.getInstance().forMain(new RenderTextRunnable(this, renderId, size, adData));
    }

    final void close() {
        listenerProxy.onAdClose();
        InterstitialPopuper.dismiss();
    }

    @Override
    public void destroy() {
        // close runs only while the dialog is showing, so destroying after a close does not report
        // onAdClose a second time.
        if (InterstitialPopuper.isShowing()) {
            close();
        }

        activity = null;
    }

    public void setAdListener(InterstitialViewListener listener) {
        listenerProxy.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //返回键：先收到按下事件，再收到抬起事件时关闭广告
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyDown = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP && keyDown) {
                keyDown = false;
                close();
            }
        }
        // Consumes every key event, including keys other than back.
        return true;
    }
}
