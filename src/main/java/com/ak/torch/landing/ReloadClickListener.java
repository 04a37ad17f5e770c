/*
 * Reload button handler: it reloads the WebView, marks the state LOAD_RELOAD and clears pending,
 * so this reload does not send the page-finished event.
 */
package com.ak.torch.landing;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener{

    private LandingPageView holder;
    ReloadClickListener(LandingPageView holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if(holder.webView != null){
            holder.webView.reload();
            LoadState loadState = holder.loadState;
            loadState.state = LoadState.LOAD_RELOAD;
            loadState.pending = false;
        }
    }
}
