/*
 * Dispatches numeric method ids from invoke either to SDK setup routines or to factories for
 * banner, interstitial and reward-video wares, activity bridges and a cache file provider.
 * doInitSdk sets up crash handling, logging, the app context, the download database and module
 * registration. doInitCore starts location, battery, update, device collection, cache cleanup,
 * uninstall and report background work once per instance. getSdkTag supplies the logging tag built
 * from the SDK version.
 */
package com.ak.torch.game.engine;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.base.log.SdkModule;
import com.ak.device.BatteryInfo;
import com.ak.download.DownloadDatabase;
import com.ak.location.LocationInfo;
import com.ak.module.ModuleRegistry;
import com.ak.torch.base.provider.CacheFileProvider;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.core.task.CacheCleanTask;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.core.task.DeviceCollectorTask;
import com.ak.torch.core.task.cloud.CoreUpdateTask;
import com.ak.torch.core.uninstall.UninstallTask;
import com.ak.torch.game.engine.view.rewardvideo.video.VideoPageBridge;
import com.ak.torch.game.engine.ware.BannerWare;
import com.ak.torch.game.engine.ware.InterstitialWare;
import com.ak.torch.game.engine.ware.RewardVideoWare;

public class Engine implements SdkModule, BridgeObject {
    /**
     * Guards doInitCore so its background tasks start at most once per Engine instance; nothing
     * ever resets it.
     */
    private boolean initialized = false;

    /**
     * Builds the tag from the SDK version, e.g. version 3.2 gives TORCH_GAME_[3.2.1010]; an empty
     * version or any Throwable from the lookup yields an empty string.
     */
    @Override
    public final String getSdkTag() {
        try {
            String version = SdkConfig.getSdkVersion();
            return TextUtils.isEmpty(version) ? "" : "TORCH_GAME_[" + version + ".1010]";
        } catch (Throwable e) {

        }
        return "";
    }

    @Override
    public Object invoke(int methodId, Object... args) {
        Logger.debug("调用方法:" + methodId);
        // Arguments are cast by position with no length or type checks, so callers must pass
        // exactly the expected types; unknown ids and both init ids return null.
        switch (methodId) {
            case 2001001:
                doInitCore();
                break;
            case 2001002:
                doInitSdk();
                break;
            case 2101001:
                return new BannerWare((String) args[0], (FrameLayout) args[1], (Activity) args[2]);
            case 2101002:
                return new InterstitialWare((String) args[0], (Activity) args[1]);
            case 2105004:
                return new RewardVideoWare((String) args[0], (Activity) args[1], (Boolean) args[2]);
            case 3102001:
                // With a second argument of 2 this yields a VideoPageBridge, and any other int n
                // yields createBridge(n), e.g. 3 gives createBridge(3); with fewer than two
                // arguments it falls back to createBridge(1).
                return args.length > 1 ? ((int) args[1]) == 2 ? new VideoPageBridge() : createBridge((int) args[1]) : createBridge(1);
            case 2002003:
                SplashAdHub.getInstance();
                return SplashAdHub.invoke(103002, args);
            case 3101001:
                return new CacheFileProvider();
            default:
                break;
        }
        return null;
    }

    private void doInitSdk() {
        CrashHandler.install();
        Logger.setModule(this);
        AppContext.setContext(Config.CONTEXT);
        boolean hasDebugTools = false;
        try {
            // A failed package check counts as not installed, so debug logging then depends only
            // on Config.DEBUG.
            hasDebugTools = AppInfo.isInstalled("com.ak.debug.tools");
        } catch (Throwable e) {

        }
        Logger.setDebug(hasDebugTools || Config.DEBUG);
        Logger.log("isDebugModel:" + Config.DEBUG + ",isTestAd:" + Config.ADTEST + ",hasDebugTools:" + hasDebugTools);
        DownloadDatabase.init("AKTorchDownload.db", "AKTorchDownload");
        ModuleRegistry.register("torch_game");
    }

    private void doInitCore() {
        if (!this.initialized) {
            this.initialized = true;
            SdkConfig.getSdkVersion();
            SdkConfig.initProvider();
            SdkConfig.getFingerPrint();
            LocationInfo.init();
            LocationInfo.startListen("network");
            CoreUpdateTask.schedule();
            BatteryInfo.init();
            DeviceCollectorTask.schedule();
            CacheCleanTask.schedule();
            UninstallTask.start();
            ReportScheduler.start();
        }
        // Logged on every call, including repeated calls that skip the startup block.
        Logger.log("initSDK");
    }

    /**
     * Wraps the ad type in a one-element array for the hub's bridge lookup.
     */
    private static ActivityBridge createBridge(int adtype) {
        SplashAdHub.getInstance();
        return SplashAdHub.getActivityBridge(new Object[]{adtype});
    }
}
