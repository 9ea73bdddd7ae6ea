/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result Base64-encoded. Key
 * and IV come from the two halves built by CodeStringBuilder, decoded by hexToString. Returns null
 * when the key is not 16 characters long, when the IV is empty, or when any cipher step throws.
 */
package com.fennono.mobile.device;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.fennono.mobile.internal.CodeStringBuilder;

public class CryptoUtil {

    public static String encrypt(String plainText) {
        String password = hexToString(CodeStringBuilder.buildFirstHalf());
        // Sixteen single-byte characters give a 16-byte key, which selects AES-128.
        if (TextUtils.isEmpty(password) || password.length() != 16) {
            return null;
        }
        String iv = hexToString(CodeStringBuilder.buildSecondHalf());
        if (TextUtils.isEmpty(iv)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(),"AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec,ivParameterSpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes("utf-8"));
            // Base64.DEFAULT inserts line breaks into long output, so callers receive a multi-line
            // string.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Each comma-separated item is parsed as hex and lowered by one to give a character, so
     * "42,43" yields "AB". A non-hex item throws NumberFormatException, and encrypt calls this
     * outside its try block.
     */
    private static String hexToString(String code) {
        StringBuilder result = new StringBuilder();
        String[] strArr = code.split(",");
        for (String item : strArr) {
            int num = Integer.parseInt(item, 16);
            result.append((char) (num - 1));
        }
        return result.toString();
    }

}
