/*
 * Tests the ad model without any network traffic: CacheAd built from JSON plus an AdPlacement, its
 * AdDetail for expiry and key, and EventReporter and ClickMacroBuilder for filling macros in
 * tracking URLs. setUp initialises TestHost and stops its server right away, so the SDK is ready
 * while nothing answers requests. The ad helper gives every ad the placement ("ak", slot, slot,
 * "r", 0, 0, 3). Because of that, the key tests hash the slot name twice after the action path.
 */
package com.ak.torch.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.ak.model.action.ActionInfo;
import com.ak.torch.TestHost;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.click.ClickMacroBuilder;
import com.ak.torch.shell.server.StandInServer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the ad model: expiry, the ad key, macro filling of tracking URLs. */
@RunWith(RobolectricTestRunner.class)
public class AdDataTest {

    @Before
    public void setUp() {
        // TestHost.setUp returns the server it started; stopping it keeps the set-up while leaving
        // no server listening.
        TestHost.setUp().stop();
    }

    private static CacheAd ad(String json, String slot) throws Exception {
        // The slot is passed as both the torch space id and the ad space id, and the request id is
        // "r".
        return new CacheAd(new JSONObject(json), new AdPlacement("ak", slot, slot, "r", 0L, 0, 3));
    }

    private static AdDetail detail(String json) throws Exception {
        return ad(json, "s").getAdInfo();
    }

    @Test
    public void expiryFollowsValidDateAndExpired() throws Exception {
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String yesterday = day.format(new Date(now - 24 * 3600 * 1000L));

        AdDetail plain = detail("{}");
        // Without valid_date the ad's valid date defaults to today's date in yyyy-MM-dd form.
        assertEquals(day.format(new Date()), plain.getValidDate());
        assertFalse(plain.isExpired());
        // without "expired" an ad lives until the end of its valid_date
        assertTrue(detail("{\"valid_date\":\"" + yesterday + "\"}").isExpired());
        // A future "expired" time in milliseconds overrides a valid_date that has already passed.
        assertFalse(detail("{\"valid_date\":\"" + yesterday + "\",\"expired\":" + (now + 60000) + "}").isExpired());
        // An "expired" time one second in the past is enough to expire an ad that has no
        // valid_date.
        assertTrue(detail("{\"expired\":" + (now - 1000) + "}").isExpired());
    }

    @Test
    public void keyHashesActionPathAndSlotsWithActionTypeSuffix() throws Exception {
        // "ss" is the slot "s" used twice by the ad helper, once as torch space id and once as ad
        // space id.
        String hash = StandInServer.md5("http://h/a".concat("ss").getBytes(UTF_8));
        assertEquals("01" + hash + "x", detail("{\"action\":{\"path\":\"http://h/a\"}}").getKey());
        // Action type 0 gets the same "x" suffix as a missing action_type.
        assertEquals("01" + hash + "x", detail("{\"action_type\":0,\"action\":{\"path\":\"http://h/a\"}}").getKey());
        String json = "{\"action_type\":1,\"action\":{\"path\":\"http://h/a\"}}";
        CacheAd ad = ad(json, "s");
        assertEquals("01" + hash + "1", ad.getAdInfo().getKey());
        // Slot "t" changes the hashed text to path + "tt", so the key differs even though the JSON
        // is the same.
        assertNotEquals(ad.getAdInfo().getKey(), ad(json, "t").getAdInfo().getKey());

        // a saved ad (offline file) reads back with its torchext and so with the same key
        CacheAd reread = new CacheAd(new JSONObject(ad.getJson().toString()));
        // The one-argument CacheAd constructor takes the placement from the saved JSON itself,
        // which is why the key and request id survive.
        assertEquals(ad.getAdInfo().getKey(), reread.getAdInfo().getKey());
        assertEquals("r", reread.getTorchInfo().getReqId());

        // the key stays when a click replaces the action (the registry is keyed by it)
        ActionInfo other = new ActionInfo();
        other.path = "http://h/b";
        ad.getAdInfo().setAction(other);
        assertEquals("01" + hash + "1", ad.getAdInfo().getKey());
    }

    @Test
    public void macrosAreFilledInACopyOfTheAdsUrls() throws Exception {
        AdDetail d = detail("{\"tk_dl_btn\":[\"http://h/b?c=__CALLER__&t=__EVENT_TIME_START__&n=__NET_STATE__"
                + "&f=__FINGER_PRINT__&i=__MAX_IMEI__&a=__MAX_APP__\"],"
                + "\"tk_ad_close\":[\"http://h/c?r=__DISLIKE_RULE_ID__&t=__DISLIKE_TAG__\"]}");
        // Event 41 picks the tk_dl_btn list, and caller 10000 fills __CALLER__, as the regex below
        // confirms.
        EventReporter button = new EventReporter(41, d.getTrackingUrls(), 10000);
        button.prepare();
        String url = (String) button.build().get(0);
        // No "__" may remain, so every macro is replaced, including the fingerprint, IMEI and app
        // macros.
        assertFalse(url, url.contains("__"));
        // __EVENT_TIME_START__ becomes a 13-digit timestamp in milliseconds.
        assertTrue(url, url.matches("http://h/b\\?c=10000&t=\\d{13}&.*"));
        // the ad keeps its templates for the next report
        assertTrue(d.getTrackingUrls().getDownloadUrls().get(0).toString().contains("__CALLER__"));

        // Event 31 picks the tk_ad_close list. Rule id 3 goes in as plain text, while the tag is
        // URL-encoded in UTF-8.
        assertEquals("http://h/c?r=3&t=" + URLEncoder.encode("不感兴趣", "UTF-8"),
                new EventReporter(31, d.getTrackingUrls()).withDislikeTag(3, "不感兴趣").build().get(0));
        // buildTrackingUrl fills a URL that is not in the ad's lists; with no reporter caller,
        // __CALLER__ becomes 0.
        assertTrue(d.buildTrackingUrl("http://h/x?t=__EVENT_TIME_END__&c=__CALLER__").matches("http://h/x\\?t=\\d{13}&c=0"));
        // a failed deep link's message is URL-encoded like the dislike tag
        AdDetail dp = detail("{\"tk_dp_fail\":[\"http://h/d?c=__DP_CODE__&m=__DP_MSG__\"]}");
        // Event 72 picks the tk_dp_fail list. The code 5 is inserted as plain text, while the
        // message with its spaces and '&' is URL-encoded.
        assertEquals("http://h/d?c=5&m=" + URLEncoder.encode("no activity & more", "UTF-8"),
                new EventReporter(72, dp.getTrackingUrls()).withDpCode(5, "no activity & more").build().get(0));

        String click = "http://h/k?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__";
        // A null down point fills both __DOWN_X__ and __DOWN_Y__ with -999, and the up point (7,
        // 8) fills the up macros.
        assertEquals("http://h/k?dx=-999&dy=-999&ux=7&uy=8", ((ClickMacroBuilder) new ClickMacroBuilder()
                .setUrls(Collections.singletonList(click))).buildMacros(ad("{}", "s"), null, null, new Point(7, 8)).build().get(0));
    }
}
