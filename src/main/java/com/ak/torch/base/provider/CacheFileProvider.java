/*
 * Lets other apps read local files through a content provider. It serves a file only when its
 * resolved path lies inside the base directory or the APK directory from DirUtils. The table
 * operations are stubs: query, getType and insert return null, and delete and update report zero
 * rows. That leaves openFile as the only working entry point, with isWithinDir as its path check.
 */
package com.ak.torch.base.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.base.log.Logger;
import com.ak.torch.base.util.DirUtils;

import java.io.File;

/**
 * 可供外部应用访问客户端本地文件的provider
 *
 */
public final class CacheFileProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String
            sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            Logger.debug("Provider open uri: " + uri);
            // The whole URI string is decoded and reparsed so that percent-encoded characters in
            // the path become literal before the File is built.
            uri = Uri.parse(Uri.decode(uri.toString()));
            File file = new File(uri.getPath());
            if (file.exists()) {
                // getCanonicalPath resolves ".." segments and symbolic links, so the directory
                // check compares real locations. An IOException goes to the catch, and the method
                // returns null.
                String canonicalPath = file.getCanonicalPath();
                // 判断规范路径（绝对路径的真实路径）是否为要访问的目录
                // 拒绝非内部目录文件的访问
                File cacheDir = new File(DirUtils.getBaseDir());
                if (!isWithinDir(canonicalPath, cacheDir)) {
                    File downloadDir = new File(DirUtils.getApkDir());
                    if (!isWithinDir(canonicalPath, downloadDir)) {
                        Logger.debug("Provider bad canonical path: " + canonicalPath);
                        return null;
                    }
                }
                // The file is always opened read-only, whatever mode the caller passes.
                parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                Logger.debug("Provider file not exists: " + file);
            }
        } catch (Throwable ignored) {
        }
        return parcelFileDescriptor;
    }

    private static boolean isWithinDir(String canonicalPath, File dir) throws java.io.IOException {
        String base = dir.getCanonicalPath();
        // Appending the separator stops sibling names from matching. With base /x/cache, the path
        // /x/cache2/a fails because it does not start with /x/cache/, while /x/cache/a passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return canonicalPath.equals(base) || canonicalPath.startsWith(prefix);
    }
}
