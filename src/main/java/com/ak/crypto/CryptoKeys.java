/*
 * Gives out a new random 16-byte key on each call, drawn from one SecureRandom shared by all
 * callers.
 */
package com.ak.crypto;

import java.security.SecureRandom;

/**
 * Request keys: a fresh random AES-128 key for every request.
 */
public final class CryptoKeys {
    private static final SecureRandom random = new SecureRandom();

    private CryptoKeys() {
    }

    public static byte[] getKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }
}
