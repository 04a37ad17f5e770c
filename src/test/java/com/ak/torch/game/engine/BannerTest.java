package com.ak.torch.game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.TestHost;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.game.common.listeners.BannerAdListener;
import com.ak.torch.game.engine.view.CloseView;
import com.ak.torch.shell.server.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Banner jobs through Engine 2101001: load, show, click, destroy; carousel ticks, visibility and close. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private StandInServer server;
    private Activity activity;
    private FrameLayout frame;
    private BridgeObject ware;
    /**
     * Copy-on-write so callbacks can append while await lambdas iterate it; entries are plain
     * tags, and a load failure is tagged "failed " plus its code.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final BannerAdListener listener = new BannerAdListener() {
        @Override public void onAdShow() { calls.add("show"); }
        @Override public void onAdClick() { calls.add("click"); }
        @Override public void onAdClose() { calls.add("close"); }
        @Override public void onAdLoadSuccess() { calls.add("loaded"); }
        @Override public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
    };

    @Before
    public void setUp() {
        server = TestHost.setUp();
        Engine engine = new Engine();
        engine.invoke(2001002);
        engine.invoke(2001001);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The listener is attached and the main looper drained before any test runs, so a test's
        // first invoke already reports to it.
        ware = (BridgeObject) engine.invoke(2101001, "banner1", frame, activity);
        ware.invoke(2102001, listener);
        TestHost.idle();
    }

    /**
     * Counts exact matches, so a duplicate callback (two "loaded" entries) shows as 2 where
     * contains would hide it.
     */
    private long count(String call) {
        return calls.stream().filter(call::equals).count();
    }

    /** Runs the carousel task that the loader scheduled (its period is 30 s). */
    private void tick(Object task) {
        ((Runnable) task).run();
        // Idling after the run lets the main-thread work the tick posts (rendering, callbacks)
        // happen before the test checks results.
        TestHost.idle();
    }

    private void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms and 2 px apart make a short, nearly still touch that counts as a
        // click rather than a long press or a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 22, 0));
    }

    @Test
    public void bannerLoadsShowsClicksAndIsDestroyed() throws Exception {
        // The test expects this one code to load and then show: "show" is awaited with no separate
        // show call.
        ware.invoke(2103001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("show"), 20000));
        ViewGroup container = (ViewGroup) frame.getChildAt(0);
        // The container takes the ad's 320 px "w" and its 50 px height as given; the width-less
        // test below strips that same "w".
        assertEquals(320, container.getLayoutParams().width);
        assertEquals(50, container.getLayoutParams().height);
        // Child 0 of the container is the image switcher and child 2 the ad label; the close
        // control sits at child 1, as the carousel test shows.
        ImageSwitcher switcher = (ImageSwitcher) container.getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable()).getBitmap());
        assertEquals("广告·横幅", ((TextView) container.getChildAt(2)).getText().toString());
        assertEquals(1, count("loaded"));
        // One show yields exactly one impression hit.
        assertEquals(1, server.awaitHits("/track/imp", 1, 10000).size());
        // Non-null while the banner is alive; after 2103002 below, the same call returns null.
        assertNotNull(ware.invoke(2103003));

        tap(switcher);
        assertTrue(TestHost.await(() -> calls.contains("click"), 10000));
        String clk = server.awaitHits("/track/clk", 1, 10000).get(0).query();
        // The click track carries the ad id from the server's answer, here "banner1-a1".
        assertTrue(clk, clk.contains("adid=banner1-a1"));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A click opens the landing page activity with type 1 and the ad's landing url, the same
        // entry LandingPageTest drives directly.
        assertEquals("com.ak.torch.shell.landingpage.TorchActivity", landing.getComponent().getClassName());
        assertEquals(1, landing.getIntExtra("type", 0));
        assertTrue(landing.getStringExtra("url").endsWith("/landing/banner1-a1.html"));

        // 2103002 ends the banner: it reports close, sets the container GONE and makes 2103003
        // return null.
        ware.invoke(2103002);
        assertTrue(TestHost.await(() -> calls.contains("close"), 10000));
        assertEquals(View.GONE, container.getVisibility());
        assertNull(ware.invoke(2103003));
        // Loading again after this must not reach the ad server: the /adsdk count stays at the
        // single hit from the first load.
        ware.invoke(2103001);
        assertEquals(1, server.hitsTo("/adsdk").size());
    }

    /** An ad without a width ("w") is rendered at zero size instead of failing the render. */
    @Test
    public void adWithoutWidthStillLoads() throws Exception {
        // Removes exactly the text "w": 320 and its trailing comma and space from the slot's JSON
        // answer, so the ad arrives with no width field.
        server.slots.put("banner1", server.slots.get("banner1").replace("\"w\": 320, ", ""));
        ware.invoke(2103001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("loaded"), 20000));
    }

    @Test
    public void carouselRendersOnlyWhenVisibleAndStopsOnClose() throws Exception {
        // Private fields are read by name, so renaming loader, viewVisible or refreshTask in the
        // banner code breaks this test.
        Object loader = ReflectionHelpers.getField(ware, "loader");
        // Out of sight: the answer is kept and rendered when the banner scrolls back into view.
        frame.scrollTo(0, 1000);
        TestHost.idle();
        ware.invoke(2103001);
        // The load finishes while the frame is scrolled 1000 px away, so the loader marks its view
        // not visible; the empty calls list shows that not even load success is reported while the
        // answer is held.
        assertTrue(TestHost.await(() -> !(Boolean) ReflectionHelpers.getField(loader, "viewVisible"), 20000));
        assertTrue(calls.isEmpty());
        frame.scrollTo(0, 0);
        // what the view root does on its next draw (Robolectric has no surface to draw on)
        ReflectionHelpers.callInstanceMethod(frame.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Firing the scroll-changed listeners after scrolling back renders the held ad: show, then
        // a single impression.
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("show"), 20000));
        assertEquals(1, server.awaitHits("/track/imp", 1, 10000).size());

        // A tick with the queue empty (one ad per request) asks again; the new ad replaces and
        // releases the first one, and load success is reported only once.
        Object task = ReflectionHelpers.getField(loader, "refreshTask");
        // Running the task directly replaces waiting out its period.
        tick(task);
        assertEquals(2, server.awaitHits("/adsdk", 2, 10000).size());
        assertTrue(TestHost.await(() -> server.hitsTo("/track/imp").size() == 2, 10000));
        // The replaced first ad sends one ad_close, while the listener gets no second "loaded".
        assertEquals(1, server.awaitHits("/track/ad_close", 1, 10000).size());
        assertEquals(1, count("loaded"));

        ViewGroup container = (ViewGroup) frame.getChildAt(0);
        // The CloseView sits inside a wrapper at child 1 of the container, and the click is
        // performed on that wrapper.
        CloseView close = (CloseView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        ((View) close.getParent()).performClick();
        assertTrue(TestHost.await(() -> calls.contains("close"), 10000));
        // After close the container keeps a height of 1, where 2103002 in the first test sets it
        // GONE.
        assertEquals(1, container.getLayoutParams().height);
        // The second ad_close is for the ad on screen when close was clicked.
        assertEquals(2, server.awaitHits("/track/ad_close", 2, 10000).size());
        // Close clears the loader's task reference; ticking the old task object afterwards must
        // not request again, so /adsdk stays at 2.
        assertNull(ReflectionHelpers.getField(loader, "refreshTask"));
        tick(task);
        assertEquals(2, server.hitsTo("/adsdk").size());
    }
}
