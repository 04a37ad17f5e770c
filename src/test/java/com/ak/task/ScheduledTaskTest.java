/*
 * Robolectric tests of TaskManager. The first checks that a repeat submit of a ScheduledTask waits
 * until INTERVAL has passed since the last run, unless the task is created as immediate. The
 * second checks that cancel stops a periodic Task. Runs are recorded as wall-clock times in a
 * static list shared by every Probe, so the three submits in the first test build one sequence.
 */
package com.ak.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.torch.TestHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the scheduled jobs (core update, device report, offline refresh, cache clean) rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTaskTest {

    private static final long INTERVAL = 3000L;
    private static final List<Long> runs = new CopyOnWriteArrayList<>();

    private static final class Probe extends ScheduledTask {
        Probe(boolean immediate) {
            super("probe", INTERVAL, immediate);
        }

        @Override
        protected void execute() {
            runs.add(System.currentTimeMillis());
        }

        /**
         * Every Probe returns this same directory under the test application's files dir and the
         * same name "probe", so later Probes see the run recorded by earlier ones.
         */
        @Override
        protected String getStoreDir() {
            return RuntimeEnvironment.getApplication().getFilesDir() + "/single/";
        }
    }

    /** The persisted last run gates a second submit until the interval is over; the immediate flag skips the gate. */
    @Test
    public void secondRunWaitsForIntervalUnlessImmediate() throws Exception {
        TaskManager.getInstance().submit(new Probe(false));
        assertTrue(TestHost.await(() -> runs.size() == 1, 10000));

        TaskManager.getInstance().submit(new Probe(false));
        assertTrue(TestHost.await(() -> runs.size() == 2, INTERVAL + 10000));
        // Allows 100 ms of slack below INTERVAL: a second run 2950 ms after the first passes,
        // while one after 2800 ms fails.
        assertTrue("waited " + (runs.get(1) - runs.get(0)), runs.get(1) - runs.get(0) >= INTERVAL - 100);

        long submitted = System.currentTimeMillis();
        TaskManager.getInstance().submit(new Probe(true));
        assertTrue(TestHost.await(() -> runs.size() == 3, 10000));
        // The immediate run must start within INTERVAL - 1000 = 2000 ms of its submit, which shows
        // it did not wait out the interval.
        assertTrue(runs.get(2) - submitted < INTERVAL - 1000);
    }

    /** Cancelling a periodic task stops its runs. */
    @Test
    public void cancelStopsPeriodicTask() throws Exception {
        AtomicInteger count = new AtomicInteger();
        Task task = new Task() {
            @Override
            protected void execute() {
                count.incrementAndGet();
            }
        };
        task.setPeriod(50);
        TaskManager.getInstance().submit(task);
        assertTrue(TestHost.await(() -> count.get() >= 3, 10000));

        TaskManager.getInstance().cancel(task);
        // The first sleep lets a run already under way at cancel finish before the count is taken;
        // the second sleep then must see no further runs.
        Thread.sleep(200);
        int afterCancel = count.get();
        Thread.sleep(600);
        assertEquals(afterCancel, count.get());
    }
}
