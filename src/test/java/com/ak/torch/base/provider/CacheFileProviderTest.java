/*
 * Robolectric test of the ContentProvider returned by Core.invoke(71007). Files created under the
 * SDK's apk and base directories open. A file elsewhere in app storage yields null, whether it is
 * named directly or through a base-dir path that climbs out with "..".
 */
package com.ak.torch.base.provider;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.torch.TestHost;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.Core;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serving cached files to the installer: Core 71007's provider opens files of the SDK's dirs only. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileProviderTest {

    @Test
    public void servesSdkFilesAndRefusesOthers() throws Exception {
        TestHost.setUp().stop();
        ContentProvider provider = (ContentProvider) new Core().invoke(71007);

        ParcelFileDescriptor apk = provider.openFile(uri(touch(DirUtils.getApkDir() + "a.apk")), "r");
        ParcelFileDescriptor cached = provider.openFile(uri(touch(DirUtils.getBaseDir() + "adres/pic/p.png")), "r");
        assertNotNull(apk);
        assertNotNull(cached);

        String outside = touch(RuntimeEnvironment.getApplication().getFilesDir() + "/secret.txt");
        assertNull(provider.openFile(uri(outside), "r"));
        // a path that names the base dir but leaves it through ".." is judged by its real place
        String escape = Paths.get(DirUtils.getBaseDir()).relativize(Paths.get(outside)).toString();
        assertNull(provider.openFile(uri(DirUtils.getBaseDir() + escape), "r"));
    }

    private static String touch(String path) throws Exception {
        File file = new File(path);
        // Parent directories are created first; createNewFile leaves an existing file untouched.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return path;
    }

    private static Uri uri(String path) {
        // The authority is "a" and the absolute file path becomes the uri path the provider
        // receives.
        return Uri.parse("content://a" + path);
    }
}
