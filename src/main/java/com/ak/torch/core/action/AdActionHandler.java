package com.ak.torch.core.action;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.download.DownloadService;
import com.ak.download.PackageStatus;
import com.ak.download.model.DownloadEntry;
import com.ak.app.AppInfo;
import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.config.AdDataSource;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action2.PackageActions;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.apk.ApkStateStore;
import com.ak.torch.core.report.TaskEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for ad interactions. It turns bridge calls into event reports and, in launchWithFlags,
 * either opens the ad target or hands the action to a callback, depending on the ad's type.
 */
public abstract class AdActionHandler implements AdInteraction {

    /**
     * adInfo and its getAdInfo() must be non-null, because the data source is read right here.
     */
    public AdActionHandler(AdInfo adInfo, int adType) {
        this.adData = adInfo;
        this.config = adData.getAdInfo().getTrackingUrls();
        this.adType = adType;
    }

    public AdInfo adData;
    protected int adType;
    protected AdDataSource config;
    protected boolean shown = false;

    @Override
    public void attachView(View adView) {
        // Only the first attachView on a handler reports event 10 and sets shown. Later calls
        // report 11. This class never resets the flag.
        if (shown) new TaskEventReporter(adData, 11, 0).setAdType(adType).report();
        else {
            shown = !shown;
            new TaskEventReporter(adData, 10, 0).setAdType(adType).report();
        }
        // A splash ad (type 7) clears the cached "splash_cache<plid>" entry by writing an empty string.
        // With no plid in the extras, the key becomes "splash_cache-1".
        if (7 == adData.getAdInfo().getAdType()) {
            int plid = getExtras().optInt("plid", -1);
            SharedPreferences preferences = AppContext.getSharedPreferences("torch_config");
            preferences.edit().putString("splash_cache" + plid, "").apply();
        }

    }

    @Override
    public final void bindView(Activity activity, View adView) {
        startTouchAction(activity, adView, null, null);
    }

    @Override
    public final void startTouchAction(Activity activity, View v, Point downP, Point upP) {
        warnIfViewNull(v);
        startActionAtPoints(activity, v, 0, null, downP, upP);
    }

    @Override
    public final void startAction(Activity activity, View v, int actionType, ActionCallBack callBack) {
        warnIfViewNull(v);
        startActionAtPoints(activity, v, actionType, callBack, null, null);
    }

    @Override
    public void startActionAtPoints(Activity activity, View v, int actionType, ActionCallBack callBack, Point downP, Point upP) {
        // Only types 0 and 1 are registered. The type 0 branch of launchTarget reads the ad back
        // from AdRegistry by its ad key, so it depends on this step having run.
        switch (adData.getAdInfo().getActionType()) {
            case 0:
            case 1:
                AdRegistry.register(adData);
                break;
        }
        new TaskEventReporter(adData, 21, toActionFlag(actionType)).setAdType(adType).report();
    }

    /**
     * Only whether an action type was given is reported, not its value. For example, 3 gives 10000
     * and 0 gives 0.
     */
    protected static int toActionFlag(int actionType) {
        boolean hasActionType = actionType != 0;
        return hasActionType ? 10000 : 0;
    }

    @Override
    public void release() {
        new TaskEventReporter(adData, 31, 0).report();
    }

    /**
     * Ignores key and value, and reports the same event 31 as release().
     */
    @Override
    public void setMessage(int key, String value) {
        new TaskEventReporter(adData, 31, 0).report();
    }

    @Override
    public final String getSource() {
        return adData.getAdInfo().getKey();
    }

    @Override
    public JSONObject getExtras() {
        return adData.getAdInfo().getJsonData(false);
    }

    @Override
    public final int getAdType() {
        // Detail types 0, 1 and 2 map to 1, 2 and 4. These are the same bits launchWithFlags tests
        // for each type. Any other type gives -1.
        switch (adData.getAdInfo().getActionType()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
        }
        return -1;
    }

    @Override
    public final String getTitle() {
        return adData.getTorchInfo().getTorchSpaceId();
    }

    @Override
    public final int getState() {
        // The result stays -1 unless the mapped type is 2 (detail type 1) and the action has
        // both a path and a package name. In that case it is the package status keyed by the
        // APK MD5 (the download tag).
        int state = -1;
        if (getAdType() == 2 && adData.getAdInfo().getAction() != null) {
            String path = adData.getAdInfo().getAction().path;
            String packageName = adData.getAdInfo().getAction().appPkg;
            String key = adData.getAdInfo().getAction().appMd5;
            if (!(TextUtils.isEmpty(path)) && !TextUtils.isEmpty(packageName)) state = PackageStatus.check(key, packageName);
        }
        return state;
    }

    @Override
    public final JSONObject getConfig() {
        // Returns a copy of the action JSON, so edits leave the stored object untouched.
        // The copy has "key" set to the ad key, and "path" and "app_md5" removed. Other
        // types, a missing action JSON or a JSON error give an empty object.
        if (getAdType() == 2) {
            try {
                JSONObject json = adData.getAdInfo().getAction().raw;
                if (json != null) {
                    JSONObject config = new JSONObject(json.toString());
                    config.put("key", adData.getAdInfo().getKey());
                    if (config.has("path"))
                        config.remove("path");
                    if (config.has("app_md5"))
                        config.remove("app_md5");
                    return config;
                }
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    @Override
    public final boolean isEnabled() {
        // Enabled only when the extras hold a non-empty "video" string.
        return !TextUtils.isEmpty(adData.getAdInfo().getJsonData(false).optString("video", ""));
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void setActionType(int actionType) {

    }

    // Each flag bit hands one ad type's action to the callback instead of opening the target.
    public final void launchWithFlags(Activity activity, int expectFlag, ActionCallBack callBack) {
        // A zero flag always opens the target. Bit 0x01 diverts type 0 to the callback, 0x02
        // diverts type 1 and 0x04 diverts type 2. For example, flag 5 diverts types 0 and 2, while
        // type 1 still opens its target.
        boolean hasFlags = expectFlag != 0;
        if (hasFlags) {
            AdDetail detail = adData.getAdInfo();
            int type = detail.getActionType();
            boolean launch2Source = type == 0 && (expectFlag & 0x01) == 0x01;
            launch2Source = launch2Source || type == 2
                    && (expectFlag >> 0x02 & 0x01) == 0x01;
            if (launch2Source) postCallback(getAdType(), detail.getAction().raw, callBack);
            else if (type == 1 && (expectFlag >> 0x01 & 0x01) == 0x01) {
                String packageName = detail.getAction().appPkg;
                String md5 = detail.getAction().appMd5;
                int state = PackageStatus.check(md5, packageName);
                // Only state 6 takes the direct-launch path. Any other state falls through to the
                // callback.
                if (state == 6) {
                    DownloadEntry entry = DownloadService.getInstance().findByTag(md5);
                    // Prefers the package name recorded in the download entry when it has one.
                    if (entry != null && !TextUtils.isEmpty(entry.getPkgName())) packageName = entry.getPkgName();
                    int currentVersionCode = AppInfo.getVersionCode(packageName);
                    // An installed version code below minVersion also falls through to the
                    // callback.
                    boolean versionOk = currentVersionCode >= detail.getAction().appVc;
                    if (versionOk) {
                        // Once the version check passes, the method returns without calling the
                        // callback, whether or not the package is installed.
                        if (AppInfo.isInstalled(packageName)) {
                            boolean pendingActive = ApkStateStore.isPendingActive(detail.getKey());
                            // A key whose install waits for activation reports 61 and is marked
                            // activated; all other installed cases report 65. Neither branch
                            // starts anything here.
                            if (pendingActive) {
                                new TaskEventReporter(adData, 61, 0).report();
                                ApkStateStore.markActivated(detail.getKey());
                                return;
                            }
                            new TaskEventReporter(adData, 65, 0).report();
                        } else if (AppInfo.isForbidden(packageName)) {
                            AppContext.showToast("应用已被禁止启动");
                        }
                        return;
                    }
                }
                postCallback(getAdType(), detail.getAction().raw, callBack);
            } else launchTarget(activity);
        } else launchTarget(activity);
    }

    /**
     * Type 0 opens the landing activity with the registry url. Types 1 and 2 go through
     * PackageActions. Other types do nothing.
     */
    private void launchTarget(Activity activity) {
        AdDetail detail = adData.getAdInfo();
        switch (detail.getActionType()) {
            case 0: {
                String key = detail.getKey();
                String path = AdRegistry.get(key).getAdInfo().getAction().path;
                // Nothing is started when the registered action has no path.
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent();
                    intent.putExtra("url", path);
                    intent.putExtra("key", key);
                    intent.putExtra("type", 1);
                    intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");

                    // Passes on the caller's window flags for the landing page, or fullscreen when
                    // there is no activity.
                    if (activity != null) {
                        intent.putExtra("WindowFlags", activity.getWindow().getAttributes().flags);
                    } else {
                        intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    AppContext.getContext().startActivity(intent);
                }
                break;
            }
            case 1:
                PackageActions.openPathWithPkg(detail.getKey(), new JSONObject());
                break;
            case 2:
                PackageActions.openPathInBackground(detail.getAction().raw);
                break;
        }
    }

    private static void warnIfViewNull(View view) {
        if (view == null) Logger.warn("广告点击：传入的view不能为空");
    }

    /**
     * The callback is posted through AppContext.post instead of being called inline.
     */
    private static void postCallback(final int actionType, final JSONObject data, final ActionCallBack callBack) {
        AppContext.post(new ActionCallRunnable(callBack,actionType,data));
    }

    @Override
    public final AdInfo getAdItem() {
        return this.adData;
    }
}
