package com.fentedex.news.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests the app sends or checks: the password form that goes to the account server (never the
 * plain password), request signatures and file checksums.
 */
public final class CryptoUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CryptoUtils() {
    }

    /** The password as the account server takes it: its lower-case hex MD5. */
    public static String encrypt(String password) {
        return md5(password);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        return md5(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex MD5 of the buffer's remaining bytes. */
    public static String md5(ByteBuffer buffer) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        digest.update(buffer);
        byte[] bytes = digest.digest();
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(hex);
    }
}
