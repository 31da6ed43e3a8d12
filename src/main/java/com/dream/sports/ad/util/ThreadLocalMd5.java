/*
 * Computes MD5 digests with one MessageDigest per thread, held in a ThreadLocal, because a
 * MessageDigest keeps internal state and must not be shared between threads during use.
 * DeviceIdUtil uses it to hash the stored id.
 */
package com.dream.sports.ad.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThreadLocalMd5 {

    private static ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<>();

    /**
     * Creates and stores the digest on a thread's first call; a missing MD5 algorithm becomes an
     * unchecked exception.
     */
    private static MessageDigest getDigest() {
        MessageDigest cached = digestHolder.get();

        if (null != cached) {
            return cached;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digestHolder.set(digest);
                return digest;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Strings are hashed as UTF-8 bytes, so the result does not depend on the platform charset.
     */
    public static byte[] md5Bytes(String string) {
        return md5Bytes(string.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] md5Bytes(byte[] bytes) {
        MessageDigest digest = getDigest();
        // reset clears any state left from earlier use; digest() returns the 16-byte hash.
        digest.reset();
        digest.update(bytes);

        return digest.digest();
    }


}
