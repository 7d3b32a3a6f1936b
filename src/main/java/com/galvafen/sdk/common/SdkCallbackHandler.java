/*
 * A process-wide singleton that routes SDK result codes from dispatchCallback to the game's
 * callback. It also tracks login state and this side's init result. An init result is reported as
 * success only when both this handler and SDKSettingMgr have succeeded, and nothing is reported
 * while SDKSettingMgr has not yet responded. setCallback must be called before any dispatch.
 */
package com.galvafen.sdk.common;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.IGalvaFenSDKCallBack;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.model.LoginModel;
import com.galvafen.sdk.plugins.trackingio.GalvaFenData;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.widget.SDKSettingMgr;
import com.galvafen.sdk.widget.WidgetManager;

public class SdkCallbackHandler {

    private IGalvaFenSDKCallBack sdkCallback;

    private static SdkCallbackHandler instance;
    private boolean loggedIn = false;
    private SDKSettingMgr.ApiResponseStatus apiResponseStatus = SDKSettingMgr.ApiResponseStatus.RESPONSE_NO;

    private SdkCallbackHandler() {
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SdkCallbackHandler getInstance() {
        if (instance == null) {

            synchronized (Object.class) {
                if (instance == null) {
                    instance = new SdkCallbackHandler();
                }
            }

        }
        return instance;
    }

    /**
     * Only the first non-null callback is kept and later calls are ignored; the singleton is
     * returned for chaining.
     */
    public SdkCallbackHandler setCallback(IGalvaFenSDKCallBack callback) {
        if (null == this.sdkCallback) {
            this.sdkCallback = callback;
        }
        return instance;
    }

    public void dispatchCallback(int code, String msg) {


        if (null == sdkCallback) {
            // Dispatching before setCallback fails loudly instead of dropping the result.
            throw new NullPointerException("The callback is null ,please invoke setTargetCallBack");
        }
        switch (code) {
            case 100001:
            case 100002: {
                // 初始化
                GalvaFenGameSDK.getInstance().onStart();
                GalvaFenGameSDK.getInstance().onResume();
                // 100001 records success and 100002 records failure; this must be stored before
                // handleInitResponse compares it.
                apiResponseStatus = (code == 100001) ? SDKSettingMgr.ApiResponseStatus.RESPONSE_SUCCESS : (SDKSettingMgr.ApiResponseStatus.RESPONSE_FAIL);
                handleInitResponse();
                break;
            }
            case 100003:
            case 100004:
            case 100005: {
                // 登录
                notifyLoginResult(code, msg);
                break;
            }
            case 100009:
            case 1000010:
            case 1000011:
            case 1000012: {
                // 支付
                sdkCallback.onPayResult(code, msg);
                break;
            }
            case 1000016: {
                //注销成功
                WidgetManager.getInstance().onLogout();
                JSONObject object = new JSONObject();
                object.put("op_type", 30200);
                GameDataProxy.getInstance().wsSend(object.toJSONString());
                loggedIn = false;
                sdkCallback.onLogoutResult(1, msg);
                break;
            }
            case -1: {
                // Records the exit for tracking before reporting exit result 1.
                GalvaFenData.newInstance().setTrackingExit();
                sdkCallback.onExitResult(1);
                break;
            }
            case 1000014:
            case 1000015: {
                boolean success = (code == 1000014);
                // On failure the time stays 1000019; on success msg must be an integer string, for
                // example "3600" gives result 1 with 3600, and non-numeric text throws
                // NumberFormatException. The message is then replaced with fixed text.
                int leftTime = 1000019;
                if (success) {
                    leftTime = Integer.valueOf(msg);
                }
                msg = success ? "Query anti addiction success!" : "Query anti addiction fail!";
                sdkCallback.onAntiAddictionResult(success ? 1 : 0, msg, leftTime);
                break;
            }

            default:
                // Unknown codes are ignored without notice.
                break;

        }
    }

    /**
     * 处理初始化返回的结果
     */
    private void handleInitResponse() {

        SDKSettingMgr settingMgr = SDKSettingMgr.getInstance();
        // Returns with no callback while SDKSettingMgr still reports no response.
        if (settingMgr.getApiResponseStatus() == SDKSettingMgr.ApiResponseStatus.RESPONSE_NO) {
            return;
        }
        Log.d("apiResponse", "SdkCallbackHandler");
        // Both statuses must be success; a failure on either side gives result 0.
        if (settingMgr.getApiResponseStatus() == SDKSettingMgr.ApiResponseStatus.RESPONSE_SUCCESS && apiResponseStatus == SDKSettingMgr.ApiResponseStatus.RESPONSE_SUCCESS) {
            //发送初始化成功的tag
            GameDataProxy.getInstance().addTag(1200, true);
            sdkCallback.onInitResult(1, "\u521d\u59cb\u5316\u6210\u529f");
        } else {
            sdkCallback.onInitResult(0, "\u521d\u59cb\u5316\u5931\u8d25");
        }
    }

    /**
     * 通知登录结果
     */
    private void notifyLoginResult(final int code, final String msg) {
        // Runs on a new thread, so the login flag update and the callback happen off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (code == 100003) {

                    // On success msg is Base64-encoded, using the platform default charset, and
                    // handed to LoginModel as the token; onLoginResult is not called here. A null
                    // msg throws on this thread.
                    String token = Base64.encode(msg.getBytes());
                    LoginModel.getInstance().onLoginSuccess(token);
                    loggedIn = true;
                } else {
                    // Failure reports 0 with empty strings and the current login flag, which keeps
                    // an earlier login.
                    sdkCallback.onLoginResult(0, "Login fail or cancel!->" + msg, "", "", loggedIn);
                }
            }
        }).start();
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public IGalvaFenSDKCallBack getCallback() {
        return sdkCallback;
    }

    public SDKSettingMgr.ApiResponseStatus getApiResponseStatus() {
        return apiResponseStatus;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
