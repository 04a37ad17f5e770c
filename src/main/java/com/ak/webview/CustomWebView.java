/*
 * WebView with fixed settings for ad pages: JavaScript, DOM storage, databases and geolocation are
 * on, scroll bars and content debugging are off, and the background is transparent.
 */
package com.ak.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
		setAnimationCacheEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled(false);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setDatabaseEnabled(true);
		// One private app directory backs both the web databases and geolocation data; before
		// KitKat the database path is set explicitly, while later versions manage it themselves.
		String dbPath = getContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			settings.setDatabasePath(dbPath);

		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dbPath);
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The background is fully transparent, and from Honeycomb on the view renders in a
		// software layer.
		setBackgroundColor(Color.parseColor("#00000000"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, compatibility mode lets an https page load some http resources,
			// such as images.
			settings
					.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	@Override
	public void destroy() {
		// Stops loading and drops child views, the drawing cache, the cache and history before
		// handing over to the platform destroy.
		this.stopLoading();
		this.removeAllViews();
		this.destroyDrawingCache();
		this.clearCache(true);
		this.clearHistory();
		this.freeMemory();
		super.destroy();
	}
}
