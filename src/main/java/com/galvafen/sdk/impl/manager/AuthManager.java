/*
 * Checks and binds real-name details (phone number or ID card) for the current SDK user.
 * queryAuthStatus posts the uid and a type string and turns the reply into 2097154 when the
 * matching field is non-empty, or 2097153 otherwise. bindAuth reads the cached token JSON: it
 * answers 2097155 directly when the wanted details already exist, or opens GalvaFenMainActivity
 * with a bundle that picks the form to show. The listener given to bindAuth is stored, and
 * notifyBindResult later delivers the activity's outcome to it once.
 */
package com.galvafen.sdk.impl.manager;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.impl.SdkManager;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * 实名认证管理
 */
public class AuthManager {

    /**
     * Request values for the "type" parameter; unknown auth types fall back to the phone value.
     */
    private static final String AUTH_TYPE_PHONE = "1";
    private static final String AUTH_TYPE_ID_CARD = "2";

    private static AuthManager instance = new AuthManager();

    /**
     * The query listener is a shared field, so a second query issued before the first reply comes
     * back redirects both replies to the newer listener.
     */
    private AuthUser.IAuthQueryListener queryListener;
    private AuthUser.IAuthBindListener bindListener;

    public static AuthManager getInstance() {
        return instance;
    }

    private AuthManager() {
    }

    /**
     * The reply is matched against authType again, so only 1048577 and 1048578 get an answer once
     * a body arrives; other values send the phone type but never call onQuery.
     */
    public void queryAuthStatus(final int authType, AuthUser.IAuthQueryListener listener) {
        queryListener = listener;
        BLRequestParam params = new BLRequestParam();
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        switch (authType) {
            case 1048577:
                params.put("type", AUTH_TYPE_PHONE);
                break;
            case 1048578:
                params.put("type", AUTH_TYPE_ID_CARD);
                break;
            default:
                params.put("type", AUTH_TYPE_PHONE);
                break;
        }
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.Universal.GET_AUTH_INFO, params, new SDKCallback() {
            @Override
            public void onSuccess(Object msg) {
                // A null body, a failed request, and a parse exception all collapse to 2097153.
                if (msg == null) {
                    queryListener.onQuery(2097153);
                } else {
                    try {
                        // The body is re-parsed from msg.toString(), so both a JSON string and an
                        // already-parsed object work.
                        JSONObject nameAuthObject = JSON.parseObject(msg.toString());
                        switch (authType) {
                            case 1048577:
                                if (nameAuthObject.containsKey("mobile") && !"".equals(nameAuthObject.getString("mobile"))) {
                                    queryListener.onQuery(2097154);
                                } else {
                                    queryListener.onQuery(2097153);
                                }
                                break;
                            case 1048578:
                                if (nameAuthObject.containsKey("idcard") && !"".equals(nameAuthObject.getString("idcard"))) {
                                    queryListener.onQuery(2097154);
                                } else {
                                    queryListener.onQuery(2097153);
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        queryListener.onQuery(2097153);
                    }
                }
            }

            @Override
            public void onFail(int statusCode, String message) {
                LogUtils.d("queryUserAuthStatus#onFail->code:" + statusCode + ",message:" + message);
                queryListener.onQuery(2097153);
            }
        });
    }

    /**
     * Nothing happens without a stored token, including the null-listener check. In that case the
     * listener is neither called nor saved.
     */
    public void bindAuth(int bindType, AuthUser.IAuthBindListener listener) {
        if (TokenStore.hasToken()) {
            if (listener == null) {
                throw new NullPointerException("AuthUser.IAuthBindListener  is null");
            }
            setBindListener(listener);
            // optString yields "" for a missing key, so absent and empty fields both count as
            // unbound.
            org.json.JSONObject data = TokenStore.loadJson();
            Bundle bundle = new Bundle();
            switch (bindType) {
                case 1:
                    if (!"".equals(data.optString("auth_phone"))) {
                        listener.onBind(2097155);
                        return;
                    } else {
                        bundle.putInt("Fragment:param:auth:type", 2);
                    }
                    break;
                case 2:
                    if (!"".equals(data.optString("auth_idcard"))) {
                        listener.onBind(2097155);
                        // Once the ID card is already bound, the anti-addiction check is run again
                        // as a non-first check, so an unrestricted answer reports 1000019 instead
                        // of starting registration.
                        SdkManager.getInstance().queryAntiAddiction(false);
                        return;
                    } else {
                        bundle.putInt("Fragment:param:auth:type", 4);
                    }
                    break;
                case 3:
                    // Type 3 asks for whichever half is missing. A phone without an ID card gives
                    // 4, an ID card without a phone gives 2, neither gives 6, and both already
                    // bound reports 2097155.
                    if (!"".equals(data.optString("auth_phone")) && "".equals(data.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", 4);
                    } else if ("".equals(data.optString("auth_phone")) && !"".equals(data.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", 2);
                    } else if ("".equals(data.optString("auth_phone")) && "".equals(data.optString("auth_idcard"))) {
                        bundle.putInt("Fragment:param:auth:type", 6);
                    } else {
                        listener.onBind(2097155);
                        return;
                    }
                    break;
            }
            // Any other bindType falls through with no auth type in the bundle and still launches
            // the activity.
            Intent intent = new Intent();
            intent.setClass(GalvaFenGameSDK.getInstance().getContext(), GalvaFenMainActivity.class);
            bundle.putString("galvafen_key_user_id", GalvaFenGameSDK.getInstance().getSdkUserId());
            bundle.putInt("action", 5);
            bundle.putString("Fragment:param:source", "cp");
            intent.putExtras(bundle);
            SdkManager.getInstance().startActivityWithParams(GalvaFenGameSDK.getInstance().getContext(), intent);

        }
    }

    /**
     * The listener is cleared after one call, so repeated results are dropped until bindAuth sets
     * a new one.
     */
    public void notifyBindResult(int resultCode) {
        if (bindListener != null) {
            bindListener.onBind(resultCode);
            bindListener = null;
        }
    }

    public void setBindListener(AuthUser.IAuthBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public AuthUser.IAuthBindListener getBindListener() {
        return bindListener;
    }

}
