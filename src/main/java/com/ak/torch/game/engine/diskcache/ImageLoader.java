/*
 * Process-wide singleton that accepts image load requests and runs each one as an ImageLoadTask on
 * its own executor; that task later posts an ImageShowTask to the main thread. It also holds the
 * state those tasks share: the lazily opened DiskCache, and the single and added listeners that
 * ImageShowTask notifies after each successful display.
 */
package com.ak.torch.game.engine.diskcache;

import android.text.TextUtils;
import android.widget.ImageView;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.game.engine.image.RenderListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告图片加载器：图片先写入磁盘缓存，再在主线程设置到视图并回调渲染监听
 */
public final class ImageLoader {

    static final int baseThreadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImageLoader instance;

    // Its own pool, so the image threads do not replace the shared background pool.
    final DefaultExecutorManager executor = new DefaultExecutorManager();

    // Single slot: each setListener replaces it.
    RenderListener listener;
    final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();

    private DiskCache diskCache;

    private ImageLoader() {
        // The executor is set up in the constructor, so it runs once, under the lock in
        // getInstance.
        new ExecutorInitializer(this).initExecutor();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void load(String url, ImageView view) {
        load(url, view, 0, 0);
    }

    /**
     * w and h (both > 0) give the smallest size the decoded bitmap may be sampled down to.
     */
    public void load(String url, ImageView view, int w, int h) {
        // A null or empty url or a null view is dropped with no task and no callback.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        executor.forBackground(new ImageLoadTask(this, url, view, w, h));
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void addRenderListener(RenderListener listener) {
        renderListeners.add(listener);
    }

    /**
     * The cache lives in the ad resource directory, which CacheCleanTask ages out.
     */
    final synchronized DiskCache getDiskCache() throws IOException {
        // Opened on first use by a load task's thread, and synchronized so concurrent tasks share
        // one instance, with a size limit of 10 * 1024 * 1024 bytes (10 MiB). If open throws, the
        // field stays null and the next call tries again.
        if (diskCache == null) {
            diskCache = DiskCache.open(new File(DirUtils.getAdResDir()), 1, 1, 10L * 1024 * 1024);
        }
        return diskCache;
    }
}
