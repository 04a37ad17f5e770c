package com.ak.torch.base.config;

import com.ak.ad.listener.AdListener;

import org.json.JSONObject;

/**
 * Material getters return single strings. getListData gives the tracking URL lists as an
 * AdDataSource.
 */
public interface AdDetail {
    void setStatus(int arg1);

    void setCount(int arg1);

    int getType();

    AdListener getCallback();

    void setIndex(int arg1);

    int getCount();

    AdDataSource getListData();

    JSONObject getJsonData(boolean arg1);

    void onResult(boolean arg1, int arg2, String arg3);

    void setListener(AdListener arg1);

    boolean isValid();

    void load();

    void show();

    void close();

    String getToken();

    JSONObject getExtJson();

    String getMaterialUrl(String arg1);

    String getContentImage();

    String getVideo();

    String getLogo();

    String getLinkedImage();
}
