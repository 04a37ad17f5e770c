/*
 * A single callback that receives the numeric action type and its JSON payload.
 */
package com.ak.torch.common.base;

import org.json.JSONObject;

/**
 * Host contract: receives an ad action the host asked to handle itself.
 */
public interface ActionCallBack {
    void onAction(int actionType, JSONObject data);
}
