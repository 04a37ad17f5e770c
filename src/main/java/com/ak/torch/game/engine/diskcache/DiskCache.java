package com.ak.torch.game.engine.diskcache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Journaled LRU file cache. Each entry is a key (no spaces or newlines) with valueCount files
 * named "key.i"; the journal records every change so the cache survives restarts.
 */
public final class DiskCache {

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TMP = "journal.tmp";
    private static final String MAGIC = "torch.diskcache";
    private static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    final int valueCount;
    private final long maxSize;
    private long size = 0;
    Writer journal;
    // Access order, so the first entry is the least recently used one.
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    private int redundantOpCount;
    private long nextSequenceNumber = 0;
    private final ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final CleanupTask cleanupTask = new CleanupTask(this);

    private DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        DiskCache cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                cache.journal = openAppend(cache.journalFile);
                return cache;
            } catch (IOException e) {
                // A broken journal: forget the cache files and start fresh.
                deleteCacheFiles(directory);
            }
        }
        directory.mkdirs();
        cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        rebuildJournal(cache);
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(journalFile), StandardCharsets.US_ASCII));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION.equals(version)
                    || !Integer.toString(appVersion).equals(appVersionString)
                    || !Integer.toString(valueCount).equals(valueCountString)
                    || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + appVersionString + ", " + valueCountString + ", " + blank + "]");
            }
            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lineCount++;
            }
            redundantOpCount = lineCount - lruEntries.size();
        } finally {
            closeQuietly(reader);
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        }
        if (parts[0].equals(CLEAN)) {
            entry.readable = true;
            entry.currentEditor = null;
            Entry.setLengths(entry, Arrays.copyOfRange(parts, 2, parts.length));
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            entry.currentEditor = new Editor(this, entry);
        } else if (!(parts[0].equals(READ) && parts.length == 2)) {
            // READ only moved the entry to the end, which the get above already did.
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Adds up the size of the clean entries and drops the entries an earlier process left in
     * edit.
     */
    private void processJournal() {
        journalFileTmp.delete();
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    entry.getCleanFile(t).delete();
                    entry.getDirtyFile(t).delete();
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a new journal holding only the current entries, in place of the old one.
     */
    static void rebuildJournal(DiskCache c) throws IOException {
        synchronized (c) {
            if (c.journal != null) {
                c.journal.close();
            }
            Writer writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(c.journalFileTmp), StandardCharsets.US_ASCII));
            try {
                writer.write(MAGIC + "\n");
                writer.write(VERSION + "\n");
                writer.write(c.appVersion + "\n");
                writer.write(c.valueCount + "\n");
                writer.write("\n");
                for (Entry entry : c.lruEntries.values()) {
                    if (entry.currentEditor != null) {
                        writer.write(DIRTY + ' ' + entry.key + '\n');
                    } else {
                        writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                    }
                }
            } finally {
                writer.close();
            }
            if (!c.journalFileTmp.renameTo(c.journalFile)) {
                throw new IOException("cannot rename " + c.journalFileTmp + " to " + c.journalFile);
            }
            c.journal = openAppend(c.journalFile);
        }
    }

    private static Writer openAppend(File file) throws FileNotFoundException {
        return new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file, true), StandardCharsets.US_ASCII));
    }

    /**
     * The directory is shared with other cached files, so only the journal and files named like
     * cache values ("key.i", "key.i.tmp") are deleted.
     */
    private static void deleteCacheFiles(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && (name.equals(JOURNAL_FILE) || name.equals(JOURNAL_FILE_TMP)
                    || name.matches(".+\\.\\d+(\\.tmp)?"))) {
                file.delete();
            }
        }
    }

    /**
     * Returns null when the entry is missing, not yet written, or one of its files has been
     * deleted from outside (that counts as a miss).
     */
    public synchronized Snapshot get(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        redundantOpCount++;
        journal.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired()) {
            executorService.submit(cleanupTask);
        }
        return new Snapshot(ins);
    }

    /**
     * Returns null while another editor holds the entry.
     */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(this, entry);
        entry.currentEditor = editor;
        journal.write(DIRTY + ' ' + key + '\n');
        journal.flush();
        return editor;
    }

    static void completeEdit(DiskCache c, Editor editor, boolean success) throws IOException {
        synchronized (c) {
            Entry entry = editor.entry;
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            for (int i = 0; i < c.valueCount; i++) {
                File dirty = entry.getDirtyFile(i);
                if (success && dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    dirty.renameTo(clean);
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    c.size = c.size - oldLength + newLength;
                } else {
                    dirty.delete();
                }
            }
            c.redundantOpCount++;
            entry.currentEditor = null;
            if (entry.readable | success) {
                entry.readable = true;
                c.journal.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                if (success) {
                    entry.sequenceNumber = c.nextSequenceNumber++;
                }
            } else {
                c.lruEntries.remove(entry.key);
                c.journal.write(REMOVE + ' ' + entry.key + '\n');
            }
            c.journal.flush();
            if (c.size > c.maxSize || c.journalRebuildRequired()) {
                c.executorService.submit(c.cleanupTask);
            }
        }
    }

    /**
     * Returns false if the entry is absent or being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            entry.getCleanFile(i).delete();
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journal.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            executorService.submit(cleanupTask);
        }
        return true;
    }

    /**
     * Removes least recently used entries until the size fits; entries being edited are skipped.
     */
    synchronized void trimToSize() throws IOException {
        while (size > maxSize) {
            String eldest = null;
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor == null) {
                    eldest = entry.key;
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    boolean journalRebuildRequired() {
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    void resetRedundantOpCount() {
        redundantOpCount = 0;
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
