/*
 * Loads native ads through Core 71003 as a host does, then follows them through show, click and
 * release. loader turns {key, count} pairs into placement JSON and returns the BridgeObject
 * loader. The host side is a Recorder: it receives 73101 with the ad list on success and 73102
 * with code and message on failure, and next(timeout) returns null when nothing arrives. loadS1 is
 * shared with HostDownloadReportTest. Tracking is checked by counting server hits per path.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ak.torch.TestHost;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.shell.Recorder;
import com.ak.torch.shell.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Native ad loading and show/click/release reporting, started through Core 71003 as a host does. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class NativeAdLoadTest extends TestHost.WithServer {

    /** Core 71003 with placements {key, count} pairs; returns the host's loader object. */
    static BridgeObject loader(Recorder target, Object... keysAndCounts) throws Exception {
        ArrayList<JSONObject> placements = new ArrayList<>();
        // The varargs come in pairs, so an odd count makes the read of i + 1 throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndCounts.length; i += 2) {
            placements.add(new JSONObject().put("key", keysAndCounts[i]).put("count", keysAndCounts[i + 1]));
        }
        // The Recorder is passed as the callback target; the ads and errors of every later loader
        // invoke arrive there.
        return (BridgeObject) new Core().invoke(71003, null, target, placements);
    }

    /** Loads slot s1 (landing ad s1-a1, download ad s1-a2) and returns the delivered ads. */
    static List<?> loadS1() throws Exception {
        Recorder target = new Recorder();
        // 73001 starts the load; the first recorded call must be the 73101 success.
        loader(target, "s1", 2).invoke(73001);
        Recorder.Call call = target.next(30000);
        assertEquals(73101, call.code());
        return (List<?>) call.args()[0];
    }

    private long hits(String path) {
        // Paths are matched exactly here, so /track/imp and /track/imp_slide are counted apart.
        return server.hits().stream().filter(h -> h.path().equals(path)).count();
    }

    @Test
    public void loadDeliversOneNativeAdPerServedAdOfAllSlots() throws Exception {
        Recorder target = new Recorder();
        // Loading with 73007 and 0 sends one request per slot, and the ads of both slots arrive in
        // a single 73101 callback.
        loader(target, "s1", 2, "inter1", 1).invoke(73007, 0);
        Recorder.Call call = target.next(30000);
        assertEquals(73101, call.code());
        List<String> titles = new ArrayList<>();
        for (Object ad : (List<?>) call.args()[0]) {
            assertTrue(ad instanceof NativeAd);
            titles.add((String) ((NativeAd) ad).invoke(73213));
        }
        // Slot requests finish in any order, so the titles are sorted before comparing.
        titles.sort(null);
        assertEquals(List.of("inter1", "s1", "s1"), titles);
        List<StandInServer.Hit> hits = server.hitsTo("/adsdk");
        assertEquals(2, hits.size());
        for (StandInServer.Hit hit : hits) {
            // Each request of this load carries reqtimes 1, while the first send of a 73001 load
            // has no reqtimes at all (see below).
            assertEquals(1, new JSONObject(hit.text()).getInt("reqtimes"));
        }
        // A second callback within 500 ms would mean the load reported more than once.
        assertNull(target.next(500));
    }

    /** Core 73006: the host's placement id becomes the torch space id of the ads the loader delivers. */
    @Test
    public void placementIdBecomesTheTorchSpaceIdOfTheAds() throws Exception {
        Recorder target = new Recorder();
        BridgeObject loader = loader(target, "s1", 1);
        // 73006 must come before 73001, so that the placement id is already set when the ads are
        // built.
        loader.invoke(73006, "space1", "placement1");
        loader.invoke(73001);
        Recorder.Call call = target.next(30000);
        assertEquals(73101, call.code());
        assertEquals("placement1", ((NativeAd) ((List<?>) call.args()[0]).get(0)).invoke(73213));
    }

    @Test
    public void serverErrorFailsOnceAfterThreeSendsPerSlotAndReleaseSilencesTheLoad() throws Exception {
        // Every ad request now fails with HTTP 500, so all retries fail too.
        server.adStatus = 500;
        Recorder target = new Recorder();
        loader(target, "s1", 2, "inter1", 1).invoke(73001);
        Recorder.Call call = target.next(30000);
        assertEquals(73102, call.code());
        // The single failure carries 11021500, with the status 500 in the last three digits.
        assertEquals(11021500, call.args()[0]);
        assertTrue(call.args()[1] instanceof String);
        List<StandInServer.Hit> hits = server.hitsTo("/adsdk");
        // 3 sends per slot across 2 slots gives 6 requests in total.
        assertEquals(6, hits.size());
        assertEquals(3, hits.stream().filter(h -> h.text().contains("\"key\":\"s1\"")).count());
        assertFalse(new JSONObject(hits.get(0).text()).has("reqtimes"));
        assertNull(target.next(1000));

        // release while the request is held at the server: no retry, no callback
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger sends = new AtomicInteger();
        // A second server on a free loopback port (port 0) holds each request, so the release can
        // happen while a send is in flight.
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", ex -> {
            sends.incrementAndGet();
            arrived.countDown();
            try {
                // The handler blocks until the test opens the gate, and gives up waiting after 30
                // s.
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        held.start();
        try {
            InetSocketAddress at = held.getAddress();
            // The ad URL is redirected to the held server for the loader created next.
            SdkConfig.adServerUrl = "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/adsdk?pver=4";
            BridgeObject loader = loader(target, "s1", 2);
            loader.invoke(73001);
            assertTrue(arrived.await(30, TimeUnit.SECONDS));
            // 73002 releases the loader while its first send is still held at the server.
            loader.invoke(73002);
            gate.countDown();
            // After the gate opens, the 500 reply arrives, yet the released loader neither calls
            // back nor retries, so sends stays at 1.
            assertNull(target.next(2000));
            assertEquals(1, sends.get());
        } finally {
            held.stop(0);
        }
    }

    @Test
    public void showClickAndReleaseReachTrackingAndClickOpensLandingPageOrCallback() throws Exception {
        NativeAd landing = (NativeAd) loadS1().get(0);
        // 73205 returns 1 for the landing ad; the intent below carries the same value as its
        // "type" extra.
        assertEquals(1, landing.invoke(73205));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);

        // first show -> imp tracking, later shows -> imp_slide tracking
        landing.invoke(73203, view);
        server.awaitHits("/track/imp", 1, 10000);
        landing.invoke(73203, view);
        // awaitHits returns once 2 hits under /track/imp have arrived, although the exact count of
        // /track/imp is 1. This shows awaitHits also counts the /track/imp_slide hit.
        server.awaitHits("/track/imp", 2, 10000);
        assertEquals(1, hits("/track/imp"));
        assertEquals(1, hits("/track/imp_slide"));

        // Earlier started activities are cleared, so the next one read is the one started by the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // 73216 clicks without a flag, so the SDK opens the landing page itself.
        landing.invoke(73216, activity, view);
        assertEquals(1, server.awaitHits("/track/clk", 1, 10000).size());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ak.torch.shell.landingpage.TorchActivity", intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing/s1-a1.html", intent.getStringExtra("url"));
        // The intent's "key" extra equals the key that 73209 returns for this ad.
        assertEquals(landing.invoke(73209), intent.getStringExtra("key"));
        assertEquals(1, intent.getIntExtra("type", 0));

        // flag bit 1 hands a landing ad's click to the host callback, posted to the main looper
        List<Object[]> actions = new ArrayList<>();
        ActionCallBack callBack = (type, data) -> actions.add(new Object[]{type, data, Looper.myLooper()});
        landing.invoke(73202, activity, view, 1, callBack);
        // The callback is not invoked synchronously; it stays queued until the main looper is
        // idled.
        assertTrue(actions.isEmpty());
        TestHost.idle();
        assertEquals(1, actions.size());
        assertEquals(1, actions.get(0)[0]);
        assertEquals(server.baseUrl() + "/landing/s1-a1.html", ((JSONObject) actions.get(0)[1]).getString("path"));
        assertEquals(Looper.getMainLooper(), actions.get(0)[2]);
        // With flag 1, the SDK starts no activity of its own, but it still sends a second click
        // tracking hit.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, server.awaitHits("/track/clk", 2, 10000).size());

        // 73204 releases the ad, which sends the ad_close tracking hit.
        landing.invoke(73204);
        assertEquals(1, server.awaitHits("/track/ad_close", 1, 10000).size());
    }
}
