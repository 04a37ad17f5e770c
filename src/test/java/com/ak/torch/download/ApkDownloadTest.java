/*
 * Holds the shared APK download helpers and one test that takes a download ad from start to
 * installed package. registerDownloadAd loads slot s1 and registers its second ad for a
 * host-handled download. until polls the Recorder while idling the main looper, and
 * onlyNotification returns the single posted notification. The test starts and pauses through
 * CoreBridge 103002 codes and switches the shadow network between mobile and Wi-Fi to pause and
 * resume by broadcast. It clears in-memory ad state to resume from the notification, then checks
 * the install intent and the package-added callback. The 73206 status reads 2 after the pause, 3
 * after completion and 6 after the install.
 */
package com.ak.torch.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.bridge.CoreBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.Core;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.download.extend.ApkDownloadManager;
import com.ak.torch.shell.Recorder;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The host's APK download of a registered download ad: start, network pause and resume, pause, resume from the notification, install. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    /**
     * The package name reported as installed at the end; 78008 must echo it.
     */
    static final String PKG = "com.example.standin.app";

    /** Loads slot s1 through Core 71003/73001 and clicks its APK ad with flag 2 (host handles it), which registers it. */
    static BridgeObject registerDownloadAd() throws Exception {
        // The ad at index 1 of the loaded list is the one clicked, so the load must deliver at
        // least two ads.
        ArrayList<JSONObject> slots = new ArrayList<>(List.of(new JSONObject().put("key", "s1").put("count", 2)));
        Recorder loadListener = new Recorder();
        BridgeObject loader = (BridgeObject) new Core().invoke(71003, null, loadListener, slots);
        loader.invoke(73001);
        BridgeObject ad = (BridgeObject) ((List<?>) until(loadListener, 73101, null).args()[0]).get(1);
        ad.invoke(73202, null, null, 2, null);
        return ad;
    }

    /** Idles the main looper until the recorder gets {@code code}; earlier calls go to {@code seen}. */
    static Recorder.Call until(Recorder recorder, int code, List<Recorder.Call> seen) throws Exception {
        // The 30 s limit is wall clock. Each pass idles the main looper so posted callbacks run,
        // then waits up to 20 ms for one call.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            TestHost.idle();
            Recorder.Call call = recorder.next(20);
            if (call != null && call.code() == code) {
                return call;
            }
            // Calls with other codes are dropped when seen is null, so they cannot be asserted
            // later.
            if (call != null && seen != null) {
                seen.add(call);
            }
        }
        throw new AssertionError("no " + code + " within 30 s; saw " + seen);
    }

    static Notification onlyNotification() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Fails unless exactly one notification is posted, so each stage must leave a single
        // notification rather than add one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void downloadPauseResumeVerifyInstall() throws Exception {
        StandInServer server = TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // the host declares its provider; Core 71001 (SDK init) derives the installer's content authority from it
        ProviderInfo provider = new ProviderInfo();
        provider.name = "com.ak.torch.shell.provider.TorchProvider";
        provider.packageName = app.getPackageName();
        provider.authority = app.getPackageName() + ".torchadsdkprovider";
        // The provider must be registered before 71001, because init derives the authority from
        // it; the install URI is checked against that authority.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        new Core().invoke(71001);

        Recorder host = new Recorder();
        CoreBridge bridge = new CoreBridge();
        bridge.invoke(103002, 100, host);
        BridgeObject ad = registerDownloadAd();
        String key = (String) ad.invoke(73209);
        String md5 = StandInServer.md5(server.files.get("app.apk"));

        // A delay of 300 ms per chunk keeps the transfer slow enough for the pause and network
        // events to happen before it finishes.
        server.chunkDelayMs = 300;
        bridge.invoke(103002, 21, null, key);
        assertEquals(Set.of(key), until(host, 78001, null).args()[0]);
        until(host, 78002, null);
        // off Wi-Fi (Robolectric's default network is mobile) the download pauses, back on Wi-Fi it goes on
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(host, 78006, null);
        // Making a connected Wi-Fi network active and then broadcasting resumes the same download
        // (78007, then 78002).
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(host, 78007, null);
        until(host, 78002, null);
        bridge.invoke(103002, 22, key);
        until(host, 78006, null);
        // the start code continues a paused download from its bytes: a resume (78007), no new start
        List<Recorder.Call> seen = new ArrayList<>();
        bridge.invoke(103002, 21, null, key);
        until(host, 78007, seen);
        until(host, 78002, seen);
        bridge.invoke(103002, 22, key);
        until(host, 78006, seen);
        assertFalse(seen.stream().anyMatch(c -> c.code() == 78001));
        assertEquals(2, ad.invoke(73206));
        Notification paused = onlyNotification();
        assertEquals("已暂停，点击继续", paused.extras.getString(Notification.EXTRA_TEXT));

        // as in a new process, the ads in memory are gone: the tap finds the ad by its download tag
        ((Map<?, ?>) ReflectionHelpers.getStaticField(AdRegistry.class, "ADS")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(ApkDownloadManager.getInstance(), "appEntries")).clear();
        // tapping the paused notification resumes from the bytes on disk (Range): no new start (78001)
        server.chunkDelayMs = 0;
        // With both registries empty, this tap has only the notification to go on. The chunk delay
        // was reset to 0 just before, so the resumed transfer finishes quickly.
        paused.contentIntent.send();
        until(host, 78007, null);
        seen.clear();
        assertEquals(Set.of(key), until(host, 78003, seen).args()[0]);
        assertFalse(seen.stream().anyMatch(c -> c.code() == 78001));
        // Exactly one file in the APK folder, with the served APK's MD5, shows that the resumed
        // bytes joined the first part correctly.
        File[] apks = new File(DirUtils.getApkDir()).listFiles();
        assertEquals(1, apks.length);
        assertEquals(md5, StandInServer.md5(Files.readAllBytes(apks[0].toPath())));
        assertEquals(3, ad.invoke(73206));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + provider.authority + apks[0].getAbsolutePath(), install.getDataString());

        // the system reports the package added: install tracking and 78008 (keys, package)
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Recorder.Call done = until(host, 78008, null);
        assertEquals(Set.of(key), done.args()[0]);
        assertEquals(PKG, done.args()[1]);
        // Install tracking fires once for the added package.
        assertEquals(1, server.awaitHits("/track/ins", 1, 10000).size());
        assertEquals(6, ad.invoke(73206));
    }
}
