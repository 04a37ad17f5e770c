/*
 * Builds a NativeAd directly from slot s1's served JSON and drives its show (73203) and click
 * (73216) codes. It then checks the tracking GETs the test server receives and the event log that
 * ReportScheduler uploads. Tracking hits are awaited on the server. Events of types 10, 11 and 21
 * are matched to the ad by key, adid, space id, request id and caller.
 */
package com.ak.torch.core.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ak.torch.TestHost;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.c.nativead.NativeVideoAd;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.shell.server.StandInServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Impression and click of a served ad: tk_* GETs with filled macros, then the SDK's event log upload. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void showAndClickHitTrackingUrlsAndEventLog() throws Exception {
        StandInServer server = TestHost.setUp();
        JSONObject json = new JSONArray(server.fill(server.slots.get("s1"))).getJSONObject(0);
        // The AdPlacement supplies the s1 space id and the r1 request id that every logged event
        // must echo.
        CacheAd cacheAd = new CacheAd(json, new AdPlacement(SdkConfig.appKey, "s1", "s1", "r1", 1L, 0, 3));
        BridgeObject ad = new NativeAd(new NativeVideoAd(cacheAd, 0));
        View view = new View(RuntimeEnvironment.getApplication());

        ad.invoke(73203, view);
        StandInServer.Hit imp = server.awaitHits("/track/imp", 1, 10000).get(0);
        assertEquals("/track/imp", imp.path());
        // A leftover "__" in the query would mean a tracking URL placeholder was not replaced; the
        // query is the failure message.
        assertFalse(imp.query(), imp.query().contains("__"));
        // ts must be a 13-digit timestamp in milliseconds.
        assertTrue(imp.param("ts").matches("\\d{13}"));
        assertEquals(SdkConfig.getFingerPrint(), imp.param("fp"));
        assertEquals("0", imp.param("caller"));

        ad.invoke(73203, view);
        assertEquals(1, server.awaitHits("/track/imp_slide", 1, 10000).size());

        ad.invoke(73216, null, view);
        StandInServer.Hit clk = server.awaitHits("/track/clk", 1, 10000).get(0);
        assertEquals("0", clk.param("caller"));
        // the second show went to tk_imp_slide only
        assertEquals(1, server.hitsTo("/track/imp").stream().filter(h -> h.path().equals("/track/imp")).count());

        // the SDK's own events wait in the queue until the scheduler's first run (5 s after start)
        ReportScheduler.start();
        StandInServer.Hit upload = server.awaitHits("/report/event", 1, 30000).get(0);
        assertEquals("POST", upload.method());
        JSONArray events = new JSONArray(upload.text());
        Map<Integer, JSONObject> byType = new HashMap<>();
        // Events are keyed by type, so if a type occurs twice only the last one is checked.
        for (int i = 0; i < events.length(); i++) {
            byType.put(events.getJSONObject(i).getInt("type"), events.getJSONObject(i));
        }
        for (int type : new int[]{10, 11, 21}) {
            JSONObject event = byType.get(type);
            assertEquals(cacheAd.getAdInfo().getKey(), event.getString("key"));
            assertEquals("s1-a1", event.getString("adid"));
            assertEquals("s1", event.getString("torchspaceid"));
            assertEquals("r1", event.getString("reqid"));
            assertEquals(0, event.getInt("caller"));
        }
    }
}
