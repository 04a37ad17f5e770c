package com.ak.torch.core.loader;

import java.util.List;

/**
 * Result of one load of a BaseAdLoader: exactly one of onAdLoadSuccess or a failure per load.
 */
public interface LoadResultListener {
    /**
     * @param ads the wrapped ads (BridgeObjects)
     */
    void onAdLoadSuccess(List ads);

    /**
     * @return true when the failure is not handled here; onAdLoadFailed then follows
     */
    boolean onPlLoadFailed(int platformId, int code, String message);

    void onAdLoadFailed(int code, String message);
}
