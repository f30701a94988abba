/*
 * Draws characters uniformly from a 62-letter alphanumeric alphabet using SecureRandom. createSign
 * prefixes six of them with a local time stamp precise to the second.
 */
package com.talsazo.utility.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SignUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * A file-name prefix that differs on each call: time stamp plus random letters.
     */
    public static String createSign() {
        // Locale.US keeps the 14 stamp digits ASCII. Two calls in the same second share the stamp
        // and differ only in the six random characters (62^6 combinations).
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + randomString(6);
    }
}
