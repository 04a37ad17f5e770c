/*
 * Sends a DataSource's HTTP request through the shared dispatcher and reports the outcome to a
 * ResultListener. send wraps the request in a task that calls back into this object. The callbacks
 * then pass a parsed success to onLoaded and every failure to onError with a numeric code.
 */
package com.ak.torch.core.request;

import com.ak.common.ActionResult;
import com.ak.common.ResultCode;
import com.ak.http.HttpCallback;
import com.ak.http.HttpDispatcher;
import com.ak.http.HttpResponse;
import com.ak.http.HttpTask;
import com.ak.torch.base.data.DataSource;
import com.ak.torch.base.data.ResultListener;

import java.util.List;

public final class AdRequestTask implements HttpCallback {
    public AdRequestTask(DataSource adRequest, ResultListener listener) {
        this.adRequest = adRequest;
        this.listener = listener;
    }

    private DataSource adRequest;
    private ResultListener listener;

    public final void send() {
        HttpResponse requestTask = new HttpTask(adRequest.getRequest());
        requestTask.setCallback(this);
        HttpDispatcher.getInstance().submit(requestTask);
    }

    @Override
    public final void onSuccess(HttpResponse response, final int stateCode, byte[] body) {
        ActionResult result = adRequest.parse(body);
        // Any status other than SUCCESS forwards the code and message that parse set. On success
        // the data is passed on as a raw List.
        if (ResultCode.SUCCESS == result.status) listener.onLoaded((List) result.data);
        else listener.onError(result.code, result.message);
    }

    @Override
    public final void onFailed(HttpResponse response, int stateCode) {
        // The error code is the HTTP state code added to a base, so a 404 gives 11021404.
        listener.onError(11021000 + stateCode, "http request stateCode:" + stateCode);
    }

    @Override
    public final void onException(final HttpResponse response, final Throwable e, final String msg) {
        // Exceptions share the fixed code 11020000. Only the message is forwarded, not the
        // throwable.
        listener.onError(11020000, msg);
    }

    @Override
     public final void onComplete(HttpResponse response) {}
}
