/*
 * Configures and creates the image loader's thread pool, giving it threads from a
 * NamedThreadFactory.
 */
package com.ak.torch.game.engine.diskcache;

import com.ak.threadpool.kernel.PoolExecutorInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

final class ExecutorInitializer {

    private ImageLoader loader;
    private final ThreadFactory threadFactory;

    ExecutorInitializer(ImageLoader loader){
        this.loader = loader;
        threadFactory = new NamedThreadFactory();
    }

    public final void initExecutor() {
        try {
            PoolExecutorInfo poolExecutorInfo = new PoolExecutorInfo();
            poolExecutorInfo.setName("executor_image");
            // Pool sizes derive from baseThreadCount, e.g. a count of 4 gives a core size of 5 and
            // a maximum of 9.
            poolExecutorInfo.setCoreSize(ImageLoader.baseThreadCount + 1);
            poolExecutorInfo.setMaxSize((ImageLoader.baseThreadCount << 1) + 1);
            poolExecutorInfo.setKeepAliveTime(10000L);
            poolExecutorInfo.setFactory(threadFactory);
            // Queued tasks wait in a LinkedBlockingQueue created without a capacity bound.
            poolExecutorInfo.setWorkQueue(new LinkedBlockingQueue());
            loader.executor.createExecutor(poolExecutorInfo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
