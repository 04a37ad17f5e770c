package com.ak.torch.c.nativead;

import android.app.Activity;

import com.ak.model.apk.ApkCache;
import com.ak.torch.apk.download.DownloadCallback;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.registry.AdRegistry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ClickCallback implements DownloadCallback {

    private NativeVideoAd owner;

    private Activity activity;
    private int position;

    private ActionCallBack callback;


    ClickCallback(NativeVideoAd ad, Activity activity, int position, ActionCallBack back) {
        this.owner = ad;
        this.activity = activity;
        this.position = position;
        this.callback = back;
    }

    @Override
    public final void onSuccess(String url) {
        //处理本地数据
        JSONObject adResultJson = owner.adData.getResultJson();
        JSONArray dl_begin_array = new JSONArray();
        List<String> dl_begin_urls = owner.adData.getDetail().getTracking().getDownloadBeginUrls();
        for (int i = 0; i < dl_begin_urls.size(); i++) {
            dl_begin_array.put(dl_begin_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_dl_begin", dl_begin_array);

        JSONArray dl_done_array = new JSONArray();
        List<String> dl_done_urls = owner.adData.getDetail().getTracking().getDownloadDoneUrls();
        for (int i = 0; i < dl_done_urls.size(); i++) {
            dl_done_array.put(dl_done_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_dl_done", dl_done_array);

        JSONArray ins_array = new JSONArray();
        List<String> ins_urls = owner.adData.getDetail().getTracking().getInstallUrls();
        for (int i = 0; i < ins_urls.size(); i++) {
            ins_array.put(ins_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_ins", ins_array);

        AdRegistry.registerDownload(owner.adData);

        if (owner.tagValue.equals(owner.adData.getDetail().getApp().downloadUrl)) {
            final JSONObject file = new JSONObject();
            JsonUtils.putSafely(file, "path", url);

            ApkCache apkCache = new ApkCache();
            apkCache.path = url;
            apkCache.info = file;
            owner.adData.getDetail().setApkCache(apkCache);
        }
        owner.launchWithFlags(activity, position, callback);
    }

    @Override
    public final void onFailure() {
        owner.launchWithFlags(activity, position, callback);
    }
}
