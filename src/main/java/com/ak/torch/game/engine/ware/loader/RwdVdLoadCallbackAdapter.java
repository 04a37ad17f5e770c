/*
 * Forwards each preload result unchanged to the rewarded-video loader's view listener. The
 * listener is fetched from RwdVdLoader on every call rather than kept here.
 */
package com.ak.torch.game.engine.ware.loader;

final class RwdVdLoadCallbackAdapter
        implements AdLoadCallback {
    private RwdVdLoader loader;

    RwdVdLoadCallbackAdapter(RwdVdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onLoadSuccess() {
        loader.getViewListener().onAdLoadSuccess();
    }

    @Override
    public final void onLoadFailed(int errorCode, String errorMessage) {
        loader.getViewListener().onAdLoadFailed(errorCode, errorMessage);
    }
}
