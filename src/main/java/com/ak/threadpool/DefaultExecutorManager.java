/*
 * Wraps each background job in CatchingJob before handing it to this instance's executor, which is
 * built lazily as a cached daemon pool unless createExecutor has installed one. The catch callback
 * and the thread-name counter are static, so all instances share them. Main-thread work goes
 * through AppContext.post.
 */
package com.ak.threadpool;

import com.ak.common.AppContext;
import com.ak.threadpool.kernel.CatchCallBack;
import com.ak.threadpool.kernel.PoolExecutorInfo;
import com.ak.threadpool.kernel.PriorityRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs jobs on a background pool or on the main thread. The shared instance serves the whole
 * process; a component may own another instance with a pool of its own.
 */
public final class DefaultExecutorManager {
    private static volatile DefaultExecutorManager instance;
    /**
     * Static, so setting it through any instance applies to the jobs of every instance.
     */
    private static volatile CatchCallBack catchCallBack;
    /**
     * Static, so default thread names stay unique across instances: ak-bg-1, ak-bg-2, and so on.
     */
    private static final AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * volatile for the double-checked lazy creation in getExecutor and for replacement by
     * createExecutor.
     */
    private volatile ExecutorService executor;

    public static DefaultExecutorManager getInstance() {
        if (instance == null) {
            synchronized (DefaultExecutorManager.class) {
                if (instance == null) {
                    instance = new DefaultExecutorManager();
                }
            }
        }
        return instance;
    }

    public DefaultExecutorManager() {
    }

    /**
     * A Throwable from the job goes to the catch callback (or is printed) and never escapes; a
     * PriorityRunnable's name is the worker thread's name while it runs.
     */
    public void forBackground(Runnable runnable) {
        getExecutor().execute(new CatchingJob(runnable));
    }

    public void forMain(Runnable runnable) {
        AppContext.post(runnable);
    }

    /**
     * The built pool becomes this manager's background executor.
     */
    public void createExecutor(PoolExecutorInfo info) {
        // ThreadPoolExecutor throws IllegalArgumentException for a negative core size or
        // keep-alive, or a maxSize below 1 or below coreSize. It throws NullPointerException for a
        // null queue or factory. In either case the field stays unchanged.
        executor = new ThreadPoolExecutor(info.coreSize, info.maxSize, info.keepAliveTime,
                TimeUnit.MILLISECONDS, info.workQueue, info.factory);
    }

    public void setCatchCallBack(CatchCallBack callBack) {
        catchCallBack = callBack;
    }

    public CatchCallBack getCatchCallBack() {
        return catchCallBack;
    }

    /**
     * Default pool: cached daemon threads with no queue, so blocking I/O never starves other work.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    // Daemon threads do not keep the JVM alive, and a cached pool ends threads
                    // that stay idle for 60 seconds.
                    executor = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            Thread thread = new Thread(runnable, "ak-bg-" + threadCount.getAndIncrement());
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return executor;
    }

    private static final class CatchingJob implements Runnable {
        private final Runnable runnable;

        CatchingJob(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            if (runnable instanceof PriorityRunnable) {
                thread.setName(((PriorityRunnable) runnable).name);
            }
            try {
                runnable.run();
            } catch (Throwable throwable) {
                // Read once into a local so a concurrent setCatchCallBack cannot change it between
                // the check and the call.
                CatchCallBack callBack = catchCallBack;
                if (callBack != null) {
                    callBack.onExceptionCatched(throwable);
                } else {
                    throwable.printStackTrace();
                }
            } finally {
                // Restored in finally so a pooled thread does not carry the job's name into its
                // next job.
                thread.setName(oldName);
            }
        }
    }
}
