/*
 * Wraps a host BridgeObject and turns the two load outcomes into invoke calls with fixed codes.
 */
package com.ak.torch.core.loader;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

import java.util.List;

/**
 * Hands load results to the host target: 73101 with the list of ads, 73102 with code and message.
 * Called on the thread that finished the load.
 */
public class AdLoadListener extends BridgeObjectProxy {

    public AdLoadListener(BridgeObject target) {
        super(target);
    }

    public void onAdLoaded(List ads) {
        invoke(73101, ads);
    }

    public void onAdFailed(int code, String message) {
        // code is boxed and sent first, so the target reads args[0] as the code and args[1] as the
        // message.
        invoke(73102, code, message);
    }
}
