package com.ak.torch.game.engine.diskcache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Editor {

    private DiskCache cache;
    final Entry entry;
    boolean written;

    Editor(DiskCache diskCache, Entry entry) {
        this.cache = diskCache;
        this.entry = entry;
    }

    /**
     * Only the entry's current editor may open a stream, and it always writes the index-0 dirty
     * file.
     */
    public final OutputStream newOutputStream() throws FileNotFoundException {
        OutputStream faultHidingOutputStream;
        synchronized (cache) {
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            faultHidingOutputStream = new FaultHidingOutputStream(this, new FileOutputStream(entry.getDirtyFile(0)));
        }
        return faultHidingOutputStream;
    }

    public final void commit() throws IOException {
        // written is set when any stream operation failed, so the edit is discarded and the entry
        // removed.
        if (written) {
            DiskCache.completeEdit(cache, this, false);
            cache.remove(entry.key);
            return;
        }
        DiskCache.completeEdit(cache, this, true);
    }

    public final void abort() throws IOException {
        DiskCache.completeEdit(cache, this, false);
    }

}
