/*
 * Checks how the mode argument of Core code 71006 picks between a saved splash ad and an online
 * load for slot splash1. splash makes one request and returns the single callback its target
 * records, and key turns a success callback into the ad's key through 73209. The steps must run in
 * this order: the online load has to store its key in torch_config before the 500 step can fall
 * back to it.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ak.torch.TestHost;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.shell.Recorder;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Splash ad, offline first: Core 71006 {_, slotKey, Integer mode, target}. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class SplashAdTest extends TestHost.WithServer {

    private static Recorder.Call splash(int mode) throws InterruptedException {
        Recorder target = new Recorder();
        new Core().invoke(71006, null, "splash1", mode, target);
        Recorder.Call call = target.next(30000);
        // The 300 ms wait proves the load reports exactly once; a second callback fails the test
        // here.
        assertNull(target.next(300));
        return call;
    }

    private static String key(Recorder.Call call) {
        assertEquals(73101, call.code());
        List<?> ads = (List<?>) call.args()[0];
        assertEquals(1, ads.size());
        assertTrue(ads.get(0) instanceof NativeSplashAd);
        return (String) ((NativeSplashAd) ads.get(0)).invoke(73209);
    }

    @Test
    public void offlineFirstThenOnlineWithCachedFallback() throws Exception {
        // nothing saved today: mode 1 fails with the offline code and sends no request
        Recorder.Call call = splash(1);
        assertEquals(73102, call.code());
        assertEquals(11070001, call.args()[0]);
        assertTrue(server.hitsTo("/adsdk").isEmpty());

        // mode 0 loads online and remembers the ad id
        String key = key(splash(0));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("torch_config", 0);
        assertEquals(key, prefs.getString("splash_cache1", ""));

        // online failure in a later run (the registry's memory is gone): the remembered ad is served;
        // with none remembered the failure reaches the host
        ((Map<?, ?>) ReflectionHelpers.getStaticField(AdRegistry.class, "ADS")).clear();
        // From here every /adsdk response is HTTP 500, so the next online load can only succeed
        // from the remembered key.
        server.adStatus = 500;
        assertEquals(key, key(splash(0)));
        // Clearing torch_config removes the remembered key, so the same 500 now reaches the target
        // as a 73102 failure.
        prefs.edit().clear().commit();
        call = splash(0);
        assertEquals(73102, call.code());
        assertEquals(11021500, call.args()[0]);
    }
}
