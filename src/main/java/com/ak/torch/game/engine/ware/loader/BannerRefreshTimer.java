package com.ak.torch.game.engine.ware.loader;

import com.ak.task.Task;

/**
 * Once submitted, first fires one interval later and then asks the loader to refresh on every
 * tick.
 */
final class BannerRefreshTimer extends Task {
    private BannerLoader loader;

    BannerRefreshTimer(BannerLoader loader) {
        this.loader = loader;
        setDelay(refreshIntervalTime);
        setPeriod(refreshIntervalTime);
    }

    @Override
    protected final void execute() {
        loader.refresh();
    }
    /**
     * 30 * 1000 = 30000 ms, which is 30 seconds.
     */
    private static final long refreshIntervalTime = 30 * 1000;
}
