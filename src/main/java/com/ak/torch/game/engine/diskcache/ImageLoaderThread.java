/*
 * Catches any Throwable escaping its runnable and reports it, so the error does not propagate out
 * of run.
 */
package com.ak.torch.game.engine.diskcache;

import com.ak.threadpool.DefaultExecutorManager;

final class ImageLoaderThread extends Thread {

    ImageLoaderThread(Runnable runnable, String name){
        super(runnable, name);
    }

    public final void run() {
        try {
            super.run();
        } catch (Throwable throwable) {
            // Reports to the shared executor manager's catch callback when one is set, otherwise
            // prints the stack trace; the thread then ends normally.
            if (DefaultExecutorManager.getInstance().getCatchCallBack() != null) {
                DefaultExecutorManager.getInstance().getCatchCallBack().onExceptionCatched(throwable);
            } else {
                throwable.printStackTrace();
            }
        }
    }
}
