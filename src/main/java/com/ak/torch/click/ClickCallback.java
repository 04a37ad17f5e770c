/*
 * Handles the HTTP result of a click report sent by ClickTracker, reading that tracker's
 * package-private adData, actionType and listener fields. A 200 response is read according to the
 * tracker's actionType. For type 1 the body is JSON: its click id is written into the download and
 * install tracking URLs, and then the listener gets the destination link. For type 0 the body
 * itself becomes the ad's action path, and the listener is told the click is complete. Every
 * failure path sends an ErrorReporter event with code 12010005, tagged with the ad id and ad space
 * id.
 */
package com.ak.torch.click;

import android.text.TextUtils;

import com.ak.http.HttpCallback;
import com.ak.http.HttpResponse;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.model.action.ActionInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickCallback implements HttpCallback {

	private ClickTracker owner;

	ClickCallback(ClickTracker owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed(HttpResponse response, int stateCode) {
		ErrorReporter reporter = new ErrorReporter(
				12010005, "广点通点击上报错误,stateCode="
						+ stateCode);
		reporter.setAdId(owner.adData.getAdInfo().getAdId());
		reporter.setAdSpaceId(owner.adData.getTorchInfo().getAdSpaceId());
		reporter.send();
	}

	@Override
	public void onException(HttpResponse response, Throwable throwable,
			String errMsg) {
		ErrorReporter reporter = new ErrorReporter(
				12010005, "广点通点击上报错误,errMsg="
						+ errMsg);
		reporter.setAdId(owner.adData.getAdInfo().getAdId());
		reporter.setAdSpaceId(owner.adData.getTorchInfo().getAdSpaceId());
		reporter.setThrowable(throwable);
		reporter.send();
	}

	@Override
	public void onComplete(HttpResponse response) {
	}

	@Override
	public void onSuccess(HttpResponse response, int stateCode, byte[] data) {
		// Only 200 counts as success here; any other status, for example 302, falls through to the
		// error report at the end.
		if (stateCode == HttpURLConnection.HTTP_OK) {
			if (owner.actionType == 1) {
				try {
					JSONObject json = new JSONObject(new String(data));
					// A missing ret, or any value other than "0", is dropped silently: no tracking
					// URL changes and the listener is not called.
					String ret = json.optString("ret");
					if (!TextUtils.isEmpty(ret) && ret.equals("0")) {
						// ret表示返回状态, ret为"0"时表示正常返回
						JSONObject subJson = json.getJSONObject("data");
						String clickId = subJson.optString("clickid");

						// 替换点击监测中的clickid
						ClickTracker.replaceClickIds(owner.adData.getAdInfo().getTrackingUrls().getDownloadBeginUrls(), "5",
								clickId);
						ClickTracker.replaceClickIds(owner.adData.getAdInfo().getTrackingUrls().getDownloadDoneUrls(), "7",
								clickId);
						ClickTracker.replaceClickIds(owner.adData.getAdInfo().getTrackingUrls().getInstallUrls(), "6",
								clickId);

						String dstlink = subJson.optString("dstlink");

						if (owner.listener != null)
							owner.listener.onJump(dstlink);

					}
				} catch (JSONException e) {
					ErrorReporter reporter = new ErrorReporter(
							12010005,
							"广点通点击上报错误,拼装最终url异常");
					reporter.setAdId(owner.adData.getAdInfo().getAdId());
					reporter.setAdSpaceId(owner.adData.getTorchInfo().getAdSpaceId());
					reporter.setThrowable(e);
					reporter.send();
				}
			} else if (owner.actionType == 0) {
				// The body is decoded with the platform default charset and used verbatim as the
				// action path, and raw is wrapped as {"path": url}.
				String url = new String(data);
				final JSONObject json = new JSONObject();
				JsonUtils.putSafely(json, "path", url);
				ActionInfo req = new ActionInfo();
				req.path = url;
				req.raw = json;
				owner.adData.getAdInfo().setAction(req);
				if (owner.listener != null)
					owner.listener.onComplete();
			} else {
				// Any actionType other than 0 or 1 is only reported; ClickTracker never sends a
				// request for such a value, so this is reached only if the field changes after
				// sending.
				ErrorReporter reporter = new ErrorReporter(
						12010005, "广点通点击上报错误：actionType="
								+ owner.actionType);
				reporter.setAdId(owner.adData.getAdInfo().getAdId());
				reporter.setAdSpaceId(owner.adData.getTorchInfo().getAdSpaceId());
				reporter.send();
			}
		} else {
			ErrorReporter reporter = new ErrorReporter(
					12010005, "广点通点击上报错误:stateCode="
							+ stateCode);
			reporter.setAdId(owner.adData.getAdInfo().getAdId());
			reporter.setAdSpaceId(owner.adData.getTorchInfo().getAdSpaceId());
			reporter.send();
		}
	}
}
