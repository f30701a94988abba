/*
 * UTF-8 bytes are gzipped into memory and returned as one line of Base64, since NO_WRAP adds no
 * line breaks. An IOException is logged with its stack and yields "".
 */
package com.talsazo.utility.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    /**
     * gzip of the UTF-8 text, as Base64 text (fits in a QR code).
     */
    public static String compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the try block must end before toByteArray
        // is read.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.errorWithStack(e);
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
