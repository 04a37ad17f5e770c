/*
 * Sends a click report for an ad and hands the response to ClickCallback, which reads this
 * object's package-private adData, actionType and listener fields. Set the listener before
 * clickUp, because the callback reads it when the response arrives.
 */
package com.ak.torch.click;

import com.ak.base.log.Logger;
import com.ak.http.GetHttpTask;
import com.ak.http.HttpCallback;
import com.ak.http.HttpDispatcher;
import com.ak.http.HttpRequest;
import com.ak.http.HttpTask;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.SdkConfig;

import java.util.List;

@SuppressWarnings("ALL")
public final class ClickTracker {

	/**
	 * Built during field initialization with this, so every response is interpreted against this
	 * tracker's ad and listener.
	 */
	private HttpCallback responseCallback = new ClickCallback(this);
	AdInfo adData;
	private List clickUrls;
	int actionType;
	ClickListener listener;

	public ClickTracker setListener(ClickListener listener) {
		this.listener = listener;
		return this;
	}

	public ClickTracker(AdInfo adData, List clickUrls) {
		this.adData = adData;
		this.clickUrls = clickUrls;
		// Read once here; changing the ad's action type later does not change which task clickUp
		// builds.
		actionType = this.adData.getAdInfo().getActionType();
	}

	public final void clickUp() {
		HttpRequest req = null;
		if (clickUrls != null && clickUrls.size() > 0) {
			// 直接发送第一个
			String url = (String) clickUrls.get(0);
			req = new HttpRequest(url, "");
			req.setNoCache();
			req.setKeepAlive();
			// Connect and read timeouts both come from SdkConfig.pollInterval.
			req.setConnectTimeout(SdkConfig.pollInterval);
			req.setReadTimeout(SdkConfig.pollInterval);
		}

		if (req != null) {
			HttpTask httpTask = null;
			// Type 0 uses GetHttpTask and type 1 uses HttpTask; any other type builds no task, so
			// nothing is sent and nothing is logged.
			switch (actionType) {
			case 0:
				httpTask = new GetHttpTask(req);
				break;
			case 1:
				httpTask = new HttpTask(req);
				break;
			}
			if (httpTask != null) {
				httpTask.setCallback(responseCallback);
				HttpDispatcher.getInstance().submit(httpTask);
			}
		} else {
			Logger.warn("clickUp Property null");
		}
	}

	/**
	 * Rewrites the list in place, so it must be mutable and hold Strings; for example
	 * "u?a=__ACTION_ID__&c=__CLICK_ID__" with "5" and "abc" becomes "u?a=5&c=abc".
	 */
	static void replaceClickIds(List urls, String actionType, String value) {
		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);
			url = url.replace("__ACTION_ID__", actionType);
			url = url.replace("__CLICK_ID__", value);
			urls.set(i, url);
		}
	}
}
