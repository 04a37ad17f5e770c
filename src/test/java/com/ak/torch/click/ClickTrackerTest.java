/*
 * Clicks a click-tracked ad built from the server's gdt1 template and checks two things: the point
 * macros in the click request, and the error report caused by an unparseable reply. The server
 * answers clicks with "not json", so handling the reply fails. That failure is queued and only
 * reaches /report/error once ReportScheduler.start() runs an upload. The error list is searched by
 * code because the same upload can carry other reports.
 */
package com.ak.torch.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.TestHost;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.c.nativead.NativeVideoAd;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.shell.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Click of a click-tracked ad (process_id 203): point macros in the click URL, a bad reply reaches /report/error. */
@RunWith(RobolectricTestRunner.class)
public class ClickTrackerTest {

    @Test
    public void clickUrlGetsPointsAndBadReplyIsReported() throws Exception {
        // This class does not extend TestHost.WithServer, so it starts its own server here and
        // sets the click reply before any click.
        StandInServer server = TestHost.setUp();
        server.clickReply = "not json";
        // The first ad of the gdt1 template becomes a CacheAd whose placement matches what a
        // request for gdt1 with id "r1" would carry.
        JSONObject json = new JSONArray(server.fill(server.slots.get("gdt1"))).getJSONObject(0);
        CacheAd ad = new CacheAd(json, new AdPlacement(SdkConfig.appKey, "gdt1", "gdt1", "r1", 1L, 0, 3));

        // Invoke 73217 clicks with down point (10, 20) and up point (11, 21); only the down
        // coordinates are checked in the click URL.
        new NativeAd(new NativeVideoAd(ad, 0)).invoke(73217, null, new View(RuntimeEnvironment.getApplication()),
                new Point(10, 20), new Point(11, 21));
        StandInServer.Hit click = server.awaitHits("/click", 1, 10000).get(0);
        assertEquals("10", click.param("dx"));
        assertEquals("20", click.param("dy"));

        // Error reports wait in the queue until the scheduler runs, so without this call nothing
        // ever hits /report/error.
        ReportScheduler.start();
        StandInServer.Hit upload = server.awaitHits("/report/error", 1, 30000).get(0);
        JSONArray errors = new JSONArray(upload.text());
        JSONObject error = null;
        // The loop keeps the last entry with code 12010005; entries with any other code are
        // skipped.
        for (int i = 0; i < errors.length(); i++) {
            if (errors.getJSONObject(i).getInt("code") == 12010005) {
                error = errors.getJSONObject(i);
            }
        }
        assertNotNull(upload.text(), error);
        assertEquals("gdt1-a1", error.getString("adid"));
        assertEquals("gdt1", error.getString("adspaceid"));
        // The stack text names JSONException, which comes from parsing the "not json" reply.
        assertTrue(error.getString("stack").contains("JSONException"));
    }
}
