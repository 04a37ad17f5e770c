/*
 * Back button handler for the landing page: it steps back in the WebView history when it can, and
 * otherwise closes the page.
 */
package com.ak.torch.landing;

import android.view.View;

final class BackClickListener implements View.OnClickListener{

    private LandingPageView holder;
    BackClickListener(LandingPageView holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.webView != null && holder.webView.canGoBack()){
            holder.webView.goBack();
        }else{
            holder.finishPage();
        }
    }
}
