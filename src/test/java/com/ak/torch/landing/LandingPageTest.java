/*
 * Drives the landing page TorchActivity with type 1, started directly from an intent, and checks
 * loading, navigation, link handling, toolbar, back key and error display through ShadowWebView.
 * No real page loads, so WebView callbacks are called by hand on the clients the page registered.
 * Event reports are checked only at the end: uploadedEvents runs the report scheduler once, and
 * the test counts report types 91, 93 and 94 in what the server received from both activities
 * built in the test.
 */
package com.ak.torch.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ak.torch.TestHost;
import com.ak.torch.game.engine.Engine;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.shell.server.StandInServer;

import java.lang.reflect.Constructor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Landing page in TorchActivity type 1 (as AdActionHandler opens it), driven through ShadowWebView. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Depth-first search for the first TextView, at any depth, whose text equals the given text;
     * null when none matches.
     */
    private static TextView button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
                return button((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** Runs the report upload task once (its own period is 30 s); returns all uploaded event reports. */
    private static String uploadedEvents(StandInServer server) throws Exception {
        int before = server.hitsTo("/report/event").size();
        // The scheduler is created through its private no-arg constructor and run once on this
        // thread, rather than waiting for its period.
        Constructor<?> c = Class.forName("com.ak.torch.core.report.scheduler.ReportScheduler").getDeclaredConstructor();
        c.setAccessible(true);
        ((Runnable) c.newInstance()).run();
        StringBuilder all = new StringBuilder();
        // Waits until at least one upload beyond the earlier count has arrived, then joins the
        // text of every upload so far.
        server.awaitHits("/report/event", before + 1, 10000).forEach(hit -> all.append(hit.text()));
        return all.toString();
    }

    private static int count(String reports, int type) {
        // The word boundary keeps the count exact: for 93 it matches "type":93 but not "type":930.
        Matcher m = Pattern.compile("\"type\":" + type + "\\b").matcher(reports);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    private static void back(TorchActivity activity) {
        // DOWN then UP, a full key press, unlike the lone UP used on the reward video page.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void landingPageLoadsNavigatesHandlesLinksAndErrors() throws Exception {
        StandInServer server = TestHost.setUp();
        // Two separate Engine instances receive the two setup codes in the same order as in the ad
        // tests.
        new Engine().invoke(2001002);
        new Engine().invoke(2001001);
        String url = server.baseUrl() + "/landing/p.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorchActivity.class)
                .putExtra("type", 1).putExtra("url", url).putExtra("key", "k1");
        ActivityController<TorchActivity> page = Robolectric.buildActivity(TorchActivity.class, intent).setup();
        TorchActivity activity = page.get();
        LandingPageView view = (LandingPageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView web = shadowOf(view.webView);
        assertEquals(url, web.getLastLoadedUrl());
        // The page reused for a new intent loads that intent's url.
        page.newIntent(new Intent(intent).putExtra("url", url + "?2"));
        assertEquals(url + "?2", web.getLastLoadedUrl());

        // Only the first page finish is reported (93); the progress bar shows while loading.
        WebViewClient client = web.getWebViewClient();
        // Started and finished show and hide the progress bar; the second pair, for url#2, must
        // not add a second 93 report.
        client.onPageStarted(view.webView, url, null);
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        client.onPageFinished(view.webView, url);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        client.onPageStarted(view.webView, url + "#2", null);
        client.onPageFinished(view.webView, url + "#2");

        // Links: .apk and foreign schemes are taken over and reported (91), tel: is swallowed, http stays.
        assertTrue(client.shouldOverrideUrlLoading(view.webView, server.baseUrl() + "/files/app.apk"));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, "tel:10086"));
        assertFalse(client.shouldOverrideUrlLoading(view.webView, "https://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, "market://details?id=x"));

        // Toolbar and back key.
        button(view, "刷新").performClick();
        assertEquals(1, web.getReloadInvocations());
        web.setCanGoBack(true);
        // With history, back goes back once and keeps the page open; without it, the same key
        // press finishes the activity.
        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        back(activity);
        assertTrue(activity.isFinishing());

        // An error of the first load shows the error layer and is reported once (94); "重试" closes the page.
        TorchActivity second = Robolectric.buildActivity(TorchActivity.class, intent).setup().get();
        view = (LandingPageView) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(view.webView).getWebViewClient().onReceivedError(view.webView, -2, "failed", url);
        // A 404 title after the error must not add a second 94 report.
        shadowOf(view.webView).getWebChromeClient().onReceivedTitle(view.webView, "Error 404");
        TextView retry = button(view, "重试");
        // The retry button's parent is the error layer, shown after the error.
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        retry.performClick();
        assertTrue(second.isFinishing());

        String reports = uploadedEvents(server);
        // Expected counts: one 93 for the first finish, one 94 for the error, two 91 for the apk
        // and market links.
        assertEquals(reports, 1, count(reports, 93));
        assertEquals(1, count(reports, 94));
        assertEquals(2, count(reports, 91));
    }
}
