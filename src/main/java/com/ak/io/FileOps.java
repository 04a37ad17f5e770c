/*
 * Static file helpers: UTF-8 string read and write through java.nio.file.Files, creation with
 * parent dirs, recursive delete, pruning of sibling directories, and an MD5 check through
 * FileHashUtil.
 */
package com.ak.io;

import android.text.TextUtils;

import com.ak.common.hash.FileHashUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileOps {

    private FileOps() {
    }

    public static String readString(File f) throws IOException {
        // Reads the whole file into memory and throws an IOException if it is missing.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Creates the parent dirs, then overwrites the file.
     */
    public static void writeString(File f, String s) throws IOException {
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Files.write with no options creates or truncates the file, so old content is replaced,
        // not appended to.
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean createFile(File f, boolean isDir) throws IOException {
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // mkdirs and createNewFile return false, not throw, when the target already exists;
        // createNewFile still throws if the parent could not be made.
        return isDir ? f.mkdirs() : f.createNewFile();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File f) {
        if (f == null) {
            return false;
        }
        // listFiles gives null for a plain file or an unreadable directory, so one path handles
        // both; children go first because a directory must be empty to be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; any child left behind makes the final delete of f
                // return false.
                delete(child);
            }
        }
        return f.delete();
    }

    /**
     * Deletes every subdirectory of baseDir except keepName.
     */
    public static void cleanOldDirs(String baseDir, String keepName) {
        // A missing or unreadable baseDir yields null, and nothing is deleted.
        File[] children = new File(baseDir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Plain files in baseDir are kept. Example: with dirs v1 and v2 and keepName "v2",
            // only v1 and its contents are deleted.
            if (child.isDirectory() && !child.getName().equals(keepName)) {
                delete(child);
            }
        }
    }

    /**
     * True when the file exists and its MD5 equals md5 (ignoring case); an empty md5 never
     * matches.
     */
    public static boolean verifyMd5(File f, String md5) {
        // The cheap checks come first, so the file is hashed only when it exists and md5 is
        // non-empty.
        return f != null && f.exists() && !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(FileHashUtil.md5(f));
    }
}
