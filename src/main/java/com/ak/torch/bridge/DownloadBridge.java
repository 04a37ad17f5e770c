package com.ak.torch.bridge;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.download.DownloadApi;
import com.ak.torch.download.extend.DownloadTaskStore;

/**
 * 下载模块调用中间类
 *
 */
public class DownloadBridge implements BridgeObject {


    private DownloadBridge() {
    }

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

    public static Object dispatch(int type, Object... objects) {
        Object value = null;
        switch (type) {
            case 8001:
                DownloadTaskStore.getInstance().reset();
                break;
            case 103002:
                value = DownloadApi.invoke(objects);
                break;
            case 104001:
                String taskKey = (String) objects[0];
                String newStateDesc = (String) objects[1];
                DownloadTaskStore.getInstance().updateState(taskKey, newStateDesc);
                break;
        }
        return value;
    }
}
