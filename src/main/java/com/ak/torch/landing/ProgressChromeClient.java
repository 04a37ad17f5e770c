/*
 * Mirrors page load progress into the landing page's progress bar and treats error-like titles as
 * a failed load.
 */
package com.ak.torch.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

    private LandingPageView holder;
    ProgressChromeClient(LandingPageView holder) {
        super();
        this.holder = holder;
    }

    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if(holder.progressBar != null)
            holder.progressBar.setProgress(progress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // A title containing "error" in any letter case, such as "404 Error", switches to the
        // error page.
        if (title.toLowerCase().contains("error")) {
            holder.loadErrorPage();
        }
    }
}
