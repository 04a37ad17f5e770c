/*
 * Wraps one loader call for TaskManager: execute() calls load with the request id fixed at
 * construction, so each slot's loader runs asynchronously.
 */
package com.ak.torch.core.loader.nati;

import com.ak.task.Task;
import com.ak.torch.core.loader.AdLoader;

/**
 * 加载任务
 *
 */
final class LoadTask extends Task {

    private AdLoader loader;
    private int loadId;

    LoadTask(AdLoader loader, int loadId) {
        this.loader = loader;
        this.loadId = loadId;
    }

    @Override
    protected final void execute() {
        loader.load(loadId);
    }

}
