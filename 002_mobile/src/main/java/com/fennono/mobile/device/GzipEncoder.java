/*
 * Gzip-compresses the UTF-8 bytes of a string and returns them Base64-encoded with the URL-safe
 * alphabet. Null or empty input returns null.
 */
package com.fennono.mobile.device;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Description gzip压缩
 */

public class GzipEncoder {

    public static String compressToBase64(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        byte[] inputBytes = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            inputBytes = input.getBytes("UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both branches write the same way. From KitKat on, the constructor's false
                // argument turns off sync flush.
                gzip = new GZIPOutputStream(new BufferedOutputStream(outputStream), false);
                gzip.write(inputBytes);
                // finish writes the gzip trailer, and close flushes the BufferedOutputStream so
                // that every byte reaches outputStream.
                gzip.finish();
                gzip.flush();
                gzip.close();
            } else {
                gzip = new GZIPOutputStream(new BufferedOutputStream(outputStream));
                gzip.write(inputBytes);
                gzip.finish();
                gzip.flush();
                gzip.close();
            }
        } catch (Exception ignored) {
        }
        // If no bytes reached outputStream, the uncompressed UTF-8 bytes are encoded instead, and
        // the result is then not gzip data.
        if (outputStream.size() > 0) {
            inputBytes = outputStream.toByteArray();
        }
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP the output can still
        // contain line breaks and padding.
        return Base64.encodeToString(inputBytes, Base64.URL_SAFE);
    }
}
