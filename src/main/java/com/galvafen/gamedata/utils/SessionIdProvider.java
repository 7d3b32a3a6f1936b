/*
 * Supplies a process-wide session id that is created on first request and then reused, plus plain
 * random UUID strings.
 */
package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.encryption.MD5;

import java.util.UUID;

public class SessionIdProvider {

    private static String cachedId = "";

    public static String getSessionId() {
        if (cachedId == null || "".equals(cachedId)) {
            cachedId = createSessionId();
        }
        return cachedId;
    }

    public static String randomUuid() {
        // A UUID with its dashes stripped, giving 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    private static String createSessionId() {
        // The suffix (int)((9r+1)*100000) with r in [0,1) is a six-digit number from 100000 to
        // 999999, appended to the UUID before hashing with MD5.md5.
        final String uuid = UUID.randomUUID().toString() + (int) ((9 * Math.random() + 1) * 100000);
        return MD5.md5(uuid);
    }
}
