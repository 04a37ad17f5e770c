/*
 * Keeps one cache key's per-value lengths, its active editor, readability and sequence number, and
 * maps the key to clean and temporary files in the cache directory.
 */
package com.ak.torch.game.engine.diskcache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry {

    DiskCache cache;
    final String key;
    final long[] lengths;
    Editor currentEditor;
    boolean readable;
    long sequenceNumber;

    Entry(DiskCache diskCache, String key) {
        this.cache = diskCache;
        this.key = key;
        // Holds one length per value, sized from the cache's valueCount.
        this.lengths = new long[diskCache.valueCount];
    }

    /**
     * Each length gets a leading space, e.g. lengths {12, 40} give " 12 40".
     */
    public final String getLengths() {
        StringBuilder stringBuilder = new StringBuilder();
        for (long length : this.lengths) {
            stringBuilder.append(' ').append(length);
        }
        return stringBuilder.toString();
    }

    /**
     * Always throws; the return type lets callers write throw invalidLengths(...) so the compiler
     * sees the path end.
     */
    private static IOException invalidLengths(String[] parts) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(parts));
    }

    /**
     * For key abc and index 0 the clean file is abc.0 in the cache directory, and the dirty file
     * is abc.0.tmp.
     */
    public final File getCleanFile(int i) {
        return new File(cache.directory, this.key + "." + i);
    }

    public final File getDirtyFile(int i) {
        return new File(cache.directory, this.key + "." + i + ".tmp");
    }

    static void setLengths(Entry entry, String[] parts) throws IOException {
        if (parts.length != entry.cache.valueCount) {
            throw invalidLengths(parts);
        }
        try {
            // Parsing stops at the first bad number, so earlier slots keep their new values, e.g.
            // parts {5, x} sets lengths[0] to 5 before throwing.
            for (int i = 0; i < parts.length; i++) {
                entry.lengths[i] = Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            throw invalidLengths(parts);
        }
    }
}
