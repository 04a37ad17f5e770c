/*
 * PriorityRunnable that trims the reward ad cache through FileOps. Each run reads the base and
 * date directories from the preloader's cache at the moment it runs, not when the task was built.
 */
package com.ak.torch.game.engine.ware.loader;

import com.ak.io.FileOps;
import com.ak.threadpool.kernel.PriorityRunnable;

/**
 * Deletes old cache date folders under the base directory and keeps the current date folder.
 */
final class RwdCacheCleanTask extends PriorityRunnable {
    private RwdAdPreLoader loader;

    RwdCacheCleanTask(RwdAdPreLoader loader, String taskName) {
        super(taskName, 99);
        this.loader = loader;
    }

    @Override
    public final void run() {
        FileOps.cleanOldDirs(loader.cache.getBaseDir(), loader.cache.getDateDir());
    }
}
