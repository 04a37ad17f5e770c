/*
 * Shows an interstitial ad for slot "inter1" in a dialog and checks its sizing, label, click
 * tracking, back-key handling and close reporting against StandInServer. Each test first calls
 * TestHost.setUp and then ware(), which builds a fresh Engine, invokes 2001002 then 2001001,
 * creates the interstitial object for a new activity and attaches a recording listener. Comparing
 * the whole calls string checks order as well as count: load success strictly before show, and
 * nothing else.
 */
package com.ak.torch.game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.TestHost;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.game.common.listeners.InterstitialAdListener;
import com.ak.torch.shell.server.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Interstitial through Engine 2101002: the dialog shows the ad, a tap clicks it, back closes it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * The listener appends to it and await polls it; its toString gives the "[loaded, show]" form
     * the tests compare.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Engine 2101002 for slot inter1 with a listener that records its calls. */
    private BridgeObject ware() {
        Engine engine = new Engine();
        engine.invoke(2001002);
        engine.invoke(2001001);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned object controls the ad only through numeric invoke codes, as the banner
        // does.
        BridgeObject ware = (BridgeObject) engine.invoke(2101002, "inter1", activity);
        ware.invoke(2102002, new InterstitialAdListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdLoadSuccess() { calls.add("loaded"); }
            @Override public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
        });
        return ware;
    }

    @Test
    public void interstitialShowsClicksAndClosesOnBack() throws Exception {
        StandInServer server = TestHost.setUp();
        BridgeObject ware = ware();
        // As with the banner, this one code loads and then shows, with no separate show step.
        ware.invoke(2103001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("show"), 20000));
        assertEquals("[loaded, show]", calls.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 300x250 on a 320 px wide screen: at most 80 % of the width, aspect kept.
        ViewGroup adView = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The content view wraps the ad view as its child 0.
        adView = (ViewGroup) adView.getChildAt(0);
        assertEquals(256, adView.getLayoutParams().width);
        // Worked: 80 % of 320 is 256, and keeping 300:250 gives 250 * 256 / 300 = 213.3, cut to
        // 213.
        assertEquals(213, adView.getLayoutParams().height);
        // Child 0 holds the image and child 2 the ad label, the same positions as in the banner
        // container.
        ImageView image = (ImageView) adView.getChildAt(0);
        assertTrue(image.getDrawable() != null);
        assertEquals("广告·插屏", ((TextView) adView.getChildAt(2)).getText().toString());
        assertEquals(1, server.awaitHits("/track/imp", 1, 10000).size());

        long t = android.os.SystemClock.uptimeMillis();
        // The tap goes to the image itself; it counts as an ad click and sends one click track.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 31, 41, 0));
        assertTrue(TestHost.await(() -> calls.contains("click"), 10000));
        assertEquals(1, server.awaitHits("/track/clk", 1, 10000).size());

        // Back closes only on UP after DOWN.
        adView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestHost.idle();
        // A lone UP, with no DOWN before it, leaves the dialog open.
        assertTrue(dialog.isShowing());
        adView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        adView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // DOWN followed by UP closes it: close callback, dialog dismissed, one ad_close hit.
        assertTrue(TestHost.await(() -> calls.contains("close"), 10000));
        assertFalse(dialog.isShowing());
        assertEquals(1, server.awaitHits("/track/ad_close", 1, 10000).size());
    }

    /** An ad without a width ("w") is shown at zero size instead of failing the render. */
    @Test
    public void adWithoutWidthStillLoadsAndShows() throws Exception {
        StandInServer server = TestHost.setUp();
        // Removes the "w": 300 field from inter1's answer; load and show must still arrive in the
        // usual order.
        server.slots.put("inter1", server.slots.get("inter1").replace("\"w\": 300, ", ""));
        ware().invoke(2103001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("show"), 20000));
        assertEquals("[loaded, show]", calls.toString());
    }
}
