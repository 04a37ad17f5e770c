/*
 * Lazily created singleton that turns download call codes into ApkDownloadManager operations. Code
 * 103002 is forwarded instead to com.ak.torch.download.DownloadBridge, a different class with the
 * same simple name. invoke and the static dispatch behave the same, so callers do not need the
 * instance.
 */
package com.ak.torch.bridge;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.download.extend.ApkDownloadManager;

/**
 * 下载模块调用中间类
 *
 */
public class DownloadBridge implements BridgeObject {


    private DownloadBridge() {
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DownloadBridge instance;

    public static DownloadBridge getInstance() {
        if (instance == null) {
            synchronized (DownloadBridge.class) {
                if (instance == null) {
                    instance = new DownloadBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(int type, Object... objects) {
        return dispatch(type, objects);
    }

    public static Object dispatch(int type, Object... objects) {
        Object value = null;
        switch (type) {
            case 8001:
                ApkDownloadManager.getInstance().reset();
                break;
            case 103002:
                value = com.ak.torch.download.DownloadBridge.dispatch(objects);
                break;
            case 104001:
                // Expects objects[0] to be the task key and objects[1] the new state, both
                // Strings; fewer arguments or other types throw here. Only 103002 returns a
                // non-null value.
                String taskKey = (String) objects[0];
                String newStateDesc = (String) objects[1];
                ApkDownloadManager.getInstance().updateState(taskKey, newStateDesc);
                break;
        }
        return value;
    }
}
