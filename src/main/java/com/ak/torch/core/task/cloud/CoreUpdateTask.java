/*
 * Asks the cloud endpoint for switches and a new core package, then downloads and verifies that
 * package. execute() posts a JSON description of the SDK, app and device to SdkConfig.cloudUrl.
 * onSuccess stores the DEFAULTCORE flag in SharedPreferences, caches the switch object through
 * CloudSwitchCache and, when the response names a package, starts a download. onDownloadSuccess
 * checks the file against the expected MD5 and renames it to newcore.jar. jarUrl and expectedMd5
 * carry state from the HTTP callback to the download callbacks, so a request must succeed before
 * any download result is accepted.
 */
package com.ak.torch.core.task.cloud;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.common.hash.FileHashUtil;
import com.ak.base.log.Logger;
import com.ak.common.time.TimeUtil;
import com.ak.device.CarrierUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.download.DownloadCallback;
import com.ak.download.FileDownloader;
import com.ak.http.HttpCallback;
import com.ak.http.HttpDispatcher;
import com.ak.http.HttpRequest;
import com.ak.http.HttpResponse;
import com.ak.http.HttpTask;
import com.ak.task.ScheduledTask;
import com.ak.task.TaskManager;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.ErrorReporter;

import java.io.File;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Core更新任务
 */
public final class CoreUpdateTask extends ScheduledTask implements HttpCallback, DownloadCallback {

    /**
     * Set in onSuccess and compared in the download callbacks, so only results for the most
     * recently announced package are handled.
     */
    private String jarUrl;
    private String expectedMd5;

    private CoreUpdateTask() {
        super("core_update", 86400000L);
        setDelay(10L);//延迟10ms
    }

    public static void schedule() {
        TaskManager.getInstance().submit(new CoreUpdateTask());
    }

    @Override
    protected final void execute() {
        try {
            CloudRequest body = new CloudRequest();
            body.put("pver", 1);
            body.put("channelid", 9);
            body.put("sdkv", SdkConfig.getSdkVersion());
            body.put("sdkcorev", "1010");
            body.put("appname", AppInfo.getAppName(AppContext.getContext().getPackageName()));
            body.put("apppkg", AppContext.getPackageName());
            body.put("appv", AppInfo.getVersionName(AppContext.getContext().getPackageName()));
            body.put("appvc", AppInfo.getVersionCode(AppContext.getContext().getPackageName()));
            body.put("os", 1);
            body.put("osv", DeviceInfo.getOsVersion());
            body.put("m2id", DeviceInfo.getM2id());
            body.put("model", DeviceInfo.getModel());
            body.put("brand", DeviceInfo.getBrand());
            body.put("net", NetworkInfo.getNetworkType());
            body.put("carrier", CarrierUtil.getCarrier());
            String bodyStr = body.toString();
            // The task itself is the HttpCallback, so the response arrives in onSuccess, onFailed
            // or onException.
            HttpRequest request = new HttpRequest(SdkConfig.cloudUrl, bodyStr);
            request.usePost();
            HttpTask httpTask = new HttpTask(request);
            httpTask.setCallback(this);
            HttpDispatcher.getInstance().submit(httpTask);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse, int resultCode, byte[] resultBody) {
        try {
            CloudConfig config = new CloudConfig();
            String bodyStr = new String(resultBody, Charset.defaultCharset());
            JSONObject bodyJson = new JSONObject(bodyStr);
            //开关控制
            JSONObject switchJO = bodyJson.optJSONObject("switch");
            config.setSwitchJson(switchJO);
            // Without a switch object the flag stays false, and false is still written to
            // preferences below.
            if (switchJO != null) {
                config.setDefaultCoreEnabled(switchJO.optBoolean("DEFAULTCORE"));
            }
            //升级相关
            JSONObject updateJO = bodyJson.optJSONObject("update");
            if (updateJO != null) {
                config.setSdkUrl(updateJO.optString("sdk_url"));
                config.setMd5(updateJO.optString("md5"));
                config.setVersion(updateJO.optInt("ver"));
            }
            //默认Core开关落库
            boolean defaultCoreEnabled = config.isDefaultCoreEnabled();
            SharedPreferences.Editor editor = AppContext.getSharedPreferences("torch_game_sdk_config").edit();
            editor.putBoolean("default_core_switch", defaultCoreEnabled);
            editor.commit();
            //缓存开关
            CloudSwitchCache.save(config.getSwitchJson());
            //更新包处理
            jarUrl = config.getSdkUrl();
            expectedMd5 = config.getMd5();
            int newVersion = config.getVersion();
            //更新包下载
            if (!TextUtils.isEmpty(jarUrl) && !TextUtils.isEmpty(expectedMd5) && newVersion > 0) {
                // The temporary name combines the version and the current time; for example,
                // version 5 gives 5_<millis>_newcore.jar, so repeated downloads get distinct names
                // before verification.
                FileDownloader.getInstance().download(jarUrl, DirUtils.getCoreDir(), newVersion + "_" + TimeUtil.now() + "_newcore.jar", jarUrl, this);
            }
        } catch (Throwable t) {
            // Parsing or storage errors are reported as 10012000, with the stack trace as the
            // message.
            String msg = Log.getStackTraceString(t);
            new ErrorReporter(10012000, msg).send();
        }
    }

    @Override
    public final void onFailed(HttpResponse httpResponse, int resultCode) {
        reportError(resultCode, "OnRequestListenerFailed");
    }

    @Override
    public final void onException(HttpResponse httpResponse, Throwable t, String msg) {
        reportError(0, "OnRequestListenerException:" + msg);
    }

    /**
     * 上报CloudUpdate模块错误信息
     */
    private static void reportError(int subCode, String msg) {
        // The sub-code is added to the base, so a resultCode of 404 from onFailed becomes
        // 10010404, and exceptions use 10010000.
        new ErrorReporter(10010000 + subCode, msg).send();
    }

    @Override
    public final void onComplete(HttpResponse httpResponse) {

    }

    @Override
    public final void onDownloadSuccess(String url, File file) {
        try {
            if (url.equals(jarUrl)) {
                String realMd5 = FileHashUtil.md5(file);
                // The downloaded file is kept only when its MD5 matches; otherwise it is deleted.
                if (expectedMd5.equals(realMd5)) {
                    File newcore = new File(DirUtils.getCoreDir() + "newcore.jar");
                    if (newcore.exists()) {
                        // An existing newcore.jar is replaced only when it can be deleted; if
                        // deletion fails, the verified download stays under its temporary name.
                        if (newcore.delete()) {
                            file.renameTo(newcore);
                        }
                    } else {
                        file.renameTo(newcore);
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public final void onDownloadFailed(String url, String failed) {
        if (url.equals(jarUrl)) {
            // Failures for any other URL are ignored.
            new ErrorReporter(10013000, "jar download failed:" + failed).send();
        }
    }

    @Override
    protected final String getStoreDir() {
        return DirUtils.getSingleDir();
    }

}
