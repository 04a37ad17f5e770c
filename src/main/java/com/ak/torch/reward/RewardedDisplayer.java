/*
 * ViewLayoutManager for the rewarded player; it only adds a debug log after the inherited destroy
 * runs.
 */
package com.ak.torch.reward;

import com.ak.base.log.Logger;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.player.view.ViewLayoutManager;

public final class RewardedDisplayer extends ViewLayoutManager {

    public RewardedDisplayer(PlayerHost player) {
        super(player);
    }

    @Override
    public final void destroy() {
        super.destroy();
        Logger.debug("RewardedDisplayer has destroyed");
    }

}
