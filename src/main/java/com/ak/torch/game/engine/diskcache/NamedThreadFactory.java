/*
 * Creates ImageLoaderThread instances named ImageLoader_1, ImageLoader_2 and so on.
 */
package com.ak.torch.game.engine.diskcache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger(1);

    public final Thread newThread(Runnable runnable) {
        // getAndIncrement gives concurrent callers distinct numbers.
        return new ImageLoaderThread(runnable, "ImageLoader_" + this.threadCount.getAndIncrement());
    }

}
