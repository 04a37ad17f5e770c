/*
 * Key listener that consumes a back key press by moving the WebView back and refreshing the
 * navigation buttons.
 */
package com.ak.torch.landing;

import android.view.KeyEvent;
import android.view.View;

import com.ak.base.log.Logger;

final class BackKeyListener implements View.OnKeyListener {

    private LandingPageView holder;
    BackKeyListener(LandingPageView holder){
        this.holder = holder;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        try {
            // Only ACTION_DOWN with history to go back to is consumed. Otherwise false lets the
            // view handle the key, and any exception, such as a null webView, is logged and also
            // returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && holder.webView.canGoBack()) {
                    holder.webView.goBack();
                    holder.updateNavigation();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
}
