/*
 * Runnable that removes every child view of a RewardedPlayer without requesting a layout pass.
 */
package com.ak.torch.reward;

final class ViewRemover implements Runnable {

    private RewardedPlayer player;

    ViewRemover(RewardedPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeAllViewsInLayout();
    }
}
