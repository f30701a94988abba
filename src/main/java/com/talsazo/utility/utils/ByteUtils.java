/*
 * Converts between bytes and hex or UTF-8 text, and formats byte counts for display.
 */
package com.talsazo.utility.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ByteUtils {

    public static byte[] hexToBytes(String hex) {
        // Two characters make one byte; for example, "0AFF" gives {0x0A, (byte) 0xFF}. With an odd
        // length the last character is ignored, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so (byte) -1 prints as
            // "FF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * UTF-8 text of the bytes.
     */
    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * UTF-8 text of the first len bytes.
     */
    public static String toTextPrefix(byte[] bytes, int len) {
        // len is clamped to 0..bytes.length, so an out-of-range len cannot throw.
        return new String(bytes, 0, Math.max(0, Math.min(len, bytes.length)), StandardCharsets.UTF_8);
    }

    /**
     * e.g. 512 B, 1.5 KB, 20.0 MB, 1.0 GB
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int i = -1;
        // Divides by 1024 once per unit and stops at TB. For example, 1536 becomes 1.5 after one
        // step, with unit index 0, giving "1.5 KB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[i]);
    }
}
