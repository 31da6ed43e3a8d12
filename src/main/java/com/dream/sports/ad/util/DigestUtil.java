/*
 * Hex-encodes message digests; null or empty input gives null, and any digest error is printed and
 * gives null. md5Sixteen shortens the 32-character MD5 hex to 16 characters by keeping every other
 * one.
 */
package com.dream.sports.ad.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class DigestUtil {

    public static String md5Hex(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        return digestHex(msg.getBytes(), "MD5");
    }

    /**
     * The algorithm name goes straight to MessageDigest.getInstance. The string helpers encode
     * their input with the platform charset before calling this.
     */
    public static String digestHex(byte[] msg, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(msg, 0, msg.length);
            char[] hex = toHexChars(md.digest());
            return new String(hex);
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. The & 0x0f strips sign
     * extension, so byte -1 (0xff) gives "ff".
     */
    public static char[] toHexChars(byte[] msg) {
        char[] hex = new char[msg.length * 2];
        char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        for (int i = 0, j = 0; i < msg.length; i++) {
            hex[j++] = hexChars[(msg[i] >> 4) & 0x0f];
            hex[j++] = hexChars[msg[i] & 0x0f];
        }
        return hex;
    }

    public static String md5Sixteen(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        String md5 = digestHex(msg.getBytes(), "MD5");
        StringBuilder finalString = new StringBuilder();
        // Keeps the characters at even indexes 0, 2, … 30; for example, hex starting "a1b2" gives
        // a result starting "ab".
        for (int i = 0; i < md5.length(); i+=2) {
            finalString.append(md5.charAt(i));
        }
        return finalString.toString();
    }

    public static String sha1Hex(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        return digestHex(msg.getBytes(), "SHA1");
    }
}
