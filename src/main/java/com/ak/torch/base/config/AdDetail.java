/*
 * Contract for one ad's parsed detail: action type and ActionInfo, id, key, type and expiry, JSON
 * data chosen by an inMemory flag, and tracking-URL building from templates. It also has report
 * hooks for download, deep-link, install and activation events, and the download reports take an
 * int caller.
 */
package com.ak.torch.base.config;

import com.ak.model.action.ActionInfo;

import org.json.JSONObject;

/**
 * Material getters return single strings. getTrackingUrls gives the tracking URL lists as an
 * AdDataSource.
 */
public interface AdDetail {
    void reportDownloadBegin(int caller);

    void reportDownloadButton(int caller);

    int getActionType();

    ActionInfo getAction();

    void reportDownloadDone(int caller);

    int getAdType();

    AdDataSource getTrackingUrls();

    JSONObject getJsonData(boolean inMemory);

    void reportDeepLink(boolean success, int dpCode, String errMsg);

    void setAction(ActionInfo action);

    boolean isExpired();

    void reportInstalled();

    void reportActivated();

    void reportActiveOther();

    String getAdId();

    JSONObject getAdtInfo();

    String buildTrackingUrl(String template);

    String getKey();

    String getActionPath();

    String getValidDate();

    String getDeepLink();
}
