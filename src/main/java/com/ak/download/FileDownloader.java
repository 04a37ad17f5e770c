/*
 * Downloads single files into a directory, merging concurrent requests for the same file. download
 * resolves the target file and reports success at once if it exists. Otherwise it records the
 * caller's callback under a task key in the shared running map, and only the first caller for a
 * key schedules fetch on the pool. fetch streams the HTTP body into a sibling .tmp file and
 * renames it over the target. It then removes the key's callback list under the same lock and
 * reports one outcome to every callback gathered while it ran.
 */
package com.ak.download;

import android.text.TextUtils;

import com.ak.common.hash.FileHashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads small files (creatives, videos, the core jar) on three worker threads. A file is
 * written as name + ".tmp" and renamed when complete, so only finished files carry their name.
 * Callbacks run on the worker thread.
 */
public final class FileDownloader {

    /**
     * Set once by getInstance under the class lock; it is volatile so the unlocked first check
     * sees a fully built object.
     */
    private static volatile FileDownloader instance;

    /**
     * Callbacks of the running downloads, by download key.
     */
    private final Map<String, List<DownloadCallback>> running = new HashMap<>();
    /**
     * With three threads at most three fetches run at once; later tasks wait in the executor's
     * queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ak-file-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    private FileDownloader() {
    }

    /**
     * An empty fileName becomes the MD5 of the url. An existing file succeeds at once. A second
     * call with the same key (the url when key is empty) while the first runs joins it. cb may be
     * null.
     */
    public void download(final String url, String dir, String fileName, String key, DownloadCallback cb) {
        // For example, a call with fileName "" and dir "/x" writes to "/x/" plus the MD5 of the
        // url.
        String name = TextUtils.isEmpty(fileName) ? FileHashUtil.md5(url) : fileName;
        final File file = new File(dir, name);
        // Existence is the only check, so any file of that name counts as done; in that case the
        // callback runs on the caller's thread, not a worker.
        if (file.exists()) {
            if (cb != null) {
                cb.onDownloadSuccess(url, file);
            }
            return;
        }
        final String taskKey = TextUtils.isEmpty(key) ? url : key;
        // The lookup and the put happen under one lock, so two concurrent calls with the same key
        // cannot both schedule a fetch.
        synchronized (running) {
            List<DownloadCallback> callbacks = running.get(taskKey);
            // A joining caller's callback is added to the list fetch will read, so it gets the
            // same result; this later call's dir and fileName are not used.
            if (callbacks != null) {
                if (cb != null) {
                    callbacks.add(cb);
                }
                return;
            }
            callbacks = new ArrayList<>();
            if (cb != null) {
                callbacks.add(cb);
            }
            running.put(taskKey, callbacks);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, file, taskKey);
            }
        });
    }

    /**
     * Only finished files are named after the MD5 of their url.
     */
    public boolean matchesUrl(String fileName, String url) {
        return fileName.equals(FileHashUtil.md5(url));
    }

    private void fetch(String url, File file, String taskKey) {
        String error = null;
        // Writing to a .tmp sibling and renaming afterwards keeps a partial file from passing the
        // exists check in download.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                // The mkdirs result is ignored; if the directory is missing, opening the temp file
                // throws an IOException that is reported as the error.
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only 200 counts as success; for example a 206 or a 404 is reported as "http 206" or
            // "http 404".
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = "http " + code;
            } else {
                // try-with-resources closes both streams before the rename, so the file is
                // complete when it takes its final name.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!tmp.renameTo(file)) {
                    error = "rename failed: " + file;
                }
            }
        } catch (IOException e) {
            error = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (error != null) {
            // Removes leftover partial data after any failure, including a failed rename.
            tmp.delete();
        }
        List<DownloadCallback> callbacks;
        // Because the key is removed under the lock before calling back, a download call after
        // this point starts a new fetch or finds the file, instead of joining a list that is no
        // longer read.
        synchronized (running) {
            callbacks = running.remove(taskKey);
        }
        // Callbacks run on the pool thread, outside the lock.
        for (DownloadCallback cb : callbacks) {
            if (error == null) {
                cb.onDownloadSuccess(url, file);
            } else {
                cb.onDownloadFailed(url, error);
            }
        }
    }
}
