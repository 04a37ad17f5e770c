/*
 * Carries an action type and JSON payload to an ActionCallBack so the call can be queued and made
 * later.
 */
package com.ak.torch.core.action;

import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

final class ActionCallRunnable implements Runnable {
    ActionCallRunnable(ActionCallBack callback, int actionType, JSONObject data) {
        this.callback = callback;
        this.actionType = actionType;
        this.data = data;
    }

    private ActionCallBack callback;
    private int actionType;
    private JSONObject data;

    @Override
    public final void run() {
        // A null callback makes running this a no-op instead of throwing.
        if (null != callback) callback.onAction(this.actionType, this.data);
    }
}
