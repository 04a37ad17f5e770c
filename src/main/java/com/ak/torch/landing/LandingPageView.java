/*
 * Builds a landing page screen in code inside an Activity: a web view above a bottom toolbar of
 * fixed height, an error layer stacked over the same area, and a thin progress bar along the top.
 * The behaviour lives in small listener and client classes, each holding this view as its callback
 * target. loadUrl starts a load, loadErrorPage shows the error layer and reports once per load,
 * updateNavigation syncs the forward button, and handleBackKey walks history or closes the
 * activity. After release, webView and activity are null, and updateNavigation, handleBackKey and
 * finishPage check for that.
 */
package com.ak.torch.landing;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.base.config.AdInfo;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.webview.CustomWebView;

/**
 * 落地页视图：顶部进度条、网页、加载失败提示层和底部工具栏（后退、前进、刷新）
 */
final class LandingPageView extends RelativeLayout {

    /**
     * Not final because release sets it to null.
     */
    CustomWebView webView;
    ProgressBar progressBar;
    /**
     * Per-load state: loadUrl resets it, and loadErrorPage uses state and the pending flag to
     * report a failure at most once per load.
     */
    final LoadState loadState = new LoadState();
    /**
     * Key into AdRegistry; getAdInfo looks the ad up on every call instead of keeping the AdInfo.
     */
    final String key;

    private Activity activity;
    /**
     * Kept as a field so updateNavigation can enable or disable it; the back button is not kept
     * because it is never disabled.
     */
    private TextView forwardButton;
    //加载失败提示层
    private LinearLayout errorLayer;

    LandingPageView(Activity activity, String key) {
        super(activity);
        this.activity = activity;
        this.key = key;
        setBackgroundColor(Color.WHITE);

        //底部工具栏
        LinearLayout toolbar = new LinearLayout(activity);
        // The generated id lets the web view and the error layer be placed above the toolbar with
        // RelativeLayout.ABOVE.
        toolbar.setId(View.generateViewId());
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        toolbar.addView(createButton("后退", new BackClickListener(this)), buttonParams());
        forwardButton = createButton("前进", new ForwardClickListener(this));
        // Starts disabled because a new page has no forward history.
        forwardButton.setEnabled(false);
        toolbar.addView(forwardButton, buttonParams());
        toolbar.addView(createButton("刷新", new ReloadClickListener(this)), buttonParams());
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(48));
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(toolbar, toolbarParams);

        //网页
        webView = new CustomWebView(activity);
        // Each client and the key listener receive this view as the target of their callbacks.
        webView.setWebViewClient(new LandingWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.ABOVE, toolbar.getId());
        addView(webView, webParams);

        //加载失败提示层，覆盖网页区域
        errorLayer = new LinearLayout(activity);
        errorLayer.setOrientation(LinearLayout.VERTICAL);
        errorLayer.setGravity(Gravity.CENTER);
        errorLayer.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the visible error layer are consumed and do not reach the web
        // view below it.
        errorLayer.setClickable(true);
        TextView errorText = new TextView(activity);
        errorText.setText("网页加载失败");
        errorText.setTextColor(Color.DKGRAY);
        errorText.setTextSize(16);
        errorLayer.addView(errorText);
        TextView retryButton = createButton("重试", new RetryClickListener(this));
        retryButton.setPadding(dpToPx(24), dpToPx(8), dpToPx(24), dpToPx(8));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = dpToPx(12);
        errorLayer.addView(retryButton, retryParams);
        // Hidden at first; loadErrorPage shows it and loadUrl hides it again.
        errorLayer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        errorParams.addRule(RelativeLayout.ABOVE, toolbar.getId());
        addView(errorLayer, errorParams);

        //顶部进度条
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(3));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Added last, so it draws on top of the web view and the error layer.
        addView(progressBar, progressParams);
    }

    private TextView createButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        //不可用时文字变灰
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{Color.LTGRAY, Color.parseColor("#333333")}));
        button.setClickable(true);
        button.setOnClickListener(listener);
        return button;
    }

    private static LinearLayout.LayoutParams buttonParams() {
        // Zero width with weight 1 splits the toolbar width equally among the three buttons.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2.0, 48dp becomes
     * 96 px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * State 2 keeps pending through the first page start, so only the first page finish is
     * reported.
     */
    void loadUrl(String url) {
        loadState.reset();
        loadState.state = 2;
        // Hides the error layer left by a failed earlier load before the new load begins.
        errorLayer.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    void updateNavigation() {
        if (webView != null) {
            //后退始终可用：没有历史时关闭页面
            forwardButton.setEnabled(webView.canGoForward());
        }
    }

    /**
     * May be called several times for one load. The layer is shown each time, but only the first
     * call records LOAD_ERROR. The reporter runs only while pending is still set, and pending is
     * cleared first so it runs at most once.
     */
    void loadErrorPage() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        errorLayer.setVisibility(View.VISIBLE);
        if (loadState.state != LoadState.LOAD_ERROR) {
            loadState.state = LoadState.LOAD_ERROR;
            if (loadState.pending) {
                loadState.pending = false;
                new LoadErrorReporter(this).execute();
            }
        }
    }

    /**
     * When history remains, it goes back and refreshes the forward button, since going back makes
     * forward available; otherwise it finishes the activity.
     */
    void handleBackKey() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            updateNavigation();
        } else {
            finishPage();
        }
    }

    void finishPage() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Removes the web view from the layout before destroying it, and drops the activity so a later
     * finishPage does nothing.
     */
    void release() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        activity = null;
    }

    AdInfo getAdInfo() {
        return AdRegistry.get(key);
    }
}
