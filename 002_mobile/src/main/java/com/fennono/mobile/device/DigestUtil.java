/*
 * Hex digest helpers built on MessageDigest. signature chains them: it takes the SHA-1 of the
 * content as UTF-8, appends the original content to that 40-character hex string, and returns the
 * MD5 of the result as 32 lowercase hex characters. signature returns null for null or empty input
 * and on any failure. md5HexSafe returns null only for empty input, and an empty string if hashing
 * fails.
 */
package com.fennono.mobile.device;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static String signature(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // For "abc" the MD5 input is the 40 hex characters of SHA-1("abc") followed by "abc".
            return md5Hex(sha1Hex(content)+content);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha1Hex(String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
         final char[] DIGITS =
            {'0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9', 'a', 'b',
                    'c', 'd', 'e', 'f'};

        MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
        messagedigest.update(content.getBytes("UTF-8"));
        byte[] rawDigits = messagedigest.digest();

        final char[] octets = new char[rawDigits.length * 2];
        int i = 0;
        for (byte digit : rawDigits) {
            // The high nibble comes first. On a byte, >>> first widens to a sign-extended int, so
            // the & 0x0F mask is what keeps the index in 0..15. Byte 0xA5 (-91) gives 'a' and then
            // '5'.
            octets[i++] = DIGITS[(digit >>> 4) & 0x0F];
            octets[i++] = DIGITS[digit & 0x0F];
        }

        return new String(octets);
    }

    public static String md5Hex(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The platform default charset encodes this input, while sha1Hex uses UTF-8.
        md.update(input.getBytes());
        byte b[] = md.digest();

        int i;

        StringBuilder buf = new StringBuilder("");
        for (int offset = 0; offset < b.length; offset++) {
            i = b[offset];
            // This turns the signed byte into 0..255, so -1 becomes 255, or "ff". Values under 16
            // get a leading zero so that each byte always yields two characters.
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }

    public static String md5HexSafe(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte b[] = md.digest();
            for (byte b2 : b) {
                // Masking with 0xFF does the same unsigned conversion as the +256 in md5Hex.
                int i = b2 & 0xFF;
                if (i < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            // ignore
        }
        return builder.toString();
    }

}
