/*
 * Walks one registered download ad through failed APK downloads, using CoreBridge codes and the
 * host Recorder. The test server first serves bytes whose MD5 differs from the ad's, then no file,
 * then the real file slowly. This lets the test observe a failure, a retry from the notification
 * and a cancel mid-transfer. The checks read the ad's status through 73206, the APK folder, the
 * server's error report and the single notification, using helpers from ApkDownloadTest.
 */
package com.ak.torch.download;

import static com.ak.torch.download.ApkDownloadTest.onlyNotification;
import static com.ak.torch.download.ApkDownloadTest.registerDownloadAd;
import static com.ak.torch.download.ApkDownloadTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.bridge.CoreBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;
import com.ak.torch.shell.Recorder;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Failed APK downloads (MD5 mismatch, HTTP 404), retry from the notification, cancel, and CoreBridge 104001/8001. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadFailureTest {

    private static String[] apkFiles() {
        String[] names = new File(DirUtils.getApkDir()).list();
        // list() returns null when the folder does not exist yet, which counts as no files.
        return names == null ? new String[0] : names;
    }

    @Test
    public void failuresRetryCancelAndHostState() throws Exception {
        StandInServer server = TestHost.setUp();
        Recorder host = new Recorder();
        CoreBridge bridge = new CoreBridge();
        bridge.invoke(103002, 100, host);
        BridgeObject ad = registerDownloadAd();
        String key = (String) ad.invoke(73209);
        byte[] apk = server.files.get("app.apk");
        String tag = StandInServer.md5(apk);

        // served bytes differ from the ad's app_md5: the finished file is deleted and the host hears failure
        server.files.put("app.apk", new byte[apk.length]);
        bridge.invoke(103002, 21, null, key);
        List<Recorder.Call> seen = new ArrayList<>();
        assertEquals(Set.of(key), until(host, 78004, seen).args()[0]);
        // No 78003 may come before the 78004 failure.
        assertFalse(seen.stream().anyMatch(c -> c.code() == 78003));
        assertEquals(0, apkFiles().length);
        // An empty result after 2 s means no download-done tracking was sent for the deleted file.
        assertTrue(server.awaitHits("/track/dl_done", 1, 2000).isEmpty());

        // HTTP 404: failed (status 4), "retry" notification
        server.files.remove("app.apk");
        bridge.invoke(103002, 21, null, key);
        until(host, 78004, null);
        assertEquals(4, ad.invoke(73206));
        Notification failed = onlyNotification();
        assertEquals("下载失败，点击重试", failed.extras.getString(Notification.EXTRA_TEXT));

        // SDK init starts the report upload; both failures were reported (13060012 MD5, 13060001 http status)
        new Core().invoke(71001);
        String errors = server.awaitHits("/report/error", 1, 20000).get(0).text();
        assertTrue(errors, errors.contains("13060012") && errors.contains("13060001"));

        // tapping the retry notification restarts the download for the failed keys
        server.files.put("app.apk", apk);
        // A 300 ms delay per chunk keeps the retried download running long enough for 8001 and the
        // cancel to land mid-transfer.
        server.chunkDelayMs = 300;
        failed.contentIntent.send();
        assertEquals(Set.of(key), until(host, 78007, null).args()[0]);

        // 8001 forgets the waiting keys (events then carry none); cancel mid-transfer deletes the file
        bridge.invoke(8001);
        until(host, 78002, null);
        bridge.invoke(103002, 23, key);
        assertNull(until(host, 78005, null).args()[0]);
        assertEquals(5, ad.invoke(73206));
        assertEquals(0, apkFiles().length);

        // 104001: the host reports the task's state by task key (the APK MD5)
        bridge.invoke(104001, tag, "2");
        assertEquals(2, ad.invoke(73206));
    }
}
