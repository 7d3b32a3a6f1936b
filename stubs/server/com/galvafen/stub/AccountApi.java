package com.galvafen.stub;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant.SDK.URL;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * Backend stand-in for the account screens (login, register, SMS codes, password reset, bind,
 * change phone, real name), over the in-memory accounts of {@link Accounts}.
 * SMS codes are issued and checked here; a test reads the last one sent to a phone with {@link #code}.
 * Answers whose caller casts data to String carry data as a string.
 */
public class AccountApi {

    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();
    private static final Random random = new Random();

    /** The last SMS code sent to this phone, or null. */
    public static String code(String phone) {
        return codes.get(phone);
    }

    static void register(BackendStub stub) {
        stub.route(URL.ACCOUNT_LOGIN, (req, f) -> {
            Accounts.Account a = Accounts.byName(f.get("username"));
            if (a == null) {
                return BackendStub.fail(101, "账号不存在");
            }
            if (!a.password.equals(f.get("password"))) {
                return BackendStub.fail(102, "密码错误");
            }
            return BackendStub.ok(a.loginJson());
        });
        stub.route(URL.Register.REGISTER_BY_PHONE, (req, f) -> {
            String phone = f.get("mobile");
            if (!checkCode(phone, f.get("code"))) {
                return BackendStub.fail(105, "验证码错误");
            }
            if (Accounts.byName(phone) != null) {
                return BackendStub.fail(103, "该手机号已注册");
            }
            Accounts.Account a = Accounts.create(phone, f.get("password"), Accounts.TYPE_ACCOUNT);
            a.phone = phone;
            return BackendStub.ok(a.loginJson());
        });
        stub.route(URL.Register.REGISTER_BY_USERNAME, (req, f) -> {
            if (Accounts.byName(f.get("username")) != null) {
                return BackendStub.fail(103, "用户名已存在");
            }
            return BackendStub.ok(Accounts.create(f.get("username"), f.get("password"), Accounts.TYPE_ACCOUNT).loginJson());
        });
        stub.route(URL.Universal.GET_CAPTCHA, (req, f) -> send(f.get("mobile")));
        stub.route(URL.SEND_PHONE_CODE, (req, f) -> send(f.get("phone")));
        stub.route(URL.BIND_PHONE, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            if (a == null) {
                return BackendStub.fail(101, "账号不存在");
            }
            if (!checkCode(f.get("phone"), f.get("code"))) {
                return BackendStub.fail(105, "验证码错误");
            }
            a.phone = f.get("phone");
            return BackendStub.ok("bound");
        });
        stub.route(URL.PasswordFind.QUERY_ACCOUNT_STATUS, (req, f) -> {
            Accounts.Account a = Accounts.byName(f.get("username"));
            if (a == null) {
                return BackendStub.fail(101, "账号不存在");
            }
            JSONObject status = new JSONObject();
            status.put("mobile", a.phone == null ? "" : Accounts.mask(a.phone));
            return BackendStub.ok(status.toJSONString());
        });
        stub.route(URL.PasswordFind.SEND_SMS_BY_ACCOUNT, (req, f) -> {
            Accounts.Account a = Accounts.byName(f.get("username"));
            return a == null || a.phone == null ? BackendStub.fail(106, "账号未绑定手机") : send(a.phone);
        });
        stub.route(URL.PasswordFind.VALID_BIND_PHONE, (req, f) -> {
            Accounts.Account a = Accounts.byName(f.get("username"));
            if (a == null || a.phone == null || !checkCode(a.phone, f.get("code"))) {
                return BackendStub.fail(105, "验证码错误");
            }
            resetAllowed.add(a.username);
            return BackendStub.ok("valid");
        });
        stub.route(URL.PasswordFind.RESET_PASSWORD, (req, f) -> {
            Accounts.Account a = Accounts.byName(f.get("username"));
            if (a == null || !resetAllowed.remove(a.username)) {
                return BackendStub.fail(107, "请先验证手机");
            }
            if (f.get("password") == null || !f.get("password").equals(f.get("rePassword"))) {
                return BackendStub.fail(108, "密码不一致");
            }
            a.password = f.get("password");
            return BackendStub.ok("reset");
        });
        stub.route(URL.ACCOUNT_BIND, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            if (a == null || a.type != Accounts.TYPE_GUEST) {
                return BackendStub.fail(109, "仅游客账号可绑定");
            }
            if (Accounts.byName(f.get("username")) != null) {
                return BackendStub.fail(103, "用户名已存在");
            }
            a.username = f.get("username");
            a.password = f.get("password");
            a.type = Accounts.TYPE_ACCOUNT;
            return BackendStub.ok(a.loginJson());
        });
        stub.route(URL.ChangePhone.SEND_SMS_TO_BIND_PHONE, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            return a == null || a.phone == null ? BackendStub.fail(106, "账号未绑定手机") : send(a.phone);
        });
        stub.route(URL.ChangePhone.UNBIND_PHONE, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            if (a == null || a.phone == null || !checkCode(a.phone, f.get("code"))) {
                return BackendStub.fail(105, "验证码错误");
            }
            a.phone = null;
            return BackendStub.ok("unbound");
        });
        stub.route(URL.ADDICTION, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            String idCard = f.get("idcard");
            if (a == null) {
                return BackendStub.fail(101, "账号不存在");
            }
            if (idCard == null || !idCard.matches("\\d{17}[\\dXx]") || f.get("real_name") == null) {
                return BackendStub.fail(110, "身份信息有误");
            }
            a.setRealName(idCard);
            JSONObject data = new JSONObject();
            data.put("fcm", a.fcm);
            data.put("id_card", Accounts.mask(idCard));
            return BackendStub.ok(data);
        });
    }

    private static MockResponse send(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return BackendStub.fail(111, "手机号有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return BackendStub.ok("sent");
    }

    private static boolean checkCode(String phone, String code) {
        return phone != null && code != null && codes.remove(phone, code);
    }
}
