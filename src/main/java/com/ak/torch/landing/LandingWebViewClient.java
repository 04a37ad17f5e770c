/*
 * WebViewClient for the landing page that keeps its LandingPageView's progress bar, navigation
 * buttons and shared LoadState in step with page loads. A finished load sends event 93 through
 * PageFinishedReporter, but only when the state is not an error and pending is still set. Every
 * load error goes to loadErrorPage. Link navigation is split by scheme between the WebView,
 * package actions and deep links.
 */
package com.ak.torch.landing;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.base.log.Logger;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.core.action2.PackageActions;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.report.TaskEventReporter;
import android.telephony.PhoneNumberUtils;

final class LandingWebViewClient extends WebViewClient {

    final LandingPageView holder;

    LandingWebViewClient(LandingPageView holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            super.onPageFinished(webView, url);
            if(holder.progressBar != null)
                holder.progressBar.setVisibility(View.GONE);
            // Injects script that removes the default body margin after each page finishes.
            webView.loadUrl("javascript:document.body.style.margin=0");
            holder.updateNavigation();
            LoadState loadState = holder.loadState;
            ReportAction action = new PageFinishedReporter(this);
            // An error state is kept, so a later finish cannot hide it; clearing pending before
            // execute makes the finish report fire at most once until the state is reset.
            if (loadState.state != LoadState.LOAD_ERROR) {
                loadState.state = LoadState.LOAD_FINISHED;
                if (loadState.pending) {
                    loadState.pending = false;
                    action.execute();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap favicon) {
        try {
            super.onPageStarted(webView, s, favicon);
            if(holder.progressBar != null)
                holder.progressBar.setVisibility(View.VISIBLE);
            holder.updateNavigation();
            LoadState loadState = holder.loadState;
            // Unless the state is 2, a start sets LOAD_START and clears pending, so a finish that
            // follows it sends no report.
            if (loadState.state != 2) {
                loadState.state = LoadState.LOAD_START;
                loadState.pending = false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view,
                                    WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // The platform calls this for HTTP error statuses on any resource, including subresources,
        // so one failing image can also switch to the error page.
        holder.loadErrorPage();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view,
                                WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        holder.loadErrorPage();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The request-based and the older error callbacks both lead to the same error page.
        holder.loadErrorPage();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the url. For example, "a.apk" or
        // "a.apk?v=1" go to UrlClickReporter, and "tel:" with a valid global number opens as a
        // deep link. http and https load in place, and any other scheme opens as a deep link and
        // reports event 91.
        final String key = holder.key;
        if (url.endsWith(".apk") || url.contains(".apk?")) {
            UrlClickReporter.reportClick(key,url);
            return true;
        } else if(url.startsWith("tel:") && PhoneNumberUtils.isGlobalPhoneNumber(url.replaceFirst("tel:",""))){
            PackageActions.openDeepLink(key, url, null);
            return true;
        }else if(url.startsWith("file:")){
            // A file url loads only when the current page is itself a file url; from an http page,
            // or with no current url, it is blocked.
            String current = view.getUrl();
            return current == null || !current.startsWith("file:");
        }else if(url.startsWith("https:") || url.startsWith("http:")){
            return false;
        }else {
            PackageActions.openDeepLink(key, url,null);
            AdInfo adInfo = AdRegistry.get(key);
            // This is the same event 91 that apk clicks send, but here the url is added with flag
            // 1.
            TaskEventReporter reporter = new TaskEventReporter(adInfo, 91, 0);
            reporter.addUrl(url, 1);
            reporter.report();
            return true;
        }
    }

}
