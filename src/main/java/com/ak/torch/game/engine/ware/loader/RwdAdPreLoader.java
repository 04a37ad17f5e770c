package com.ak.torch.game.engine.ware.loader;

import com.ak.support.log.Logger;
import com.ak.torch.base.response.AdResponse;
import com.ak.torch.common.pool.TorchExecutorManager;

public class RwdAdPreLoader {

    volatile AdResponse resource;
    volatile boolean ready = false;
    AdCachePathProvider cache;
    AdLoadCallback callback;

    public RwdAdPreLoader(AdLoadCallback callback) {
        this.callback = callback;
        cache = new AdCachePathProvider();
        // 后台执行激励视频缓存清理任务
        TorchExecutorManager.getInstance().forBackground(new RwdAdPreloadTask(this, "rwd_vd_clean"));
    }

    public void saveResource(AdResponse resource, boolean playWithoutCache) {
        Logger.info("激励视频素材正在保存到本地");
        TorchExecutorManager.getInstance().forBackground(
                new RwdVideoDownloadTask(this, "rwd_ad_cache",
                        resource, playWithoutCache));
    }


    public boolean isReady() {
        return ready;
    }

    public AdResponse obtain() {
        return resource;
    }
}
