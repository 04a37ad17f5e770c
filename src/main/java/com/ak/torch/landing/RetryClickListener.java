/*
 * Error-page button handler that closes the landing page through finishPage, and only while the
 * WebView exists.
 */
package com.ak.torch.landing;

import android.view.View;

final class RetryClickListener implements View.OnClickListener{

    private LandingPageView holder;
    RetryClickListener(LandingPageView holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.webView != null){
            holder.finishPage();
        }
    }
}
