/*
 * Checks the age limits of CacheCleanTask. The test creates files with set modification times in
 * the picture, ad bean and log cache folders and runs the task once directly. It compares which
 * files still exist, old and young sets each as one list.
 */
package com.ak.torch.core.task;

import static org.junit.Assert.assertEquals;

import com.ak.task.Task;
import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache clean job that Core 71001 schedules 30 s after start-up. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanTaskTest {

    private static final long DAY = 24 * 3600 * 1000L;

    /** Files past 5 d (pictures), 10 d (ad beans), 2 d (log cache) go; younger ones stay. */
    @Test
    public void deletesOnlyFilesPastTheirLimit() throws Exception {
        // Only the setup is needed here, so the server it returns is stopped at once.
        TestHost.setUp().stop();
        File[] old = {file(DirUtils.getAdResDir(), 6), file(DirUtils.getAdBeanDir(), 11), file(DirUtils.getLogCacheDir(), 3)};
        File[] young = {file(DirUtils.getAdResDir(), 4), file(DirUtils.getAdBeanDir(), 9), file(DirUtils.getLogCacheDir(), 1),
                file(DirUtils.getLogCacheDir(), 0)};

        // The job's own task object; schedule() arms it 30 s ahead, so it is fired at once through Task.run().
        Constructor<CacheCleanTask> ctor = CacheCleanTask.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        Task task = ctor.newInstance();
        task.run();

        assertEquals("[false, false, false]", Arrays.toString(Arrays.stream(old).map(File::exists).toArray()));
        assertEquals("[true, true, true, true]", Arrays.toString(Arrays.stream(young).map(File::exists).toArray()));
    }

    private static File file(String dir, int ageDays) throws Exception {
        File file = new File(dir, "f" + ageDays);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Nonzero ages get one extra minute so no file sits exactly on a day boundary. For
        // example, 4 gives 4 d + 60 s, still under the 5 d picture limit, and 6 gives 6 d + 60 s,
        // past it.
        file.setLastModified(System.currentTimeMillis() - ageDays * DAY - (ageDays == 0 ? 0 : 60000L));
        return file;
    }
}
