/*
 * Starts Core as a host would and follows each task it schedules to its result: the cloud POST,
 * the uninstall record, cache cleaning, device collection and the report upload. It also covers
 * crash reporting and the 76001 page bridge. Before each test, watchTimer swaps TaskManager's
 * private timer for a WatchedTimer, which records every scheduled task in the static ARMED list.
 * ARMED and the TaskManager singleton outlive single tests, so tests take a mark of ARMED's size
 * before a call and read only what was armed after it. Tasks armed with long delays are run by
 * hand through their recorded objects instead of being waited for.
 */
package com.ak.torch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.ak.common.AppContext;
import com.ak.task.Task;
import com.ak.task.TaskManager;
import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.core.report.scheduler.ReportScheduler;
import com.ak.torch.core.task.CacheCleanTask;
import com.ak.torch.core.task.DeviceCollectorTask;
import com.ak.torch.core.task.cloud.CoreUpdateTask;
import com.ak.torch.core.uninstall.UninstallTask;
import com.ak.torch.game.engine.Engine;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Core 71001 start-up, crash reports and the default page bridge 76001. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartupTest extends TestHost.WithServer {

    /** Every task TaskManager arms, in order (re-arms included); the timer itself is TaskManager's, only watched. */
    private static final List<Task> ARMED = new CopyOnWriteArrayList<>();

    @Before
    public void watchTimer() throws Exception {
        // The timer is reached by reflection on the private field "timer", so renaming that field
        // makes every test here fail with NoSuchFieldException.
        Field timer = TaskManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // A WatchedTimer is installed only when one is not already present, so the instance keeps
        // a single timer across tests.
        if (!(timer.get(TaskManager.getInstance()) instanceof WatchedTimer)) {
            timer.set(TaskManager.getInstance(), new WatchedTimer());
        }
    }

    /**
     * Each start-up task is armed once and reaches its result: the cloud POST (10 ms), the uninstall check (at once),
     * cache clean and device report (armed 30 s ahead, so their own objects are fired now), and the report upload
     * carrying the device report. A second 71001 on the same Core arms nothing and only logs.
     */
    @Test
    public void startUpRunsEachTaskOnce() throws Exception {
        // Record files from an earlier run are removed. The existence of uninstall_check, awaited
        // below, then shows the check ran during this start-up.
        for (String record : new String[]{"core_update", "device_collector", "uninstall_check"}) {
            new File(DirUtils.getSingleDir() + record).delete();
        }
        File stale = new File(DirUtils.getAdResDir(), "stale.png");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // The file is dated six days back, and CacheCleanTask must delete it when run.
        stale.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
        Class<?>[] startUp = {CoreUpdateTask.class, DeviceCollectorTask.class, CacheCleanTask.class, UninstallTask.class};

        Core core = new Core();
        // The mark taken before 71001 limits the later counts to tasks armed by this start-up.
        int mark = ARMED.size();
        core.invoke(71001);
        List<Task> armed = since(mark);
        for (Class<?> type : startUp) {
            // instances removes duplicates, so a task object that re-armed itself still counts
            // once; a second, separate object of the same type would fail this check.
            assertEquals(type.getSimpleName(), 1, instances(armed, type).size());
        }

        assertEquals("POST", server.awaitHits("/cloud", 1, 20000).get(0).method());
        assertTrue(TestHost.await(new File(DirUtils.getSingleDir() + "uninstall_check")::exists, 20000));
        // The recorded task is run on the test thread instead of waiting for its 30 s delay.
        instances(armed, CacheCleanTask.class).get(0).run();
        assertFalse(stale.exists());
        instances(armed, DeviceCollectorTask.class).get(0).run();
        assertTrue(AppContext.getSharedPreferences("torch_game_sdk_config").getLong("last_upload_time", 0) > 0);
        // The search starts from 0 because the ReportScheduler may have been armed before the
        // mark. The newest one is taken, and running it sends the queued device report.
        List<Task> schedulers = instances(since(0), ReportScheduler.class);
        schedulers.get(schedulers.size() - 1).run();
        assertEquals("POST", server.awaitHits("/report/device", 1, 20000).get(0).method());

        // A second 71001 on the same Core must arm nothing new; the loop below re-counts from the
        // same mark.
        core.invoke(71001);
        for (Class<?> type : startUp) {
            assertEquals(type.getSimpleName(), 1, instances(since(mark), type).size());
        }
        // Both 71001 calls log "initSDK", so there are two entries even though only the first call
        // armed tasks.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("initSDK")).count());
    }

    /**
     * An uncaught throwable from SDK code is reported as 700000 once, a foreign one is not; both reach the host's
     * handler. The report waiting in the queue is sent by the next process's upload.
     */
    @Test
    public void uncaughtSdkThrowableIsReportedAndPassedOn() throws Exception {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The list handler is installed before the set-up so that the CrashHandler installed by
        // 2001002 wraps it and passes throwables on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Core core = new Core();
        core.invoke(71002);
        new Engine().invoke(2001002);
        core.invoke(71001);

        Error foreign = new Error("host fault");
        // With no frames and a host thread name, this error is the foreign case: it is passed on
        // but not reported.
        foreign.setStackTrace(new StackTraceElement[0]);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("crash-host"), foreign);
        // The exception is thrown on a real thread so it reaches the default handler just as an
        // uncaught crash would.
        Thread sdkThread = new Thread(() -> {
            throw new IllegalStateException("sdk fault");
        }, "crash-sdk");
        sdkThread.start();
        sdkThread.join();
        assertEquals(2, passedOn.size());

        // as in the next process, the queue's memory is gone: the upload sends the reports kept in its file
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ReportScheduler.class, "QUEUE")).clear();
        // Setting loaded to false makes the scheduler read its queue file again, which is how the
        // crash report persisted earlier gets uploaded.
        ReflectionHelpers.setStaticField(ReportScheduler.class, "loaded", false);
        List<Task> schedulers = instances(since(0), ReportScheduler.class);
        schedulers.get(schedulers.size() - 1).run();
        assertTrue(TestHost.await(() -> errorReports().contains("crash-sdk"), 20000));
        // Splitting with limit -1 yields one more piece than there are matches, so 2 means exactly
        // one 700000 report.
        assertEquals(2, errorReports().split("\"code\":700000", -1).length);
        assertFalse(errorReports().contains("crash-host"));
    }

    /** Core 76001 hands the host a page bridge whose hooks do nothing. */
    @Test
    public void defaultPageBridgeDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBridge bridge = (ActivityBridge) new Core().invoke(76001);
        bridge.onInit(activity);
        bridge.onCreate(null);
        bridge.onStart();
        bridge.onResume();
        // false means the bridge does not consume the back key.
        assertFalse(bridge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        bridge.onPause();
        bridge.onStop();
        bridge.onDestroy();
        assertFalse(activity.isFinishing());
        // No activity may have been started by any hook of the bridge.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String errorReports() {
        return server.hitsTo("/report/error").stream().map(StandInServer.Hit::text).collect(Collectors.joining());
    }

    /**
     * ARMED is copied first, so the returned sublist is a snapshot that later arming cannot
     * change. A mark larger than the current size throws.
     */
    private static List<Task> since(int mark) {
        List<Task> all = new ArrayList<>(ARMED);
        return all.subList(mark, all.size());
    }

    private static List<Task> instances(List<Task> tasks, Class<?> type) {
        // distinct() matters because a task that re-arms itself appears in ARMED more than once.
        return tasks.stream().filter(type::isInstance).distinct().collect(Collectors.toList());
    }

    /** A single-thread timer like TaskManager's own that also notes each armed task. */
    private static final class WatchedTimer extends ScheduledThreadPoolExecutor {
        WatchedTimer() {
            // The thread is a daemon so that armed but unfired tasks do not keep the test JVM
            // alive.
            super(1, r -> {
                Thread thread = new Thread(r, "ak-task-timer");
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable job, long delay, TimeUnit unit) {
            try {
                // Reads the private "task" field of whatever Runnable TaskManager schedules. A job
                // without that field throws IllegalStateException out of schedule, failing the
                // arming call.
                Field task = job.getClass().getDeclaredField("task");
                task.setAccessible(true);
                ARMED.add((Task) task.get(job));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // After recording, scheduling proceeds normally, so tasks still fire on their own
            // delays.
            return super.schedule(job, delay, unit);
        }
    }
}
