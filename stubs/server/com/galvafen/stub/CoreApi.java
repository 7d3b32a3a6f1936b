package com.galvafen.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant.SDK.URL;

import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Backend stand-in for the SDK core: settings, guest login, token exchange, server list,
 * anti-addiction and auth info, over the in-memory accounts of {@link Accounts}; and the
 * customer-service chat page the settings name.
 */
public class CoreApi {
    static final String CUSTOMER_CHAT_PAGE = "http://chat.galvafen.example/customer";

    public static void register(BackendStub stub) {
        stub.route(URL.SDK_SETTING, (req, f) -> {
            if (f.get("app_id") == null) {
                return BackendStub.fail(400, "app_id required");
            }
            JSONObject support = new JSONObject();
            support.put("enableLinkStats", 1);
            support.put("linkStatsUrl", "ws://" + stub.server().getHostName() + ":" + stub.server().getPort() + "/ws");
            support.put("customerChatUrl", CUSTOMER_CHAT_PAGE + "?app=" + f.get("app_id"));
            JSONObject setting = new JSONObject();
            setting.put("guest", 1);
            setting.put("antiAddiction", 1);
            setting.put("um", 1);
            setting.put("pm", 1);
            setting.put("support", support.toJSONString());
            return BackendStub.ok(setting);
        });
        // the customer-service chat page the settings name
        stub.route(CUSTOMER_CHAT_PAGE, (req, f) -> new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><meta charset=\"utf-8\"></head><body><p>Customer service chat for app " + f.get("app")
                        + " (stand-in)</p></body></html>"));
        stub.route(URL.ACCOUNT_GUEST_LOGIN, (req, f) -> {
            String ssid = f.get("ssid");
            if (ssid == null || ssid.isEmpty()) {
                return BackendStub.fail(100, "ssid required");
            }
            return BackendStub.ok(Accounts.guest(ssid).loginJson());
        });
        stub.route(URL.T_OAUTH_TOKEN, (req, f) -> {
            Accounts.Account a = Accounts.bySid(f.get("sid"));
            if (a == null) {
                return BackendStub.fail(401, "invalid sid");
            }
            JSONObject user = new JSONObject();
            user.put("openid", a.openid);
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            user.put("sdkUserID", a.uid);
            user.put("userExt", a.username);
            user.put("whiteIP", false);
            return BackendStub.ok(user);
        });
        stub.route(URL.SERVER_LIST, (req, f) -> {
            if (Accounts.byUid(f.get("uid")) == null) {
                return BackendStub.fail(401, "unknown user");
            }
            JSONArray servers = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                JSONObject server = new JSONObject();
                server.put("serverid", String.valueOf(i));
                server.put("servername", "S" + i);
                server.put("status", 1);
                servers.add(server);
            }
            return BackendStub.ok(servers);
        });
        stub.route(URL.Universal.ANTI_ADDICTION, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            if (a == null) {
                return BackendStub.fail(401, "unknown user");
            }
            JSONObject data = new JSONObject();
            // with the game's anti-addiction switched off everyone plays as an adult
            data.put("fcm", "0".equals(f.get("server_open_fcm")) ? 2 : a.fcm);
            return BackendStub.ok(data);
        });
        stub.route(URL.Universal.GET_AUTH_INFO, (req, f) -> {
            Accounts.Account a = Accounts.byUid(f.get("uid"));
            if (a == null) {
                return BackendStub.fail(401, "unknown user");
            }
            JSONObject data = new JSONObject();
            data.put("mobile", a.phone == null ? "" : Accounts.mask(a.phone));
            data.put("idcard", a.idCard == null ? "" : Accounts.mask(a.idCard));
            return BackendStub.ok(data);
        });
    }
}
