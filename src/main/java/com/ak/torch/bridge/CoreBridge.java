/*
 * Routes numeric call codes to the bridge singletons. Each branch first gets the target bridge's
 * instance so that it exists. Codes that have a dispatch then forward their arguments and return
 * its result. Codes 102006, 103001 and 103004 only create the instance and return null, and
 * unknown codes also return null.
 */
package com.ak.torch.bridge;

import com.ak.base.log.Logger;
import com.ak.torch.common.bridge.BridgeObject;

/**
 * 模块方法调用中间类
 *
 */
public class CoreBridge implements BridgeObject {

    @Override
    public Object invoke(int type, Object... objects) {
        Logger.debug("调用方法：" + type);
        Object value = null;
        // Codes 103002, 104001 and 8001 all go to DownloadBridge.dispatch, which picks the
        // operation by the same code, so the code is passed through unchanged.
        switch (type) {
            case 102001:
                AdBridge.getInstance();
                value = AdBridge.dispatch(type, objects);
                break;
            case 102003:
            case 102005:
            case 102007:
                AdBridge.getInstance();
                value = AdBridge.dispatch(type, objects);
                break;
            case 102006:
                SetupBridge.getInstance();
                break;
            case 103001:
                SetupBridge.getInstance();
                break;
            case 103002:
                DownloadBridge.getInstance();
                value = DownloadBridge.dispatch(type, objects);
                break;
            case 103003:
                AppBridge.getInstance();
                value = AppBridge.dispatch(type, objects);
                break;
            case 103004:
                ReportBridge.getInstance();
                break;
            case 104001:
                DownloadBridge.getInstance();
                value = DownloadBridge.dispatch(type, objects);
                break;
            case 8001:
                DownloadBridge.getInstance();
                value = DownloadBridge.dispatch(type, objects);
                break;
            default:
                break;
        }
        return value;
    }
}
