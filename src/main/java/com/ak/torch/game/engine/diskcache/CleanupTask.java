/*
 * Trims the disk cache and rebuilds its journal when needed, all while holding the cache's lock,
 * so no other synchronized cache work runs in between.
 */
package com.ak.torch.game.engine.diskcache;

import java.io.IOException;
import java.util.concurrent.Callable;

final class CleanupTask implements Callable {

    private DiskCache cache;

    CleanupTask(DiskCache diskCache){
        cache = diskCache;
    }

    public final Object call() throws IOException {
        return cleanup();
    }

    private Void cleanup() throws IOException {
        synchronized (cache) {
            // Without a journal there is nothing to trim or rebuild, so the task stops here.
            if (cache.journal == null) {
                return null;
            }
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.resetRedundantOpCount();
                DiskCache.rebuildJournal(cache);
            }
        }
        return null;
    }
}
