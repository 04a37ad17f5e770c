/*
 * Encrypts an HttpRequest body in place. It pads the body with spaces to the AES block size,
 * encrypts it under the caller's key and a fixed IV, and adds the hex key to the query. The same
 * request object is returned.
 */
package com.ak.crypto;

import com.ak.common.hash.FileHashUtil;
import com.ak.http.HttpRequest;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body with AES/CBC/NoPadding and sends the key as the "k" query parameter.
 */
public final class Encryptor {
    private static final byte[] IV = "7876348472611109".getBytes();

    private Encryptor() {
    }

    /**
     * Pads the body with spaces to a multiple of 16, encrypts it with key and adds "k=<hex key>".
     */
    public static HttpRequest encrypt(HttpRequest r, byte[] key) throws Exception {
        byte[] body = r.getBody();
        // A 20-byte body rounds up to 32 bytes and gets 12 spaces. A 32-byte body stays at 32 with
        // no padding, and an empty body stays empty.
        int padded = (body.length + 15) / 16 * 16;
        byte[] plain = Arrays.copyOf(body, padded);
        Arrays.fill(plain, body.length, padded, (byte) ' ');
        // NoPadding needs a whole number of 16-byte blocks, which the space padding guarantees. A
        // key that is not 16, 24 or 32 bytes fails in init.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        r.setBody(cipher.doFinal(plain));
        // toHex of a 16-byte key gives 32 lowercase hex characters.
        r.addParam("k=" + FileHashUtil.toHex(key));
        return r;
    }
}
