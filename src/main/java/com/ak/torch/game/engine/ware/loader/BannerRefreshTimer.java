package com.ak.torch.game.engine.ware.loader;

import com.ak.timer.PeriodicTask;

/**
 * Starts in its constructor, first firing one interval after creation and then asking the loader
 * for the next ad on every tick.
 */
final class BannerRefreshTimer extends PeriodicTask {
    private BannerLoader loader;

    BannerRefreshTimer(BannerLoader loader) {
        this.loader = loader;
        setDelay(refreshIntervalTime);
        setInterval(refreshIntervalTime);
        start();
    }

    @Override
    protected final void onTimerTick() {
        loader.loadNext();
    }
    /**
     * 30 * 1000 = 30000 ms, which is 30 seconds.
     */
    private static final long refreshIntervalTime = 30 * 1000;
}
