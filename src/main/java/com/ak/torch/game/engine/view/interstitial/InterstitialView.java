/*
 * Marker type for interstitial views that adds nothing to IView.
 */
package com.ak.torch.game.engine.view.interstitial;

import com.ak.torch.game.engine.view.IView;

public interface InterstitialView extends IView {
}
