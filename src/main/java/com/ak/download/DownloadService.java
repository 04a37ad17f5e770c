/*
 * Runs APK downloads as tasks persisted in DownloadDatabase and indexed in memory by id and tag.
 * Public calls are synchronized on the service. Each sets the entry's status, saves the row, posts
 * an event and, when downloading, submits a Transfer to a fixed pool. A Transfer streams the URL
 * into the file and ends in complete or fail. Both are skipped once its stopped flag is set by
 * pause, cancel or a newer submit. Status values: 1 downloading, 2 paused, 3 completed, 4 failed,
 * 5 canceled.
 */
package com.ak.download;

import android.text.TextUtils;

import com.ak.common.AppContext;
import com.ak.common.hash.FileHashUtil;
import com.ak.download.model.DownloadEntry;
import com.ak.event.core.Event;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * APK task engine. Tasks are rows of DownloadDatabase, keyed by tag; a transfer resumes from the
 * bytes on disk with an HTTP Range request. Events go to the main looper, in order, as Event
 * objects whose data is a DownloadEvent carrying the live entry.
 */
public final class DownloadService extends EventSource {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built service.
     */
    private static volatile DownloadService instance;

    private final Map<Integer, DownloadEntry> byId = new ConcurrentHashMap<>();
    /**
     * One entry per tag. Rows load in id order, so when rows share a tag, only the one with the
     * highest id stays here.
     */
    private final Map<String, DownloadEntry> byTag = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so that main-thread delivery can iterate while register adds from another
     * thread.
     */
    private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();
    /**
     * The current transfer of each entry; guarded by this.
     */
    private final Map<DownloadEntry, Transfer> transfers = new HashMap<>();
    /**
     * Created on the first submit, under the service lock.
     */
    private ExecutorService pool;

    public static DownloadService getInstance() {
        if (instance == null) {
            synchronized (DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService();
                }
            }
        }
        return instance;
    }

    /**
     * Loads every row; a row left downloading by a dead process is saved as paused.
     */
    private DownloadService() {
        // DownloadDatabase.init must have run first; otherwise getInstance returns null and this
        // throws.
        List<DownloadEntry> rows = DownloadDatabase.getInstance().loadAll();
        for (DownloadEntry entry : rows) {
            if (entry.status == 1) {
                entry.status = 2;
                save(entry);
            }
            byId.put(entry.id, entry);
            byTag.put(entry.tag, entry);
        }
    }

    /**
     * Events of entries in this channel are posted to the listener on the main looper.
     */
    public void register(EventListener listener, String channel) {
        // Nothing removes a registration, and a listener added twice gets every event twice.
        registrations.add(new Registration(listener, channel));
    }

    /**
     * Starts the task with this tag. An existing task is reused (when paused or failed it keeps
     * its bytes and is announced as resumed) and one that is downloading is returned untouched.
     * An empty fileName becomes md5(tag) + ".apk". The id of a new task is its row id (-1 if the
     * insert failed).
     */
    public synchronized DownloadEntry addTask(String url, String key, String dir, String fileName, String pkgName,
                                              String title, String channel, String tag, String iconUrl) {
        DownloadEntry entry = byTag.get(tag);
        // Event 0 (added), unless a paused or failed task is continued below.
        int event = 0;
        if (entry != null) {
            if (entry.status == 1) {
                return entry;
            }
            // An existing task keeps its dir, fileName and channel, so the file stays where it
            // was.
            entry.url = url;
            entry.key = key;
            entry.pkgName = pkgName;
            entry.title = title;
            entry.iconUrl = iconUrl;
            // Completed (3), canceled (5) or any other status restarts from zero after deleting
            // the old file. For example, re-adding a finished tag downloads it again and announces
            // it as added.
            if (entry.status != 2 && entry.status != 4) {
                new File(entry.dir + entry.fileName).delete();
                entry.currentBytes = 0;
                entry.totalBytes = 0;
            } else {
                event = 4;
            }
        } else {
            entry = new DownloadEntry();
            entry.url = url;
            entry.key = key;
            // Adds the slash that every path built as dir + fileName relies on.
            entry.dir = dir.endsWith("/") ? dir : dir + "/";
            entry.fileName = TextUtils.isEmpty(fileName) ? FileHashUtil.md5(tag) + ".apk" : fileName;
            entry.pkgName = pkgName;
            entry.title = title;
            entry.channel = channel;
            entry.tag = tag;
            entry.iconUrl = iconUrl;
            // The row is inserted before the indexes are filled, so the entry is keyed by its real
            // id. If the insert fails, later saves update no row.
            entry.id = DownloadDatabase.getInstance().insert(entry);
            byId.put(entry.id, entry);
            byTag.put(tag, entry);
        }
        // The event is queued before submit, so listeners see added or resumed before the
        // transfer's started or progress events.
        entry.status = 1;
        save(entry);
        post(new DownloadEvent(event, entry));
        submit(entry);
        return entry;
    }

    public DownloadEntry findById(int id) {
        return byId.get(id);
    }

    public DownloadEntry findByTag(String tag) {
        return byTag.get(tag);
    }

    /**
     * Stops a running or queued transfer at the next buffer.
     */
    public synchronized void pauseDownload(DownloadEntry entry) {
        if (entry.status != 1) {
            return;
        }
        // Only sets the flag. The worker keeps the entry lock until its loop notices, and its
        // complete or fail is then skipped.
        stop(entry);
        entry.status = 2;
        save(entry);
        post(new DownloadEvent(3, entry));
    }

    /**
     * Continues from the bytes on disk, so it also retries a failed or deleted file.
     */
    public synchronized void resumeDownload(DownloadEntry entry) {
        // Any other status, including completed or canceled, restarts the transfer. For a
        // completed entry whose file is intact, the transfer finds have >= totalBytes and
        // completes without a request.
        if (entry.status == 1) {
            return;
        }
        entry.status = 1;
        save(entry);
        post(new DownloadEvent(4, entry));
        submit(entry);
    }

    /**
     * Stops the transfer and deletes the file; the row stays.
     */
    public synchronized void cancel(DownloadEntry entry) {
        // Works on any status, so a completed file is deleted too; totalBytes is left unchanged.
        stop(entry);
        new File(entry.dir + entry.fileName).delete();
        entry.currentBytes = 0;
        entry.status = 5;
        save(entry);
        post(new DownloadEvent(8, entry));
    }

    /**
     * Sets a status reported from outside (the host) and saves it; no event is sent.
     */
    public synchronized void updateStatus(DownloadEntry entry, int status) {
        // Stops no transfer, so setting a non-downloading status here leaves a running one going.
        entry.status = status;
        save(entry);
    }

    private void save(DownloadEntry entry) {
        DownloadDatabase.getInstance().update(entry);
    }

    private void submit(DownloadEntry entry) {
        // At most one Transfer per entry is kept in the map. An older one may still run until it
        // sees its flag, and meanwhile the new one's run waits on the entry lock.
        stop(entry);
        Transfer transfer = new Transfer(entry);
        transfers.put(entry, transfer);
        if (pool == null) {
            // taskLimit is read only here, so later changes do not resize the pool. Daemon threads
            // do not keep the process alive.
            pool = Executors.newFixedThreadPool(DownloadConfig.taskLimit, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ak-apk-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        pool.execute(transfer);
    }

    private void stop(DownloadEntry entry) {
        Transfer transfer = transfers.remove(entry);
        if (transfer != null) {
            transfer.stopped = true;
        }
    }

    /**
     * Runs with the entry locked, so a resumed transfer waits until the stopped one has let go of
     * the file.
     */
    private void transfer(Transfer transfer) {
        DownloadEntry entry = transfer.entry;
        File file = new File(entry.dir + entry.fileName);
        // The resume point is the file's length on disk, not the saved currentBytes.
        long have = file.exists() ? file.length() : 0;
        // For example, totalBytes 5000 and a 5000-byte file skip the request. With totalBytes 0 or
        // -1, an existing file is always requested again.
        if (have > 0 && entry.totalBytes > 0 && have >= entry.totalBytes) {
            complete(transfer);
            return;
        }
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(entry.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                // For example, 1000 bytes on disk sends "bytes=1000-".
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            boolean append;
            // 206 means the server honoured the range, so bytes are appended. 200 means it sent
            // the whole file, so the file is rewritten from 0.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                have = 0;
            } else {
                // Any other code, such as 416 for a range past the end, fails the task and leaves
                // the file untouched.
                fail(transfer, 13060001, "http " + code);
                return;
            }
            long length = conn.getContentLengthLong();
            entry.currentBytes = have;
            // The content length counts only this response's bytes: have 1000 plus length 4000
            // gives 5000. An unknown length gives -1, which keeps progress at 0.
            entry.totalBytes = length < 0 ? -1 : have + length;
            // Started (2) is sent only for a transfer from byte 0, not for a ranged continuation.
            if (!append && !transfer.stopped) {
                post(new DownloadEvent(2, entry));
            }
            int lastProgress = progressOf(entry);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // A stopped transfer returns without complete or fail and sends no final
                    // event; the file keeps what was already written.
                    if (transfer.stopped) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    // Written by the worker without the service lock. Listeners read the same live
                    // entry, so its fields can be ahead of an event's progress.
                    entry.currentBytes += n;
                    int progress = progressOf(entry);
                    // A progress event goes out only when the whole percent changes, so at most
                    // once per percent.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new DownloadEvent(5, entry));
                    }
                }
            }
            complete(transfer);
        } catch (IOException e) {
            // Covers timeouts, connection errors and a malformed URL.
            fail(transfer, 13060002, String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized void complete(Transfer transfer) {
        // Checked under the service lock, so a pause or cancel that took the lock first wins over
        // a transfer that is finishing.
        if (transfer.stopped) {
            return;
        }
        DownloadEntry entry = transfer.entry;
        transfers.remove(entry);
        // Both counters become the real file size, which replaces a total of -1 from an unknown
        // length.
        entry.totalBytes = entry.currentBytes = new File(entry.dir + entry.fileName).length();
        entry.status = 3;
        save(entry);
        post(new DownloadEvent(6, entry));
    }

    private synchronized void fail(Transfer transfer, int errorCode, String errorMsg) {
        if (transfer.stopped) {
            return;
        }
        DownloadEntry entry = transfer.entry;
        transfers.remove(entry);
        // currentBytes and the partial file are kept, so a later resume continues from them.
        entry.status = 4;
        save(entry);
        DownloadEvent event = new DownloadEvent(7, entry);
        event.errorCode = errorCode;
        event.errorMsg = errorMsg;
        post(event);
    }

    private static int progressOf(DownloadEntry entry) {
        // The product stays in long arithmetic until the cast: 2500 of 5000 bytes gives 50, and an
        // unknown or zero total gives 0.
        return entry.totalBytes > 0 ? (int) (entry.currentBytes * 100 / entry.totalBytes) : 0;
    }

    private void post(final DownloadEvent event) {
        // Computed on the posting thread, so the event keeps this moment's percent while the
        // entry's fields may move on before delivery.
        event.progress = progressOf(event.entry);
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : registrations) {
                    // TextUtils.equals also lets a null channel match a listener registered with
                    // null.
                    if (TextUtils.equals(registration.channel, event.entry.channel)) {
                        registration.listener.onEvent(DownloadService.this, new Event(event));
                    }
                }
            }
        });
    }

    private static final class Registration {
        final EventListener listener;
        final String channel;

        Registration(EventListener listener, String channel) {
            this.listener = listener;
            this.channel = channel;
        }
    }

    private final class Transfer implements Runnable {
        final DownloadEntry entry;
        /**
         * Volatile because stop sets it under the service lock while the worker reads it without
         * that lock.
         */
        volatile boolean stopped;

        Transfer(DownloadEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // Taking the service lock in complete or fail while holding this entry lock cannot
            // deadlock, since no service method locks an entry.
            synchronized (entry) {
                // A transfer stopped while queued, or while waiting for the lock, ends without any
                // network call.
                if (!stopped) {
                    transfer(this);
                }
            }
        }
    }
}
