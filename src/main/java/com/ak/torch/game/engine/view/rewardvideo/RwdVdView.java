/*
 * Marker type for reward video views that adds nothing to IView.
 */
package com.ak.torch.game.engine.view.rewardvideo;

import com.ak.torch.game.engine.view.IView;

public interface RwdVdView extends IView {
}
