/*
 * Loads slot s1 and clicks its download ad with flag 2, which hands the download to the host, then
 * reports download states back through Core 71011 using the ad's key. The click must come first,
 * because the key from 73214's JSON identifies the ad that the click registered. Each state must
 * produce exactly one hit on its tracking path. A last 71011 call with code 200 has Core fill
 * macros in a URL supplied by the host.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ak.torch.TestHost;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.shell.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host runs the download of an ad itself and reports its progress through Core 71011. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class HostDownloadReportTest extends TestHost.WithServer {

    /**
     * The path is used as the message, so the failure names the path when no hit arrived within 10
     * s or when more than one had arrived by then.
     */
    private StandInServer.Hit awaitTrack(String path) throws InterruptedException {
        List<StandInServer.Hit> hits = server.awaitHits(path, 1, 10000);
        assertEquals(path, 1, hits.size());
        return hits.get(0);
    }

    @Test
    public void hostRunDownloadEventsReachTrackingOfTheRegisteredAd() throws Exception {
        // the host's flagged click on the download ad hands the download to the host and registers the ad
        NativeAd ad = (NativeAd) NativeAdLoadTest.loadS1().get(1);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<Integer> actions = new ArrayList<>();
        ActionCallBack callBack = (type, data) -> actions.add(type);
        // Flag 2 makes the click call back with action type 2 instead of downloading inside the
        // SDK.
        ad.invoke(73202, activity, new View(activity), 2, callBack);
        assertTrue(TestHost.await(() -> actions.size() == 1, 10000));
        assertEquals(2, (int) actions.get(0));
        String key = ((JSONObject) ad.invoke(73214)).getString("key");

        Core core = new Core();
        // State 1 produces both the dl_btn and dl_begin tracking hits, each with caller 10000.
        core.invoke(71011, 1, null, key);
        assertEquals("10000", awaitTrack("/track/dl_btn").param("caller"));
        assertEquals("10000", awaitTrack("/track/dl_begin").param("caller"));
        core.invoke(71011, 3, null, key);
        awaitTrack("/track/dl_done");
        core.invoke(71011, 5, null, key);
        awaitTrack("/track/ins");
        // the first activation after the install is the ad's (act), a later one is only an open
        core.invoke(71011, 6, null, key);
        awaitTrack("/track/act");
        core.invoke(71011, 6, null, key);
        awaitTrack("/track/open");
        assertEquals(1, server.hitsTo("/track/act").size());

        // Code 200 returns JSON whose "path" is the given URL with __CALLER__ set to 10000 and the
        // start time filled in.
        JSONObject json = (JSONObject) core.invoke(71011, 200, server.baseUrl() + "/t?c=__CALLER__&ts=__EVENT_TIME_START__");
        String path = json.getString("path");
        assertTrue(path, path.startsWith(server.baseUrl() + "/t?c=10000&ts=") && !path.contains("__"));
    }
}
