/*
 * Runs on a background thread and turns a url into a displayed bitmap: it reads the bytes, decodes
 * them at a reduced sample size when a target size is given, and posts an ImageShowTask to the
 * main thread. Urls with the file prefix or a leading slash are read from the file system. Any
 * other url goes through the loader's DiskCache, keyed by the md5 of the url, and is downloaded
 * into a cache editor on a miss. Every failure ends in Logger.error, leaving the view unchanged
 * and calling no listener.
 */
package com.ak.torch.game.engine.diskcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ak.base.log.Logger;
import com.ak.common.hash.FileHashUtil;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.player.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the image bytes (local file, or disk cache filled from the network), decodes them and
 * hands the bitmap to the main thread.
 */
final class ImageLoadTask implements Runnable {

    private final ImageLoader loader;
    private final String url;
    private final ImageView view;
    /**
     * Target size in pixels; zero or negative in either dimension means no downsampling.
     */
    private final int width;
    private final int height;

    ImageLoadTask(ImageLoader loader, String url, ImageView view, int width, int height) {
        this.loader = loader;
        this.url = url;
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        try {
            byte[] data = readBytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills options.outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            // The second pass decodes the pixels, reusing the same options so the chosen
            // inSampleSize applies.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // decodeByteArray returns null for bytes it cannot decode; turning that into an
            // exception sends it to the common catch below.
            if (bitmap == null) {
                throw new IOException("cannot decode image: " + url);
            }
            // The original url instance is passed on, because listeners compare it with ==.
            DefaultExecutorManager.getInstance().forMain(new ImageShowTask(loader, url, view, bitmap));
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as an OutOfMemoryError from decoding, so
            // a failed load never escapes the executor thread.
            Logger.error(e);
        }
    }

    /**
     * Largest power of 2 that keeps the decoded image at least width x height.
     */
    private int sampleSize(int outWidth, int outHeight) {
        int sample = 1;
        // load(url, view) passes 0 and 0, which keeps the sample at 1 and decodes at full size.
        if (width > 0 && height > 0) {
            // Example: a 1000x800 image with a 200x200 target doubles to 2 (500x400), then to 4
            // (250x200), then stops because 1000/8 = 125 is below 200, giving 4.
            while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    private byte[] readBytes() throws IOException {
        // The file prefix is stripped and the rest opened as a path, while a leading slash is
        // taken as an absolute path; neither case touches the disk cache.
        if (url.startsWith(FileConstants.filePrefix)) {
            return readAll(new FileInputStream(url.substring(FileConstants.filePrefix.length())));
        }
        if (url.startsWith("/")) {
            return readAll(new FileInputStream(url));
        }
        DiskCache cache = loader.getDiskCache();
        String key = FileHashUtil.md5(url);
        Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            Editor editor = cache.edit(key);
            if (editor == null) {
                // Another task is caching the same url right now; read it straight from the network.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                download(out);
                return out.toByteArray();
            }
            // Bytes stream from the connection straight into the cache entry, and the entry stream
            // is closed before either commit or abort.
            try {
                OutputStream out = editor.newOutputStream();
                try {
                    download(out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // On a download or write failure the edit is aborted instead of committed, and the
                // exception goes on to run's catch.
                editor.abort();
                throw e;
            }
            editor.commit();
            // After commit the entry is read back through a new snapshot, so a cache hit and a
            // fresh download share one read path; a null here is treated as a failure.
            snapshot = cache.get(key);
            if (snapshot == null) {
                throw new IOException("image not cached: " + url);
            }
        }
        try {
            return readAll(snapshot.getInputStream());
        } finally {
            snapshot.close();
        }
    }

    private void download(OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read timeouts are 10 seconds each; an HTTP error status of 400 or above
            // makes getInputStream throw an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Takes ownership of the stream and closes it even when copying fails, buffering the whole
     * content in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, closing neither stream, since callers close
        // them.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
