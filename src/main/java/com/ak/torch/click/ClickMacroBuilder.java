/*
 * Fills the click macros of a TrackingEvent's URLs with the ad view's size and the touch-down and
 * touch-up coordinates, then returns itself so the caller can send it.
 */
package com.ak.torch.click;

import android.graphics.Point;
import android.view.View;

import com.ak.device.ScreenInfo;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.core.report.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

public final class ClickMacroBuilder extends TrackingEvent {

	// 请求的时候，告知我们这个广告展示区域的宽度
	// 请求的时候，告知我们这个广告展示区域的高度
	// 实际的广告展示区域的宽度
	// 实际的广告展示区域的高度
	private final String REQ_WIDTH = "__REQ_WIDTH__";
	private final String REQ_HEIGHT = "__REQ_HEIGHT__";
	private final String REAL_WIDTH = "__WIDTH__";
	private final String REAL_HEIGHT = "__HEIGHT__";
	private final String DOWN_X = "__DOWN_X__";
	private final String DOWN_Y = "__DOWN_Y__";
	private final String UP_X = "__UP_X__";
	private final String UP_Y = "__UP_Y__";
	/**
	 * Written for any coordinate whose point is null, so a missing touch reads as -999 rather than
	 * 0.
	 */
	private String defaultValue = "-999";

	public TrackingEvent buildMacros(AdInfo adInfo, View view, Point downPoint,
			Point upPoint) {
		// A null view gives 0 for both real-size macros.
		int width = (view == null ? 0 : view.getWidth());
		int height = (view == null ? 0 : view.getHeight());

		// This is the fallback request size when the ad type is not 3: a screen narrower than 320
		// gives 320x480, otherwise 640x960. For example, width 300 with ad type 1 yields
		// __REQ_WIDTH__ 320 and __REQ_HEIGHT__ 480.
		int[] replaceWH = (ScreenInfo.getScreenWidth() < 320 ? new int[] { 320, 480 }
				: new int[] { 640, 960 });

		Map<String, String> map = new HashMap<String, String>();
		// 展示类型为3时使用实际区域尺寸
		map.put(
				REQ_WIDTH,
				(adInfo.getTorchInfo().getAdType() == 3 ? String
						.valueOf(width) : String.valueOf(replaceWH[0])));
		map.put(
				REQ_HEIGHT,
				(adInfo.getTorchInfo().getAdType() == 3 ? String
						.valueOf(height) : String.valueOf(replaceWH[1])));
		map.put(REAL_WIDTH, String.valueOf(width));
		map.put(REAL_HEIGHT, String.valueOf(height));
		map.put(DOWN_X, (downPoint == null ? defaultValue : String
				.valueOf(downPoint.x)));
		map.put(DOWN_Y, (downPoint == null ? defaultValue : String
				.valueOf(downPoint.y)));
		map.put(UP_X,
				(upPoint == null ? defaultValue : String.valueOf(upPoint.x)));
		map.put(UP_Y,
				(upPoint == null ? defaultValue : String.valueOf(upPoint.y)));
		// Applies the map to the URLs inherited from TrackingEvent.
		replaceMacros(urls, map);
		return this;
	}

	/**
	 * Nothing to prepare; all substitution happens in buildMacros.
	 */
	@Override
	public void prepare() {
	}

}
