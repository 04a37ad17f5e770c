/*
 * Exercises offline splash storage. Starting pre-download through Core 71009 or 71005 registers
 * one OfflineScheduler per slot key. Each run fetches an ad and writes it as an "<id>.d" file in
 * the slot's folder for today's date. The tests fire the scheduler at once and then poll the file
 * system through awaitSaved, because the file appears only later. One test calls
 * OfflineAdLoader.saveAds directly, and one checks that a key set through 71012 is carried in the
 * saved ad.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ak.ad.model.AdSlot;
import com.ak.common.time.TimeUtil;
import com.ak.io.FileOps;
import com.ak.torch.TestHost;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.core.loader.offline.OfflineAdLoader;
import com.ak.torch.core.loader.offline.OfflineScheduler;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline splash pre-download and the app key. The scheduler's first run is 30 s after the start call,
 * so the test fires it through OfflineScheduler.runImmediately, the class's own "run now" (LinkedImageAd uses it).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashOfflineTest extends TestHost.WithServer {

    /** Core 71009 saves the slot's ad under today's folder and fetches its images; a second start keeps the first. */
    @Test
    public void preDownloadSavesTodaysAdOnce() throws Exception {
        Core core = new Core();
        core.invoke(71009, null, "splash1", 1, true);
        OfflineScheduler scheduler = OfflineSchedulerRegistry.getInstance().getScheduler("splash1");
        core.invoke(71009, null, "splash1", 2, false);
        // The second 71009 call with other arguments must reuse the scheduler registered by the
        // first, not replace it.
        assertSame(scheduler, OfflineSchedulerRegistry.getInstance().getScheduler("splash1"));
        // The flag is still true after the second call passed false, so the later arguments did
        // not change the kept scheduler.
        assertTrue(scheduler.offlineEnabled);

        scheduler.runImmediately();
        File saved = awaitSaved("splash1");
        assertEquals("splash1-a1", new JSONObject(FileOps.readString(saved)).getString("adid"));
        assertFalse(server.awaitHits("/files/splash.png", 1, 20000).isEmpty());
        assertFalse(server.awaitHits("/files/logo.png", 1, 20000).isEmpty());
    }

    /** A saved batch keeps every ad of a date in that date's folder. */
    @Test
    public void batchKeepsEveryAdOfADate() throws Exception {
        // Takes the first ad the server would serve for splash1 and clones it under two ids by
        // string replacement, so the two ads differ only in their adid.
        JSONObject served = new JSONArray(server.fill(server.slots.get("splash1"))).getJSONObject(0);
        List<AdInfo> batch = new ArrayList<>();
        for (String id : new String[]{"splash1-a1", "splash1-a2"}) {
            batch.add(new CacheAd(new JSONObject(served.toString().replace("splash1-a1", id)),
                    new AdPlacement(SdkConfig.appKey, "splash1", "splash1", "r1", 1L, 0, 3)));
        }
        new OfflineAdLoader(new AdSlot("splash1", 1, null)).saveAds(batch);
        // Lists today's folder by the same yyyy-MM-dd name the loader writes under; two entries
        // mean neither ad overwrote the other.
        String[] saved = new File(DirUtils.getOlDir("splash1") + TimeUtil.formatNow("yyyy-MM-dd")).list();
        assertEquals(2, saved.length);
    }

    /** The key given by Core 71012 goes with the next ad request: the ad saved from it (71005) carries it. */
    @Test
    public void appKeyGoesWithTheNextRequest() throws Exception {
        // splash2 is served splash1's content, so its saved ad's id still ends in splash1-a1,
        // which is what awaitSaved looks for.
        server.slots.put("splash2", server.slots.get("splash1"));
        Core core = new Core();
        core.invoke(71012, null, "appkey-t4a");
        core.invoke(71005, null, "splash2");
        OfflineSchedulerRegistry.getInstance().getScheduler("splash2").runImmediately();

        JSONObject ad = new JSONObject(FileOps.readString(awaitSaved("splash2")));
        assertEquals("appkey-t4a", ad.getJSONObject("torchext").getString("appkey"));
    }

    /** The "<id>.d" file of today's folder of the slot, once written. */
    private static File awaitSaved(String slotKey) throws InterruptedException {
        File today = new File(DirUtils.getOlDir(slotKey) + TimeUtil.formatNow("yyyy-MM-dd"));
        File[] found = new File[1];
        TestHost.await(() -> {
            // Matches by name suffix only, so any slot whose served ad id ends in splash1-a1 is
            // found.
            File[] files = today.listFiles((dir, name) -> name.endsWith("splash1-a1.d"));
            found[0] = files == null || files.length == 0 ? null : files[0];
            // An empty file counts as not yet written, so the poll goes on until the file has
            // content.
            return found[0] != null && found[0].length() > 0;
        }, 20000);
        assertNotNull("no saved ad in " + today, found[0]);
        return found[0];
    }
}
