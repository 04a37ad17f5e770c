/*
 * Base for ad requests that builds an HttpRequest from a subclass's URL and body, and supplies
 * ready-made failure results for parsing. Subclasses implement prepare, which the constructor
 * calls after storing the slot and key. They also implement getRawData, which is read again on
 * each getRequest call.
 */
package com.ak.torch.core.request;

import com.ak.common.ActionResult;
import com.ak.common.ResultCode;
import com.ak.http.HttpRequest;
import com.ak.torch.base.data.DataSource;
import com.ak.torch.base.util.SdkConfig;
import com.ak.ad.model.AdSlot;

import java.util.List;

public abstract class BaseAdRequest implements DataSource {
    public BaseAdRequest(AdSlot adInfo, String requestKey) {
        this.adInfo = adInfo;
        this.requestKey = requestKey;
        // prepare runs inside this constructor, before subclass field initializers and the
        // subclass constructor body. It therefore sees those fields at their defaults, and any
        // value it assigns to a field that has an initializer is overwritten afterwards.
        prepare();
    }

    public abstract void prepare();

    protected AdSlot adInfo;
    protected String requestKey;

    public abstract byte[] getRawData();

    @Override
    public HttpRequest getRequest() {
        HttpRequest request = new HttpRequest(getUrl(), getRawData());
        // Splash slots (ad type 7) use connectTimeout and readTimeout. All other slots use
        // writeTimeout as the connect timeout and uploadTimeout as the read timeout.
        boolean isSplash = adInfo.getAdType() == 7;
        if (isSplash) {
            request.setConnectTimeout(SdkConfig.connectTimeout);
            request.setReadTimeout(SdkConfig.readTimeout);
        } else {
            request.setConnectTimeout(SdkConfig.writeTimeout);
            request.setReadTimeout(SdkConfig.uploadTimeout);
        }
        return request;
    }

    /**
     * Sets only code, message and data. The caller must set status before calling.
     */
    protected static ActionResult fillResult(ActionResult result, int resultCode, String message, List data) {
        result.code = resultCode;
        result.message = message;
        result.data = data;
        return result;
    }

    /**
     * Every error helper sets ResultCode.FAILURE and null data. Only the numeric code and the
     * message differ.
     */
    protected static ActionResult errorResult(String msg) {
        ActionResult result = new ActionResult();
        result.status = ResultCode.FAILURE;
        return fillResult(result, 11000001, msg, null);
    }

    protected static ActionResult jsonParseError() {
        ActionResult result = new ActionResult();
        result.status = ResultCode.FAILURE;
        return fillResult(result, 11032000, "JSON解析错误", null);
    }

    protected static ActionResult emptyDataError() {
        ActionResult result = new ActionResult();
        result.status = ResultCode.FAILURE;
        return fillResult(result, 11030003, "广告数据为空", null);
    }

    protected static ActionResult decryptError(Throwable t) {
        ActionResult result = new ActionResult();
        result.status = ResultCode.FAILURE;
        // A throwable with no message yields "decrypt failed: null", because string concatenation
        // turns null into that text.
        return fillResult(result, 10030001, "decrypt failed: " + t.getMessage(), null);
    }
}
