/*
 * Encrypts text under a caller-supplied AES key and makes random alphanumeric keys. A key from
 * getSecretKey(16, 24 or 32) fits encryptByAES directly, because each of its characters is one
 * UTF-8 byte.
 */
package com.galvafen.sdk.common.encryption;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding; the key is the UTF-8 bytes of a 16, 24 or 32 character string.
 */
public class AES {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encryptByAES(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's byte length picks AES-128, 192 or 256; any other length makes init throw, and
        // each non-ASCII character counts as several bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"));
        return cipher.doFinal(data.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * A random alphanumeric key of len characters.
     */
    public static String getSecretKey(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each of the 62 characters is equally likely; len 0 gives an empty string, and a
            // negative len makes the StringBuilder throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
