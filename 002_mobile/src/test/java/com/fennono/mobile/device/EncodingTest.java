/*
 * Each expected value is recomputed with MessageDigest, java.util.Base64 and StandIn.gunzip, so a
 * change of algorithm, alphabet or padding in the SDK shows up as a mismatch. Empty input gives
 * null from both signature and compressToBase64.
 */
package com.fennono.mobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.fennono.mobile.StandIn;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DigestUtil, GzipEncoder and CryptoUtil against what the JDK computes on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodingTest {

    @Test
    public void signatureIsMd5OfTheSha1HexFollowedByTheContent() throws Exception {
        String content = "H4sIAAAAAAAAA_param";
        // SHA-1 hex of the content is put in front of the content, and the MD5 hex of that whole
        // string is the signature.
        String expected = hex("MD5", hex("SHA-1", content) + content);

        assertEquals(expected, DigestUtil.signature(content));
        assertEquals(hex("MD5", content), DigestUtil.md5HexSafe(content));
        assertNull(DigestUtil.signature(""));
    }

    @Test
    public void gzipIsUrlSafeBase64ThatGunzipsToTheInput() throws Exception {
        StringBuilder input = new StringBuilder();
        // The loop builds a long input of 200 fragments, so the alphabet check below looks at a
        // long output.
        for (int i = 0; i < 200; i++) {
            input.append("{\"sample\":").append(i * 7919).append("},");
        }

        String compressed = GzipEncoder.compressToBase64(input.toString());

        // The output must use the URL-safe alphabet, which has no '+' and no '/'.
        assertFalse(compressed.contains("+") || compressed.contains("/"));
        assertEquals(input.toString(), StandIn.gunzip(compressed));
        assertNull(GzipEncoder.compressToBase64(""));
    }

    @Test
    public void encryptionGivesWholeAesBlocksTheSameForTheSameInput() {
        // 15 bytes pad to one 16-byte block, but 16 bytes take two, so padding always adds at
        // least one byte.
        String oneBlock = CryptoUtil.encrypt("fifteen chars!!");
        String twoBlocks = CryptoUtil.encrypt("sixteen chars!!!");

        assertEquals(16, Base64.getMimeDecoder().decode(oneBlock).length);
        assertEquals(32, Base64.getMimeDecoder().decode(twoBlocks).length);
        // Equal input gives equal output, so nothing random goes into the result.
        assertEquals(oneBlock, CryptoUtil.encrypt("fifteen chars!!"));
        assertNotEquals(oneBlock, CryptoUtil.encrypt("fifteen chars!?"));
    }

    private static String hex(String algorithm, String content) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(content.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, and the zero-filled width of digest.length * 2
        // restores them: 32 hex digits for MD5 and 40 for SHA-1.
        return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
    }
}
