package com.galvafen.sdk.common;

import android.app.Application;

import com.galvafen.sdk.common.encryption.AES;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.encryption.RSA;
import com.galvafen.sdk.common.manager.thread.CloseAbleRunnable;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// plain Application: these rules need no SDK start-up
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsTest {

    @Test
    public void idCardNeedsLengthDateAndChecksum() {
        assertTrue(IdCardUtils.validateCard("11010519491231002X"));
        assertTrue(IdCardUtils.validateCard("11010519491231002x"));
        assertFalse("wrong check digit", IdCardUtils.validateCard("110105194912310021"));
        assertFalse("17 digits", IdCardUtils.validateCard("11010519491231002"));
        assertFalse("letters", IdCardUtils.validateCard("1101051949123100AX"));
        assertFalse("Feb 30, right checksum", IdCardUtils.validateCard("110105194902300020"));
        assertFalse("born in 2099, right checksum", IdCardUtils.validateCard("110105209901010020"));
        assertFalse(IdCardUtils.validateCard(null));
    }

    @Test
    public void passwordMd5IsLowercaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5("123456"));
    }

    @Test
    public void aesDataAndRsaKeyDecryptWithThePrivateKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        String publicKey = Base64.encode(pair.getPublic().getEncoded());

        // as BatchEventReporter does: fresh AES key, data under AES, key under RSA, both Base64
        String secret = AES.getSecretKey(16);
        assertTrue(secret.matches("[A-Za-z0-9]{16}"));
        String data = "{\"ic\":\"Tracks\",\"des\":\"事件\"}";
        String dataEn = Base64.encode(AES.encryptByAES(data, secret));
        String secretEn = Base64.encode(RSA.encryptByRSAPublicKey(secret.getBytes(), publicKey));

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String secretDe = new String(rsa.doFinal(Base64.decode(secretEn)), "UTF-8");
        assertEquals(secret, secretDe);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretDe.getBytes("UTF-8"), "AES"));
        assertEquals(data, new String(aes.doFinal(Base64.decode(dataEn)), "UTF-8"));
    }

    @Test
    public void isEmptyIsTrueIfAnyValueIsEmpty() {
        assertFalse(StringUtils.isEmpty("a"));
        assertFalse(StringUtils.isEmpty("a", "b"));
        assertTrue(StringUtils.isEmpty("a", ""));
        assertTrue(StringUtils.isEmpty(null, "b"));
        assertTrue(StringUtils.isEmpty((String) null));
    }

    @Test
    public void closeAbleRunnableStopsItsOwnSchedule() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        ThreadPoolManager.getInstance().scheduleWithFixedDelayCloseAble(new CloseAbleRunnable() {
            @Override
            public void run() {
                if (runs.incrementAndGet() == 2) {
                    turnOff();
                }
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (runs.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, runs.get());
        Thread.sleep(2500);
        assertEquals(2, runs.get());
    }
}
