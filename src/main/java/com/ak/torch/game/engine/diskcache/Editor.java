/*
 * Holds one in-progress write to a cache entry: it hands out a stream to the entry's first
 * temporary file and finishes the edit through the cache as committed or aborted.
 */
package com.ak.torch.game.engine.diskcache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Editor {

    private DiskCache cache;
    final Entry entry;
    boolean hasErrors;

    Editor(DiskCache diskCache, Entry entry) {
        this.cache = diskCache;
        this.entry = entry;
    }

    public final OutputStream newOutputStream() throws FileNotFoundException {
        synchronized (cache) {
            // Only the entry's current editor may open a stream; a stale editor gets
            // IllegalStateException.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            // Write errors on this stream set hasErrors rather than throwing, and commit checks
            // that flag.
            return new FaultHidingOutputStream(this, new FileOutputStream(entry.getDirtyFile(0)));
        }
    }

    public final void commit() throws IOException {
        // hasErrors is set when any stream operation failed, so the edit is discarded and the entry
        // removed.
        if (hasErrors) {
            DiskCache.completeEdit(cache, this, false);
            cache.remove(entry.key);
            return;
        }
        DiskCache.completeEdit(cache, this, true);
    }

    /**
     * Ends the edit as unsuccessful but, unlike a failed commit, leaves the entry in place.
     */
    public final void abort() throws IOException {
        DiskCache.completeEdit(cache, this, false);
    }

}
