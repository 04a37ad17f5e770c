/*
 * Follows a remote splash video for slot video1 from an online load on a mobile network to its
 * download after a switch to Wi-Fi. The load puts the video on the wifidown queue file in the
 * shared folder instead of fetching it. Making a connected Wi-Fi network active in the shadow and
 * broadcasting CONNECTIVITY_ACTION drains the queue, which writes the video to the ad resource
 * folder.
 */
package com.ak.torch.core.loader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.Core;
import com.ak.torch.shell.Recorder;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** An online splash with a remote video off Wi-Fi queues the video ("wifidown"); a Wi-Fi connectivity change drains it. */
@RunWith(RobolectricTestRunner.class)
public class WifiQueueTest {

    @Test
    public void videoWaitsForWifiThenDownloads() throws Exception {
        StandInServer server = TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's default active network is mobile: the splash load (Core 71006, mode 0 = online) queues the video
        Recorder listener = new Recorder();
        new Core().invoke(71006, null, "video1", 0, listener);
        assertEquals(1, server.awaitHits("/adsdk", 1, 20000).size());
        String url = server.baseUrl() + "/files/v.mp4";
        // The stored video's file name is the MD5 of its URL bytes, so the expected path is
        // computed from the server's base URL.
        File video = new File(DirUtils.getAdResDir(), StandInServer.md5(url.getBytes(StandardCharsets.UTF_8)));
        File queue = new File(DirUtils.getSharedDir(), "wifidown");
        // A length above 2 bytes is taken to mean the queue file holds an entry, not just an empty
        // structure.
        assertTrue(TestHost.await(() -> queue.exists() && queue.length() > 2, 20000));
        assertEquals(0, server.hitsTo("/files/v.mp4").size());
        assertTrue(!video.exists());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestHost.await(video::exists, 20000));
        // Comparing MD5s checks that the whole file arrived intact, not just that it exists.
        assertEquals(StandInServer.md5(server.files.get("v.mp4")), StandInServer.md5(Files.readAllBytes(video.toPath())));
    }
}
