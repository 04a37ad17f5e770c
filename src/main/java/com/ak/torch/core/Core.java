/*
 * Dispatches integer codes passed to invoke into SDK setup, ad loaders, offline scheduling and
 * download reporting. Arguments arrive by position in args and are cast to the types each code
 * expects, so a wrong type or a short array fails with ClassCastException or
 * ArrayIndexOutOfBoundsException. Code 71002 installs the crash handler, logger, application
 * context and download database. Code 71001 starts location, battery, update, cleanup, uninstall,
 * splash, report scheduling and the download manager, once per instance. Code 71011 turns download
 * and install callbacks for a registered ad key into tracking reports.
 */
package com.ak.torch.core;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.ak.module.ModuleRegistry;
import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.base.log.SdkModule;
import com.ak.base.log.Logger;
import com.ak.download.DownloadDatabase;
import com.ak.device.BatteryInfo;
import com.ak.location.LocationInfo;
import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.base.provider.CacheFileProvider;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.apk.ApkStateStore;
import com.ak.torch.core.loader.AdLoadListener;
import com.ak.torch.core.loader.nati.NativeAdLoaderProxy;
import com.ak.torch.core.loader.offline.DownloadManager;
import com.ak.torch.core.loader.offline.OfflineLoadDispatcher;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.report.ClickTrackBuilder;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.torch.core.report.TaskEventReporter;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.core.task.CacheCleanTask;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.core.task.DeviceCollectorTask;
import com.ak.torch.core.task.cloud.CoreUpdateTask;
import com.ak.torch.core.uninstall.UninstallTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 模块逻辑入口
 */
public class Core implements SdkModule, BridgeObject {

    /**
     * Set by the first 71001 call. Later calls skip the setup block and only log.
     */
    private boolean initialized = false;

    /**
     * Every element of placementList must be a JSONObject, and each becomes one AdSlot in list
     * order. Load results reach target through an AdLoadListener.
     */
    private static NativeAdLoaderProxy buildNativeLoader(BridgeObject target, ArrayList placementList) {
        // 抽取配置
        List<AdSlot> slots = new ArrayList<>();
        for (Object o : placementList) {
            JSONObject pc = (JSONObject) o;
            slots.add(new AdSlot(pc));
        }
        // 构建原生广告调度器
        return new NativeAdLoaderProxy(slots, new AdLoadListener(target));
    }

    @Override
    public Object invoke(int code, Object... args) {
        // Every call is logged with its code before dispatch.
        Logger.debug("调用方法:" + code);
        switch (code) {
            case 71001:
            {
                // The flag is set before the setup steps run, so if a step throws, later 71001
                // calls still skip the block.
                if (!this.initialized) {
                    this.initialized = true;
                    // 初始化基础服务
                    SdkConfig.getSdkVersion();
                    SdkConfig.initProvider();
                    SdkConfig.getFingerPrint();
                    LocationInfo.init();
                    LocationInfo.startListen("network");
                    // 内核升级
                    CoreUpdateTask.schedule();
                    // 电池信息
                    BatteryInfo.init();
                    // 收集设备信息
                    DeviceCollectorTask.schedule();
                    // 缓存清理
                    CacheCleanTask.schedule();
                    // 卸载任务
                    UninstallTask.start();
                    // 开屏
                    SplashAdHub.invoke(103001);
                    // 上报调度器启动
                    ReportScheduler.start();
                    // 下载管理器初始化
                    DownloadManager.getInstance();
                }
            }
            // Reached on every 71001 call, including repeated ones.
            Logger.log("initSDK");
            return null;
            case 71002:
            {
                // 安装崩溃日志捕获
                CrashHandler.install();
                // 初始化日志服务
                Logger.setModule(this);
                // 初始化Application
                AppContext.setContext(Config.CONTEXT);
                // 是否调试模式
                boolean hasDebugTools = false;
                try {
                    // Any Throwable from the package lookup counts as not installed.
                    hasDebugTools = AppInfo.isInstalled("com.ak.debug.tools");
                } catch (Throwable ignored) {
                }
                // Debug logging is on when either the debug tools package is installed or
                // Config.DEBUG is set.
                Logger.setDebug(hasDebugTools || Config.DEBUG);
                Logger.log("isDebugModel:" + Config.DEBUG + ",isTestAd:" + Config.ADTEST + ",hasDebugTools:" + hasDebugTools);
                // 初始化数据库
                DownloadDatabase.init("AKTorchDownload.db", "AKTorchDownload");
                // 初始化行为监听
                ModuleRegistry.register("torch_game");
            }
            return null;
            case 71003:// 构建原生广告加载器
            {
                // args[0] is not read here. args[1] is the callback target and args[2] is the
                // placement list.
                return buildNativeLoader((BridgeObject) args[1], (ArrayList) args[2]);
            }
            case 71004:// 开屏广告加载器
            {
                return SplashAdHub.invoke(103002, args);
            }
            case 71005:// 开始离线下载
            {
                String placementId = (String) args[1];
                // Passes -1 as the ad count and true for downloading now, whereas 71009 takes both
                // from its caller.
                OfflineSchedulerRegistry.getInstance().startSchedule(placementId, -1, true);
            }
            return null;
            case 71006:// 执行离线广告匹配
            {
                String config = (String) args[1];
                int net = (int) args[2];
                BridgeObject target = (BridgeObject) args[3];
                // The config string, network value and callback come from args[1] to args[3]. The
                // dispatcher's reference is not kept here.
                new OfflineLoadDispatcher(new AdSlot(config, 1, null), net, new AdLoadListener(target));
            }
            return null;
            case 71007:// 获取离线缓存文件
            {
                return new CacheFileProvider();
            }
            case 71009:// 启动离线广告调度器，执行下载
            {
                String placementId = (String) args[1];
                int adCount = (int) args[2];
                boolean downloadNow = (boolean) args[3];
                OfflineSchedulerRegistry.getInstance().startSchedule(placementId, adCount, downloadNow);
            }
            return null;
            case 71010:// 创建视频播放器
            {
                Activity context = (Activity) args[0];
                String adKey = (String) args[1];
                // SDK_INT above HONEYCOMB_MR2 (13) means API 14 or later; older devices get null.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    return SplashAdHub.invoke(103004, context, adKey);
                } else {
                    Logger.debug("视频广告播放器仅支持 Android 4.0 及以上版本");
                    return null;
                }
            }
            case 71011:// 下载任务监听，执行上报
            {
                // Null or empty args return null. Otherwise args[0] selects the event and, except
                // for 200, args[2] holds the ad key.
                if (args == null || args.length <= 0) {
                    return null;
                }
                switch ((int) args[0]) {
                    case 1: {
                        String key = (String) args[2];
                        Logger.debug("onDownloadStarted: key" + key);
                        // Reports go out only while the key is still in AdRegistry; an unknown key
                        // is ignored without error.
                        AdInfo adInfo = AdRegistry.get(key);
                        if (adInfo != null) {
                            // 下载开始，需要上报
                            new TaskEventReporter(adInfo, 41, 10000).report();
                            new TaskEventReporter(adInfo, 42, 10000).report();
                            adInfo.getAdInfo().reportDownloadButton(10000);
                            adInfo.getAdInfo().reportDownloadBegin(10000);
                        }
                    }
                    break;
                    case 2: {
                        String key = (String) args[2];
                        // Progress is only logged, never reported.
                        int progress = (int) args[3];
                        Logger.debug("onDownloadProgress: progress:" + progress + " key:" + key);
                    }
                    break;
                    case 3: {
                        String key = (String) args[2];
                        Logger.debug("onDownloadCompleted: key" + key);
                        AdInfo adInfo = AdRegistry.get(key);
                        if (adInfo != null) {
                            // 下载完成，需要上报
                            new TaskEventReporter(adInfo, 43, 10000).report();
                            adInfo.getAdInfo().reportDownloadDone(10000);
                        }
                    }
                    break;
                    case 4: {
                        String key = (String) args[2];
                        int errCode = (int) args[3];
                        String msg = (String) args[4];
                        Logger.debug("onDownloadError: key" + key);
                        AdInfo adInfo = AdRegistry.get(key);
                        if (adInfo != null) {
                            // 下载失败，需要上报
                            new ErrorReporter(errCode + 13000000, "channel:10000 emsg:" + msg).send();
                        }
                    }
                    break;
                    case 5: {
                        String key = (String) args[2];
                        Logger.debug("onApkInstalled: key" + key);
                        AdInfo adInfo = AdRegistry.get(key);
                        if (adInfo != null) {
                            new TaskEventReporter(adInfo, 51, 10000).report();
                            // 标记安装成功
                            adInfo.getAdInfo().reportInstalled();
                            // 记录安装状态
                            ApkStateStore.markInstalled(key);
                        }
                    }
                    break;
                    case 6: {
                        String key = (String) args[2];
                        Logger.debug("onApkActived: key" + key);
                        AdInfo adInfo = AdRegistry.get(key);
                        if (adInfo != null) {
                            // A pending activation reports event 61 and marks the key activated.
                            // Otherwise event 65 is sent, also through reportActiveOther.
                            if (ApkStateStore.isPendingActive(key)) {
                                new TaskEventReporter(adInfo, 61, 10000).report();
                                // 标记激活成功
                                adInfo.getAdInfo().reportActivated();
                                ApkStateStore.markActivated(key);
                            } else {
                                new TaskEventReporter(adInfo, 65, 10000).report();
                                // 上报其他App激活
                                adInfo.getAdInfo().reportActiveOther();
                            }
                        }
                    }
                    break;
                    case 200: {
                        String actionPath = (String) args[1];
                        // Here args[1] carries the action path, and the built JSON is returned
                        // instead of null.
                        return ClickTrackBuilder.buildTrackingJson(actionPath);
                    }

                }
            }
            return null;
            case 71012:// 注入AppKey
            {
                // Stored in the static SdkConfig.appKey, so it applies to the whole process.
                SdkConfig.appKey = (String) args[1];
            }
            return null;
            case 76001:
            {
                return SplashAdHub.getInstance().getDefaultBridge(new Object[0]);
            }

            // Unknown codes return null without error.
            default:
                return null;
        }
    }

    @Override
    public final String getSdkTag() {
        try {
            // Any Throwable or an empty version yields "". Otherwise version x.y gives
            // "TORCH_GAME_[x.y.1010]".
            String version = SdkConfig.getSdkVersion();
            if (TextUtils.isEmpty(version)) return "";
            return "TORCH_GAME_[" + version + ".1010]";
        } catch (Throwable ignored) {
            return "";
        }
    }

}
