/*
 * Resumes banner rendering when the view becomes visible again, but only if a render was skipped
 * while it was hidden and loadAds has been called.
 */
package com.ak.torch.game.engine.ware.loader;

import com.ak.torch.game.engine.view.banner.BannerView;

final class BannerVisibilityListener implements BannerView.VisibilityListener {

  private BannerLoader bannerLoader;

  BannerVisibilityListener(BannerLoader bannerLoader) {
    this.bannerLoader = bannerLoader;
  }

  @Override
  public final void visibilityChanged(boolean isVisible) {
    if (isVisible && !bannerLoader.viewVisible && bannerLoader.loadPending) {
      bannerLoader.renderNext();
    }
  }
}
