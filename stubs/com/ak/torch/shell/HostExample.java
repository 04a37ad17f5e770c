/*
 * Stand-in for a host app using the plug-in: sets Config, points the SdkConfig server URLs at the local stand-in
 * server, initialises Engine and Core, loads native ads of slot "s1" through Core 71003 and prints what comes back,
 * then shows a banner of slot "banner1" in an activity and prints the listener calls.
 * It needs an Android runtime (a Robolectric test calls run with the application context).
 */
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;
import com.ak.torch.game.common.listeners.BannerAdListener;
import com.ak.torch.game.engine.Engine;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class HostExample {

    private HostExample() {
    }

    /** The host's set-up: Config, the SdkConfig server URLs at baseUrl, then Core 71002; returns that Core. */
    public static Core setUp(Context context, String baseUrl) {
        Config.CONTEXT = context;
        Config.DEBUG = true;
        Config.ADTEST = true;
        SdkConfig.adServerUrl = baseUrl + "/adsdk?pver=4";
        SdkConfig.cloudUrl = baseUrl + "/cloud";
        SdkConfig.eventReportUrl = baseUrl + "/report/event";
        SdkConfig.errorReportUrl = baseUrl + "/report/error";
        SdkConfig.deviceReportUrl = baseUrl + "/report/device";

        Core core = new Core();
        core.invoke(71002);
        return core;
    }

    /** Runs the example against the stand-in server at baseUrl (like "http://127.0.0.1:PORT"). */
    public static List<BridgeObject> run(Context context, String baseUrl, PrintStream out) throws Exception {
        Core core = setUp(context, baseUrl);
        core.invoke(71001);
        Engine engine = new Engine();
        engine.invoke(2001002);
        engine.invoke(2001001);

        Recorder listener = new Recorder();
        ArrayList<JSONObject> placements = new ArrayList<>();
        placements.add(new JSONObject().put("key", "s1").put("count", 2));
        BridgeObject loader = (BridgeObject) core.invoke(71003, null, listener, placements);
        loader.invoke(73001);

        List<BridgeObject> ads = new ArrayList<>();
        Recorder.Call call = listener.next(30000);
        if (call == null) {
            out.println("no answer");
        } else if (call.code() == 73101) {
            for (Object o : (List<?>) call.args()[0]) {
                ads.add((BridgeObject) o);
            }
            out.println("73101 ads: " + ads.size());
            for (BridgeObject ad : ads) {
                out.println("ad type=" + ad.invoke(73205) + " title=" + ad.invoke(73213)
                        + " source=" + ad.invoke(73209) + " extras=" + ad.invoke(73201));
            }
        } else {
            out.println(call.code() + " code=" + call.args()[0] + " message=" + call.args()[1]);
        }
        loader.invoke(73002);
        return ads;
    }

    /**
     * Shows a banner of slot "banner1" in the activity (Engine 2101001, 2102001, 2103001) after run; the listener
     * prints its calls. They arrive on the main thread.
     */
    public static BridgeObject showBanner(Activity activity, PrintStream out) {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        BridgeObject banner = (BridgeObject) new Engine().invoke(2101001, "banner1", frame, activity);
        banner.invoke(2102001, new BannerAdListener() {
            @Override
            public void onAdLoadSuccess() {
                out.println("banner onAdLoadSuccess");
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                out.println("banner onAdLoadFailed " + code + " " + message);
            }

            @Override
            public void onAdShow() {
                out.println("banner onAdShow");
            }

            @Override
            public void onAdClick() {
                out.println("banner onAdClick");
            }

            @Override
            public void onAdClose() {
                out.println("banner onAdClose");
            }
        });
        // loads once the banner's views, which the SDK adds on the main thread, are laid out
        frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (frame.getChildCount() > 0) {
                    frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    banner.invoke(2103001);
                }
            }
        });
        return banner;
    }
}
