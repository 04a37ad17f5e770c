package com.ak.torch.core.report;

import android.text.TextUtils;

import com.ak.http.GetHttpTask;
import com.ak.http.HttpDispatcher;
import com.ak.http.HttpRequest;
import com.ak.torch.base.config.AdDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tracking URLs of one ad event. The URLs are a copy of the ad's list, so filling macros never
 * changes the lists cached on the ad. report() fills the last macros in prepare() and sends one GET
 * per URL.
 */
public abstract class TrackingEvent {
    protected List urls;

    public TrackingEvent() {
        urls = new ArrayList();
    }

    /**
     * Takes the list of the given event: 10 show, 11 show again, 21 click, 31 close, 41/42/43
     * download button/begin/done, 51 installed, 61 activated, 65 opened, 71/72 deep link ok/failed,
     * 81-85 video start/pause/continue/exit/complete. Any other event has no list.
     */
    public TrackingEvent(int event, AdDataSource tracking) {
        List source = null;
        switch (event) {
            case 10:
                source = tracking.getShowUrls();
                break;
            case 11:
                source = tracking.getShowSlideUrls();
                break;
            case 21:
                source = tracking.getClickUrls();
                break;
            case 31:
                source = tracking.getCloseUrls();
                break;
            case 41:
                source = tracking.getDownloadUrls();
                break;
            case 42:
                source = tracking.getDownloadBeginUrls();
                break;
            case 43:
                source = tracking.getDownloadDoneUrls();
                break;
            case 51:
                source = tracking.getInstallUrls();
                break;
            case 61:
                source = tracking.getActiveUrls();
                break;
            case 65:
                source = tracking.getOpenUrls();
                break;
            case 71:
                source = tracking.getDeepLinkUrls();
                break;
            case 72:
                source = tracking.getErrorUrls();
                break;
            case 81:
                source = tracking.getStartUrls();
                break;
            case 82:
                source = tracking.getPauseUrls();
                break;
            case 83:
                source = tracking.getPlayUrls();
                break;
            case 84:
                source = tracking.getSkipUrls();
                break;
            case 85:
                source = tracking.getEndUrls();
                break;
        }
        urls = source == null ? new ArrayList() : new ArrayList(source);
    }

    public abstract void prepare();

    /**
     * Replaces every macro key found in the URLs by String.valueOf(value), in place.
     */
    public static void replaceMacros(List urls, Map<String, ?> macros) {
        for (int i = 0; i < urls.size(); i++) {
            String url = String.valueOf(urls.get(i));
            for (Map.Entry<String, ?> entry : macros.entrySet()) {
                url = url.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
            urls.set(i, url);
        }
    }

    public TrackingEvent setUrls(List urls) {
        this.urls = urls == null ? new ArrayList() : new ArrayList(urls);
        return this;
    }

    public List build() {
        return urls;
    }

    /**
     * Fire and forget: one GET per non-empty URL, no retry.
     */
    public void report() {
        prepare();
        for (int i = 0; i < urls.size(); i++) {
            String url = (String) urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                HttpDispatcher.getInstance().submit(new GetHttpTask(new HttpRequest(url, "")));
            }
        }
    }
}
