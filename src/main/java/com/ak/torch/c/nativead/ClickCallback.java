/*
 * Click-tracking listener that NativeVideoAd passes to ClickTracker. Both callbacks end by
 * launching the ad's action with the activity, control flags and callback captured at
 * construction. onJump first copies the ad's download-begin, download-done and install tracking
 * URLs into its JSON and registers the ad. It may also replace the action path with the URL the
 * click resolved to.
 */
package com.ak.torch.c.nativead;

import android.app.Activity;

import com.ak.model.action.ActionInfo;
import com.ak.torch.click.ClickListener;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.registry.AdRegistry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ClickCallback implements ClickListener {

    private NativeVideoAd owner;

    private Activity activity;
    private int control;

    private ActionCallBack callback;


    ClickCallback(NativeVideoAd ad, Activity activity, int control, ActionCallBack back) {
        this.owner = ad;
        this.activity = activity;
        this.control = control;
        this.callback = back;
    }

    @Override
    public final void onJump(String url) {
        //处理本地数据
        JSONObject adResultJson = owner.adData.getJson();
        // Each list becomes a JSONArray under its own key (tk_dl_begin, tk_dl_done, tk_ins). An
        // empty list still writes an empty array, and any value already under that key is
        // replaced.
        JSONArray dl_begin_array = new JSONArray();
        List<String> dl_begin_urls = owner.adData.getAdInfo().getTrackingUrls().getDownloadBeginUrls();
        for (int i = 0; i < dl_begin_urls.size(); i++) {
            dl_begin_array.put(dl_begin_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_dl_begin", dl_begin_array);

        JSONArray dl_done_array = new JSONArray();
        List<String> dl_done_urls = owner.adData.getAdInfo().getTrackingUrls().getDownloadDoneUrls();
        for (int i = 0; i < dl_done_urls.size(); i++) {
            dl_done_array.put(dl_done_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_dl_done", dl_done_array);

        JSONArray ins_array = new JSONArray();
        List<String> ins_urls = owner.adData.getAdInfo().getTrackingUrls().getInstallUrls();
        for (int i = 0; i < ins_urls.size(); i++) {
            ins_array.put(ins_urls.get(i));
        }
        JsonUtils.putSafely(adResultJson, "tk_ins", ins_array);

        AdRegistry.register(owner.adData);

        // NativeVideoAd sets downloadUrl to the action path when it is empty, so equality means
        // the path is unchanged. In that case it is replaced with the jump URL, in both the parsed
        // field and the raw JSON, before launching.
        if (owner.downloadUrl.equals(owner.adData.getAdInfo().getAction().path)) {
            ActionInfo action = owner.adData.getAdInfo().getAction();
            action.path = url;
            JsonUtils.putSafely(action.raw, "path", url);
            owner.adData.getAdInfo().setAction(action);
        }
        owner.launchWithFlags(activity, control, callback);
    }

    @Override
    public final void onComplete() {
        owner.launchWithFlags(activity, control, callback);
    }
}
