package com.galvafen.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Backend stand-in: the in-memory account store shared by the stand-in's handlers (CoreApi, AccountApi, PayApi).
 * Accounts live as long as the JVM. Each sign-in issues a session id (sid) that T_OAUTH_TOKEN exchanges.
 * Passwords are kept as the client sends them (MD5).
 */
public class Accounts {

    public static final int TYPE_GUEST = 1;
    public static final int TYPE_ACCOUNT = 2;

    private static final AtomicInteger nextUid = new AtomicInteger(10001);
    private static final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private static final Map<String, Account> bySsid = new ConcurrentHashMap<>();
    private static final Map<String, Account> bySid = new ConcurrentHashMap<>();

    public static class Account {
        public final String uid;
        public final String openid;
        public String username;
        public String password;
        public int type;
        public String phone;
        public String idCard;
        /** Anti-addiction state: 0 not real-named, 1 minor, 2 adult. */
        public int fcm;

        Account(String username, String password, int type) {
            this.uid = String.valueOf(nextUid.getAndIncrement());
            this.openid = "op" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            this.username = username;
            this.password = password;
            this.type = type;
        }

        /** Real-names the account; fcm follows the ID card's age. */
        public void setRealName(String idCard) {
            this.idCard = idCard;
            this.fcm = isAdult(idCard) ? 2 : 1;
        }

        /** The sign-in answer: the account as the SDK stores it, with a new sid. */
        public JSONObject loginJson() {
            String sid = UUID.randomUUID().toString().replace("-", "");
            bySid.put(sid, this);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("username", username == null ? "" : username);
            json.put("type", String.valueOf(type));
            json.put("type_name", type == TYPE_GUEST ? "游客" : "账号");
            json.put("sid", sid);
            json.put("auth_phone", phone == null ? "" : mask(phone));
            json.put("auth_idcard", idCard == null ? "" : mask(idCard));
            json.put("fcm", String.valueOf(fcm));
            return json;
        }
    }

    /** The guest account of a device (ssid), created on first use. */
    public static Account guest(String ssid) {
        return bySsid.computeIfAbsent(ssid, k -> add(new Account("", "", TYPE_GUEST)));
    }

    /** A user account; name may be a phone number. */
    public static Account create(String username, String passwordMd5, int type) {
        return add(new Account(username, passwordMd5, type));
    }

    public static Account byUid(String uid) {
        return uid == null ? null : byUid.get(uid);
    }

    /** By user name, or by bound phone. */
    public static Account byName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : byUid.values()) {
            if (name.equals(a.username)) {
                return a;
            }
        }
        return byPhone(name);
    }

    public static Account byPhone(String phone) {
        for (Account a : byUid.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The account a sign-in's sid belongs to, or null. */
    public static Account bySid(String sid) {
        return sid == null ? null : bySid.get(sid);
    }

    /** 18 or older by the birth date in an 18-digit ID number. */
    public static boolean isAdult(String idCard) {
        Calendar birth = Calendar.getInstance();
        birth.set(Integer.parseInt(idCard.substring(6, 10)), Integer.parseInt(idCard.substring(10, 12)) - 1,
                Integer.parseInt(idCard.substring(12, 14)));
        birth.add(Calendar.YEAR, 18);
        return !birth.after(Calendar.getInstance());
    }

    /** First 3 and last 4 characters kept, the rest starred. */
    public static String mask(String s) {
        if (s.length() <= 7) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.substring(0, 3));
        for (int i = 3; i < s.length() - 4; i++) {
            out.append('*');
        }
        return out.append(s.substring(s.length() - 4)).toString();
    }

    private static Account add(Account a) {
        byUid.put(a.uid, a);
        return a;
    }
}
