/*
 * Holds the input streams opened for one cache entry and closes them all together.
 */
package com.ak.torch.game.engine.diskcache;

import java.io.Closeable;
import java.io.InputStream;

public final class Snapshot implements Closeable {

    private final InputStream[] streams;

    Snapshot(InputStream[] streams) {
        this.streams = streams;
    }

    public final InputStream getInputStream() {
        // Only the first stream is exposed, so the array must not be empty.
        return this.streams[0];
    }

    public final void close() {
        for (InputStream stream : this.streams) {
            DiskCache.closeQuietly(stream);
        }
    }

}
