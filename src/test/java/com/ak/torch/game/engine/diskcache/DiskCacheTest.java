/*
 * Exercises the image loader's disk cache two ways: through ImageLoader against StandInServer, and
 * directly through DiskCache on a temp directory. The first test checks that a download lands on
 * disk under the md5 of its URL with a CLEAN journal record, and that a second load is decoded
 * from disk without another request. The second fills a 10-byte cache to check least-recently-used
 * trimming, then reopens it to check how the journal is read back, including an unfinished edit
 * and a format mismatch.
 */
package com.ak.torch.game.engine.diskcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ak.common.hash.FileHashUtil;
import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image loader's disk cache: a second load of a URL comes from disk; LRU trim and journal replay. */
@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void put(DiskCache cache, String key, String value) throws Exception {
        Editor editor = cache.edit(key);
        // The stream is closed by try-with-resources before commit, so all bytes are written when
        // the entry is committed.
        try (OutputStream out = editor.newOutputStream()) {
            out.write(value.getBytes(StandardCharsets.US_ASCII));
        }
        editor.commit();
    }

    @Test
    public void secondLoadOfAnImageIsServedFromDisk() throws Exception {
        StandInServer server = TestHost.setUp();
        String url = server.baseUrl() + "/files/inter.png";
        List<String> rendered = new CopyOnWriteArrayList<>();
        ImageLoader.getInstance().addRenderListener(rendered::add);
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        // 300x250 sampled for at least 100x100: the largest power of 2 that keeps it is 2.
        ImageLoader.getInstance().load(url, first, 100, 100);
        assertTrue(TestHost.await(() -> bitmapOf(first) != null, 20000));
        assertEquals(150, bitmapOf(first).getWidth());
        assertEquals(125, bitmapOf(first).getHeight());
        // Render listeners receive the same String instance that was passed to load.
        assertSame(url, rendered.get(0));

        String key = FileHashUtil.md5(url);
        // A value is stored as the md5 of the URL plus ".0", the index of the entry's single
        // value.
        File value = new File(DirUtils.getAdResDir(), key + ".0");
        assertTrue(value.exists());
        String journal = new String(Files.readAllBytes(new File(DirUtils.getAdResDir(), "journal").toPath()),
                StandardCharsets.US_ASCII);
        // The journal records the entry as clean with its byte length, as "CLEAN", key and length
        // separated by spaces.
        assertTrue(journal, journal.contains("CLEAN " + key + " " + value.length() + "\n"));

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        // Loaded with no target size, the disk copy decodes at the full 300 px width, and the
        // server still counts only the first download.
        ImageLoader.getInstance().load(url, second);
        assertTrue(TestHost.await(() -> bitmapOf(second) != null, 20000));
        assertEquals(300, bitmapOf(second).getWidth());
        assertEquals(1, server.hitsTo("/files/inter.png").size());
    }

    @Test
    public void cacheTrimsLeastRecentlyUsedAndReplaysItsJournal() throws Exception {
        File dir = Files.createTempDirectory("diskcache").toFile();
        DiskCache cache = DiskCache.open(dir, 1, 1, 10);
        put(cache, "a", "12345");
        put(cache, "b", "12345");
        // Reading "a" makes it more recently used than "b"; together they hold 5 + 5 = 10 bytes,
        // at the limit but not over it.
        cache.get("a").close();
        // 13 bytes > 10: the cleanup drops "b", the least recently used entry.
        put(cache, "c", "123");
        // Trimming may happen off this thread, so the file's removal is awaited before it is
        // asserted.
        TestHost.await(() -> !new File(dir, "b.0").exists(), 10000);
        assertFalse(new File(dir, "b.0").exists());
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        // An edit left open (the process died) is dropped when the journal is read again.
        cache.edit("d").newOutputStream().close();

        // Reopening with the same arguments rebuilds the entries from the journal.
        DiskCache reopened = DiskCache.open(dir, 1, 1, 10);
        assertNull(reopened.get("b"));
        assertNull(reopened.get("d"));
        // Reopening also deletes the temporary file of the unfinished edit.
        assertFalse(new File(dir, "d.0.tmp").exists());
        assertEquals("12345", new String(reopened.get("a").getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
        assertNotNull(reopened.get("c"));
        // A journal of another format is not trusted: the cache starts empty.
        assertNull(DiskCache.open(dir, 2, 1, 10).get("a"));
        // Opening with the other format also deletes the old value files rather than just ignoring
        // them.
        assertFalse(new File(dir, "a.0").exists());
    }
}
