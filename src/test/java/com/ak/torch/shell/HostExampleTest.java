/*
 * Drives HostExample against a live StandInServer on an ephemeral local port. It uses the
 * Robolectric application as context for the ad load and a Robolectric-built activity for the
 * banner. Output from both steps goes into one buffer, which the assertions then read.
 */
package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ak.torch.TestHost;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.shell.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the host example loads the stand-in's two native ads of slot s1 and prints them, then
 * shows a banner in an activity and prints its listener calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExampleTest {

    @Test
    public void hostExampleLoadsNativeAdsAndShowsABanner() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the byte buffer at once. The banner check below
        // reads the buffer, not the stream, so it depends on this.
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        StandInServer server = new StandInServer().start();
        try {
            List<BridgeObject> ads = HostExample.run(RuntimeEnvironment.getApplication(), server.baseUrl(), out);
            assertEquals(2, ads.size());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HostExample.showBanner(activity, out);
            assertTrue(TestHost.await(() -> bytes.toString(StandardCharsets.UTF_8).contains("banner onAdShow"), 60000));
        } finally {
            // Runs even when an assertion fails, so the server is always stopped and the captured
            // lines still appear in the test log.
            server.stop();
            System.out.print(bytes.toString(StandardCharsets.UTF_8));
        }
    }
}
