/*
 * Tracks the download of one rewarded video ad. Construction schedules a background cache clean
 * task, and saveResource schedules a background download task for a response. RwdVdLoader reads
 * isReady and obtain. Apart from markReady, this class only reads the two volatile fields, so
 * their values come from the background tasks it hands itself to.
 */
package com.ak.torch.game.engine.ware.loader;

import com.ak.base.log.Logger;
import com.ak.torch.base.config.AdResponse;
import com.ak.threadpool.DefaultExecutorManager;

public class RwdAdPreLoader {

    volatile AdResponse resource;
    volatile boolean ready = false;
    AdCachePathProvider cache;
    AdLoadCallback callback;

    public RwdAdPreLoader(AdLoadCallback callback) {
        this.callback = callback;
        cache = new AdCachePathProvider();
        // 后台执行激励视频缓存清理任务
        DefaultExecutorManager.getInstance().forBackground(new RwdCacheCleanTask(this, "rwd_vd_clean"));
    }

    /**
     * Returns at once; the download runs in the background with the playWithoutCache flag passed
     * along.
     */
    public void saveResource(AdResponse resource, boolean playWithoutCache) {
        Logger.log("激励视频素材正在保存到本地");
        DefaultExecutorManager.getInstance().forBackground(
                new RwdVideoDownloadTask(this, "rwd_ad_cache",
                        resource, playWithoutCache));
    }


    // 素材校验通过后标记为可播放
    final void markReady() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public AdResponse obtain() {
        return resource;
    }
}
