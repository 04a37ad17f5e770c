/*
 * Runs Core 71001 against a server that serves a cloud switch and a core update, then checks where
 * their values end up and when the downloaded core is accepted. The switch is cached in
 * cloud_switch_cache, and its DEFAULTCORE flag is stored in the torch_game_sdk_config preferences.
 * The next OfflineScheduler reads its offline_interval. A core_update file in the single folder
 * appears after the run. The update is tried twice: a jar whose md5 does not match leaves no
 * newcore file, and after the core_update file is deleted, CoreUpdateTask.schedule with the
 * matching md5 installs newcore.jar.
 */
package com.ak.torch.core.task.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.download.DownloadCallback;
import com.ak.download.FileDownloader;
import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.Core;
import com.ak.torch.core.loader.offline.OfflineScheduler;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily cloud config / core update job that Core 71001 schedules. */
@RunWith(RobolectricTestRunner.class)
public class CoreUpdateTaskTest {

    /**
     * The %s is filled with the expected md5 and the %d with the version number.
     */
    private static final String JAR = "{\"sdk_url\":\"${BASE}/files/core.jar\",\"md5\":\"%s\",\"ver\":%d}";

    @Test
    public void servedSwitchReachesOfflineSchedulerAndCoreNeedsRightMd5() throws Exception {
        StandInServer server = TestHost.setUp();
        server.cloudSwitch = "{\"DEFAULTCORE\":true,\"offline_interval\":3}";
        // This fixed md5 is not core.jar's hash, so this first update must be rejected.
        server.cloudUpdate = String.format(JAR, "0123456789abcdef0123456789abcdef", 1);
        Core core = new Core();
        core.invoke(71001);

        StandInServer.Hit post = server.awaitHits("/cloud", 1, 20000).get(0);
        assertEquals("POST", post.method());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), new JSONObject(post.text()).getString("apppkg"));
        File cache = new File(DirUtils.getCoreDir() + "cloud_switch_cache");
        // The cache is polled until it holds offline_interval, because it is written after the
        // POST has been answered.
        assertTrue(TestHost.await(() -> read(cache).contains("offline_interval"), 20000));
        assertEquals(3, new JSONObject(read(cache)).getInt("offline_interval"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("torch_game_sdk_config", 0)
                .getBoolean("default_core_switch", false));
        assertTrue(new File(DirUtils.getSingleDir() + "core_update").isFile());

        // the offline refresh started by Core 71005 takes its interval (hours) from the served switch
        core.invoke(71005, null, "off1");
        OfflineScheduler scheduler = OfflineSchedulerRegistry.getInstance().getScheduler("off1");
        Field interval = OfflineScheduler.class.getDeclaredField("blockIntervalMs");
        interval.setAccessible(true);
        // An interval of 3 hours from the switch gives 3 × 3,600,000 = 10,800,000 ms.
        assertEquals(3 * 3600000L, interval.getLong(scheduler));

        // wrong md5: the downloaded jar is dropped (a probe download of the same key ends after the task's callback)
        String jarUrl = server.baseUrl() + "/files/core.jar";
        server.awaitHits("/files/core.jar", 1, 20000);
        CountDownLatch probe = new CountDownLatch(1);
        // Either callback releases the latch, because only the probe's completion matters, not its
        // result.
        FileDownloader.getInstance().download(jarUrl, RuntimeEnvironment.getApplication().getFilesDir() + "/probe",
                "probe.jar", jarUrl, new DownloadCallback() {
                    @Override
                    public void onDownloadSuccess(String url, File file) {
                        probe.countDown();
                    }

                    @Override
                    public void onDownloadFailed(String url, String failed) {
                        probe.countDown();
                    }
                });
        assertTrue(probe.await(20, TimeUnit.SECONDS));
        assertTrue(Arrays.stream(new File(DirUtils.getCoreDir()).list()).noneMatch(name -> name.contains("newcore")));

        // a day later the right md5 installs newcore.jar
        server.cloudUpdate = String.format(JAR, "${MD5:/files/core.jar}", 2);
        assertTrue(new File(DirUtils.getSingleDir() + "core_update").delete());
        CoreUpdateTask.schedule();
        File newcore = new File(DirUtils.getCoreDir() + "newcore.jar");
        assertTrue(TestHost.await(newcore::exists, 20000));
        // Matching MD5s show that newcore.jar is the served core.jar byte for byte.
        assertEquals(StandInServer.md5(server.files.get("core.jar")), StandInServer.md5(Files.readAllBytes(newcore.toPath())));
        server.stop();
    }

    private static String read(File file) {
        try {
            // Returns an empty string while the file is missing or unreadable, so the polling
            // lambdas see false instead of throwing.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
