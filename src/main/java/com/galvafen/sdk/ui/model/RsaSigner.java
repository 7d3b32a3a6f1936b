/*
 * Produces a Base64 RSA signature of a text, using SHA1withRSA and a Base64-encoded PKCS#8 private
 * key.
 */
package com.galvafen.sdk.ui.model;

import com.galvafen.sdk.common.encryption.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class RsaSigner {
    // 签名算法
    private static final String SIGN_ALGORITHM = "SHA1WithRSA";
    // 编码格式
    private static final String CHARSET_NAME = "UTF-8";
    // 加密算法
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 生成签名字符串
     *
     * @param text       原文字符串
     * @param privateKey 私钥
     * @return 签名字符串
     */

    public static String sign(String text, String privateKey) {
        // Any exception, such as a key that cannot be decoded or parsed as an RSA PKCS#8 key, is
        // printed and leaves result null, so callers must treat null as a failed signature.
        String result = null;
        try {
            // 解析Base64格式的秘钥
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            //利用KeySpec创建其实例。生成秘钥
            PrivateKey pKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(keySpec);
            //签名变量
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(pKey);
            //更新文本内容
            signature.update(text.getBytes(CHARSET_NAME));
            //生成签名
            result = Base64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
