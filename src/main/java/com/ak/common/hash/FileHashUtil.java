/*
 * Computes MD5 digests of strings and files as lowercase hex, and toHex also serves callers that
 * only need the hex form of bytes. Each call takes a fresh MessageDigest, so calls on different
 * threads share no state.
 */
package com.ak.common.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex.
 */
public final class FileHashUtil {

    private FileHashUtil() {
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this throw is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift undoes sign extension: byte 0xAB is -85, which shifted
            // right by 4 is -6, and -6 & 0xf is 10, giving "a"; the low nibble gives "b".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 bytes, or "" for null.
     */
    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        return toHex(newMd5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of the file content, or "" when it cannot be read.
     */
    public static String md5(File f) {
        MessageDigest md = newMd5();
        // A missing or unreadable file throws FileNotFoundException, which is an IOException, so
        // it gives an empty result like a read error; the stream is closed in every case.
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return toHex(md.digest());
    }
}
