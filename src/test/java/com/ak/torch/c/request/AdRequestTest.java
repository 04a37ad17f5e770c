/*
 * Sends one AdRequest through AdRequestTask to the test server, then checks what went over the
 * wire and what came back. The load helper blocks until the ResultListener fires and packs the
 * outcome into an array. Element 0 of that array is the ad list on success and the integer error
 * code on failure. The tests inspect the server's recorded hits for the request body and rebuild
 * the served ads with server.fill to compare them field by field. failuresGiveTheirCodes changes
 * server fields and SdkConfig.adServerUrl one after another, so each of its steps depends on the
 * one before.
 */
package com.ak.torch.c.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ak.ad.model.AdSlot;
import com.ak.torch.TestHost;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.data.ResultListener;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.core.request.AdRequestTask;
import com.ak.torch.shell.server.StandInServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The direct ad request path: AdRequest + AdRequestTask against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest extends TestHost.WithServer {

    /** Sends one request for two ads of the slot; returns {List} on success or {code, message} on error. */
    private static Object[] load(String slotKey) throws Exception {
        // An AtomicReference is used because the listener runs off the test thread. The non-null
        // check in await is the only completion signal, so a listener that never fires fails after
        // 30 s instead of hanging.
        AtomicReference<Object[]> out = new AtomicReference<>();
        // The count of 2 and the request id "r1" are fixed here, and the assertions in
        // requestIsEncryptedAndDeliversTheServedAds depend on both.
        new AdRequestTask(new AdRequest(new AdSlot(slotKey, 2, null), "r1"), new ResultListener() {
            @Override
            public void onLoaded(List ads) {
                out.set(new Object[]{ads});
            }

            @Override
            public void onError(int code, String message) {
                // An error keeps the code at index 0 and the message at index 1, so callers index
                // [0] in both cases and must know which outcome to expect.
                out.set(new Object[]{code, message});
            }
        }).send();
        assertTrue("no answer", TestHost.await(() -> out.get() != null, 30000));
        return out.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestIsEncryptedAndDeliversTheServedAds() throws Exception {
        // If the request failed, element 0 is an Integer and this cast throws ClassCastException
        // at once.
        List<CacheAd> ads = (List<CacheAd>) load("s1")[0];

        StandInServer.Hit hit = server.hitsTo("/adsdk").get(0);
        // The raw bytes must not contain the field name, which shows the payload is encoded in
        // transit; hit.text() gives the decoded form that the next lines parse.
        assertFalse(new String(hit.body(), UTF_8).contains("spaces"));
        JSONObject space = new JSONObject(hit.text()).getJSONArray("spaces").getJSONObject(0);
        assertEquals("s1", space.getString("key"));
        assertEquals(2, space.getInt("count"));

        // Filling the slot's template again reproduces the served ads in order, so index i here
        // matches ad i of the delivered list.
        JSONArray served = new JSONArray(server.fill(server.slots.get("s1")));
        assertEquals(2, ads.size());
        for (int i = 0; i < 2; i++) {
            JSONObject s = served.getJSONObject(i);
            AdDetail detail = ads.get(i).getAdInfo();
            int type = s.getInt("action_type");
            String path = s.getJSONObject("action").getString("path");
            // The key is "01", then the md5 of the action path followed by the torch space id and
            // the ad space id (both "s1"), then the action type, or "x" when the type is 0 or
            // less. For example, path P with type 2 gives "01" + md5(P + "s1s1") + "2".
            assertEquals("01" + StandInServer.md5((path + "s1s1").getBytes(UTF_8)) + (type > 0 ? type : "x"),
                    detail.getKey());
            assertEquals(s.getString("adid"), detail.getAdId());
            // put returns the same object, so the expected text is the served ad_info with
            // "plid":1 added.
            assertEquals(s.getJSONObject("ad_info").put("plid", 1).toString(), detail.getJsonData(true).toString());
            AdPlacement torch = ads.get(i).getTorchInfo();
            assertEquals(SdkConfig.appKey, torch.getAppKey());
            assertEquals("s1", torch.getTorchSpaceId());
            assertEquals("s1", torch.getAdSpaceId());
            assertEquals("r1", torch.getReqId());
            // The placement index follows the ad's position in the served list: 0 for the first
            // ad, 1 for the second.
            assertEquals(i, torch.getIndex());
            assertEquals(3, torch.getAdType());
        }
    }

    @Test
    public void bodyCarriesTheSlotParameters() throws Exception {
        // Count 0 stands for "not asked", which the request turns into 1. The options object is
        // copied into the space entry as given.
        AdSlot slot = new AdSlot("s1", 0, new JSONObject().put("w", 300));
        JSONObject plain = new JSONObject(new String(new AdRequest(slot, "r1").getRawData(), UTF_8));
        // no count asked: one ad; no load id: no "reqtimes"; no tags: empty "utag"
        assertEquals("{\"key\":\"s1\",\"count\":1,\"options\":{\"w\":300}}",
                plain.getJSONArray("spaces").getJSONObject(0).toString());
        assertFalse(plain.has("reqtimes"));
        assertEquals("", plain.getString("utag"));

        slot = new AdSlot("s1", 3, null);
        slot.setAdType(7);
        slot.setRequestTimes(2);
        slot.setUtags(new HashSet<>(Collections.singletonList("game")));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("lv", "5");
        // This key holds a space, which is outside the filter's characters, so the entry is
        // dropped and only "lv" remains.
        extras.put("bad key", "x");
        slot.setExtras(extras);
        JSONObject full = new JSONObject(new String(new AdRequest(slot, "r1").getRawData(), UTF_8));
        assertEquals(3, full.getJSONArray("spaces").getJSONObject(0).getInt("count"));
        assertEquals(7, full.getInt("adtype"));
        assertEquals(2, full.getInt("reqtimes"));
        assertEquals("game", full.getString("utag"));
        // extras pass the text filter: only letters, digits, '-' and '.'
        assertEquals("{\"lv\":\"5\"}", full.getJSONObject("extra").toString());
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // the server knows no ads for the key: an empty "ads" list
        assertEquals(11030003, load("no-such-slot")[0]);

        // A non-zero errno makes the server report an error in its reply. The request maps this to
        // 11000001, with a message that ends in the errno, 7.
        server.adErrno = 7;
        Object[] errno = load("s1");
        assertEquals(11000001, errno[0]);
        assertEquals("请求出错:7", errno[1]);

        // The errno is reset so that only the HTTP status fails the request. Status 503 shows up
        // as the last three digits of 11021503.
        server.adErrno = 0;
        server.adStatus = 503;
        assertEquals(11021503, load("s1")[0]);

        // The second server is started only to obtain a URL and is then stopped, so the connection
        // fails, which gives 11020000.
        StandInServer gone = new StandInServer().start();
        SdkConfig.adServerUrl = gone.baseUrl() + "/adsdk?pver=4";
        gone.stop();
        assertEquals(11020000, load("s1")[0]);
    }
}
