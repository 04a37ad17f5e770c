/*
 * Builds the SDK's storage directory paths under a "torch_game" folder. Paths built on getBaseDir
 * prefer external storage and fall back to internal storage; the others sit under the app files
 * directory. Every result ends with File.separator, and nothing is created on disk.
 */
package com.ak.torch.base.util;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.core.storage.StorageUtil;

import java.io.File;

public final class DirUtils {
    private static String appDirName = "torch_game" + File.separator;

    public static String getBaseDir() {
        String dir = StorageUtil.getExternalDir();
        if (TextUtils.isEmpty(dir)) {
            dir = StorageUtil.getInternalDir();
        }

        // The folder name is appended directly, so the storage directory string must already end
        // with a separator.
        dir = dir + appDirName;
        return dir;
    }

    public static String getOlDir(String tid) {
        String olDir = StorageUtil.getFilesDir() + appDirName + "ol" + File.separator;
        // tid is inserted as given, so "abc" yields filesDir + torch_game/ol/abc/.
        olDir = olDir + tid + File.separator;
        return olDir;
    }

    public static String getRewardDir() {
        return getBaseDir() + "reward" + File.separator;
    }

    public static String getApkDir() {
        return getBaseDir() + "apk" + File.separator;
    }

    public static String getExternalApkDir() {
        // Uses the external storage root directly instead of StorageUtil, so the path can differ
        // from getApkDir.
        return Environment.getExternalStorageDirectory() + File.separator + appDirName + "apk" + File.separator;
    }

    public static String getAdResDir() {
        return getBaseDir() + "adres" + File.separator + "pic" + File.separator;
    }

    public static String getSharedDir() {
        return StorageUtil.getFilesDir() + appDirName + "shared" + File.separator;
    }

    /**
     * 取core存储目录，sdk版本号不低于"0"时按版本号分子目录
     * @return 存储目录
     */
    public static String getCoreDir() {
        // With version "1.2", compareVersion returns "1.2" rather than "0", so the path becomes
        // .../core/1.2/. An equal result ("-1") or a malformed one ("-2") also takes the versioned
        // branch.
        return VersionUtils.compareVersion("0", SdkConfig.getSdkVersion()).equals("0") ? StorageUtil.getFilesDir() + appDirName + "core" + File.separator : StorageUtil.getFilesDir() + appDirName + "core" + File.separator + SdkConfig.getSdkVersion() + File.separator;
    }

    /**
     * single缓存目录
     * @return 存储目录
     */
    public static String getSingleDir() {
        return StorageUtil.getFilesDir() + appDirName + "single" + File.separator;
    }

    /**
     * 日志缓存目录
     * @return 存储目录
     */
    public static String getLogCacheDir() {
        return StorageUtil.getFilesDir() + appDirName + "logcache" + File.separator;
    }

    /**
     * 广告缓存目录
     * @return 存储目录
     */
    public static String getAdBeanDir() {
        return StorageUtil.getFilesDir() + appDirName + "adbean" + File.separator;
    }

    /**
     * 未激活的Token存储目录
     * @return 存储目录
     */
    public static String getUnactiveTokenDir() {
        return StorageUtil.getFilesDir() + appDirName + "unactivetk" + File.separator;
    }
}
