/*
 * Stand-in for a host app using the plug-in: sets Config, points the SdkConfig server URLs at the local stand-in
 * server, initialises Engine and Core, loads native ads of slot "s1" through Core 71003 and prints what comes back.
 * It needs an Android runtime (a Robolectric test calls run with the application context).
 */
package com.ak.torch.shell;

import android.content.Context;

import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;
import com.ak.torch.game.engine.Engine;
import com.ak.torch.shell.server.StandInServer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class HostExample {

    private HostExample() {
    }

    /** Runs the example against a stand-in server of its own; returns the ads delivered (empty on failure). */
    public static List<BridgeObject> run(Context context, PrintStream out) throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            return run(context, server.baseUrl(), out);
        } finally {
            server.stop();
        }
    }

    /** Runs the example against the stand-in server at baseUrl (like "http://127.0.0.1:PORT"). */
    public static List<BridgeObject> run(Context context, String baseUrl, PrintStream out) throws Exception {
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
}
