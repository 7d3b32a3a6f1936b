package com.galvafen.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.utils.LogUtils;

/**
 * Takes a successful sign-in (Base64 of the login JSON) on to the token exchange.
 */
public class LoginModel {

    private static LoginModel instance;

    private LoginModel() {
    }

    public static synchronized LoginModel getInstance() {
        if (instance == null) {
            instance = new LoginModel();
        }
        return instance;
    }

    /** Runs UserManager.handleLogin(sid) on the calling thread. */
    public void onLoginSuccess(String base64LoginJson) {
        String sid = "";
        try {
            JSONObject login = JSON.parseObject(new String(Base64.decode(base64LoginJson)));
            sid = login.getString("sid");
        } catch (Exception e) {
            LogUtils.e("login data error", e);
        }
        UserManager.getInstance().handleLogin(sid);
    }
}
