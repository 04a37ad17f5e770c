/*
 * Forward button handler that advances the WebView history only when it can go forward, and
 * otherwise does nothing.
 */
package com.ak.torch.landing;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener{

    private LandingPageView holder;
    ForwardClickListener(LandingPageView holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.webView != null && holder.webView.canGoForward()){
            holder.webView.goForward();
        }
    }
}
