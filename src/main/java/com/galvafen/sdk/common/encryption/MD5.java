/*
 * Hashes text to a 32-character lowercase hex MD5 digest.
 */
package com.galvafen.sdk.common.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; "" if text is null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so for example the byte
                // -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The platform is required to provide both MD5 and UTF-8, so this path is not
            // expected; the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
