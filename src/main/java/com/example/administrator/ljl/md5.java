/*
 * Each digest byte is masked with 0xFF so it formats as 00-ff instead of as a negative number,
 * giving two hex digits per byte and 32 in all. Every Java platform must provide MD5, so the
 * checked exception is rethrown unchecked.
 */
package com.example.administrator.ljl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a string's UTF-8 bytes as 32 lower-case hex digits (the EncryptionKey format). */
public class md5 {
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
