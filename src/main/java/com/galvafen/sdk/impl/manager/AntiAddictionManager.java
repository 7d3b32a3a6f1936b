/*
 * Asks the server whether the signed-in user is restricted and reports the outcome to the SDK
 * through onResult with code 1000014, or through 1000015 on a network failure. The global
 * SDKSetting is read first: when it turns the check off, the answer is sent at once and no request
 * is made. Otherwise the uid and the setting's flag are posted, and the anonymous callback maps
 * the "fcm" field of the reply to a result string. When "fcm" gives no answer, the first check
 * hands off to SdkManager.realNameRegister instead of reporting.
 */
package com.galvafen.sdk.impl.manager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.impl.SdkManager;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

/**
 *防沉迷管理
 */
public class AntiAddictionManager {

    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only way in.
     */
    private static AntiAddictionManager instance = new AntiAddictionManager();

    public static AntiAddictionManager getInstance() {
        return instance;
    }

    private AntiAddictionManager() {
    }

    /**
     * isFirstCheck decides what an unknown "fcm" value leads to: true starts real-name
     * registration, false reports 1000019.
     */
    public void queryAntiAddiction(final boolean isFirstCheck) {
        // With no user id nothing is sent and no result is reported, so the caller hears nothing
        // back.
        if (GalvaFenGameSDK.getInstance().getSdkUserId() == null) {
            LogUtils.d("uid is null");
        } else {
            SDKSetting sdkSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
            // A closed setting answers with the same string as an "fcm" of 2 (1000021) without
            // touching the network.
            if (sdkSetting!=null &&sdkSetting.getAntiAddiction()==SDKSetting.SDK_SET_ANTI_ADDICTION_CLOSE){
                GalvaFenGameSDK.getInstance().onResult(1000014,
                        String.valueOf(1000021));
            }else {
                BLRequestParam params = new BLRequestParam();
                params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
                // A missing setting still lets the request go out, sending the OPEN flag so the
                // server applies its default check.
                if (sdkSetting == null) {
                    LogUtils.d("set is null , set default SDK_SET_ANTI_ADDICTION_OPEN");
                    params.put("server_open_fcm", SDKSetting.SDK_SET_ANTI_ADDICTION_OPEN);
                } else {
                    params.put("server_open_fcm", sdkSetting.getAntiAddiction());
                }
                HttpUtil.getInstance()
                        .httpPost(Constant.SDK.URL.Universal.ANTI_ADDICTION, params, new SDKCallback() {
                            @Override
                            public void onSuccess(Object msg) {
                                handleAntiAddictionResponse((JSONObject) msg);
                            }
                            @Override
                            public void onFail(int statusCode, String message) {
                                LogUtils.e("queryAntiAddiction fail!code=" + statusCode + ",message=" + message);
                                GalvaFenGameSDK.getInstance().onResult(1000015,
                                         "queryAntiAddiction fail!code=" + statusCode + ",message=" + message);
                            }
                            public void handleAntiAddictionResponse(JSONObject jsonObject) {
                                try {
                                    // -1 marks "no fcm key", so a reply without it takes the same
                                    // path as any value other than 1 or 2.
                                    int fcm = -1;
                                    if (jsonObject.containsKey("fcm")) {
                                        fcm = jsonObject.getIntValue("fcm");
                                    }

                                    if (fcm == 1 || fcm == 2) {
                                        // Example: fcm 1 reports "1000020", fcm 2 reports
                                        // "1000021".
                                        int resultCode = fcm == 1 ? 1000020 : 1000021;
                                        GalvaFenGameSDK.getInstance().onResult(1000014, String.valueOf(resultCode));
                                    } else {
                                        if (isFirstCheck) {
                                            SdkManager.getInstance().realNameRegister();
                                        } else {
                                            GalvaFenGameSDK.getInstance().onResult(1000014,
                                                    String.valueOf(1000019));
                                        }
                                    }
                                } catch (JSONException e) {
                                    LogUtils.e("queryAntiAddiction error", e);
                                }
                            }
                        });

            }

        }

    }
}
