/*
 * Runs SDK start-up on each init call: the first call builds the user, pay and version managers
 * and the extend components, while later calls replay the handler's earlier init result; every
 * call then posts app_id and channel to SDK_SETTING. The answer fills globalSDKSetting and the
 * support map and sets apiResponseStatus. finish then calls the caller's SettingCallback before
 * reporting one combined result to the game through SdkCallbackHandler. Readers of the settings
 * see null or empty values until a fetch succeeds.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.SdkCallbackHandler;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.model.PayManager;
import com.galvafen.sdk.model.UserManager;
import com.galvafen.sdk.model.VersionManager;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * Builds the SDK components and fetches the SDK settings (SDK_SETTING) on init.
 */
public class SDKSettingMgr {

    /**
     * RESPONSE_NO means the current init's request has not answered yet; the other two values
     * record its outcome.
     */
    public enum ApiResponseStatus {
        RESPONSE_NO, RESPONSE_SUCCESS, RESPONSE_FAIL
    }

    public interface SettingCallback {
        void onInitFinished();
    }

    private static SDKSettingMgr instance;

    private SDKSetting globalSDKSetting;
    /**
     * Starts empty, so hasSupport is false and getSupportString returns "" before settings arrive
     * or after a failed parse.
     */
    private JSONObject support = new JSONObject();
    private ApiResponseStatus apiResponseStatus = ApiResponseStatus.RESPONSE_NO;
    /**
     * Set before the managers are built, so the components are created once per instance even when
     * init runs again.
     */
    private boolean componentsBuilt;

    private SDKSettingMgr() {
    }

    public static synchronized SDKSettingMgr getInstance() {
        if (instance == null) {
            instance = new SDKSettingMgr();
        }
        return instance;
    }

    public void initSDKSetting(Activity activity, final SettingCallback callback) {
        // Reset on each call so that readers see "no answer" until this call's request completes,
        // rather than a previous result.
        apiResponseStatus = ApiResponseStatus.RESPONSE_NO;
        // The user component reports the init result (100001) when built, a later init sends it again: SdkCallbackHandler
        // runs the SDK's onStart/onResume for it and, the settings pending, leaves the game's result to finish().
        SdkCallbackHandler handler = SdkCallbackHandler.getInstance();
        if (!componentsBuilt) {
            componentsBuilt = true;
            UserManager.getInstance().init();
            PayManager.getInstance().init();
            VersionManager.getInstance().init();
            ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_EXTEND);
        } else if (handler.getApiResponseStatus() != ApiResponseStatus.RESPONSE_NO) {
            boolean ok = handler.getApiResponseStatus() == ApiResponseStatus.RESPONSE_SUCCESS;
            GalvaFenGameSDK.getInstance().onResult(ok ? 100001 : 100002, ok ? "init success!" : "init fail!");
        }
        BLRequestParam<Object> params = new BLRequestParam<>();
        params.put("app_id", GalvaFenGameSDK.getInstance().getAppId());
        params.put("channel", GalvaFenGameSDK.getInstance().getCurrChannel());
        // HttpUtil delivers this callback on the main thread, so the field writes below and finish
        // run there.
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.SDK_SETTING, params, new SDKCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // Any exception here, such as data that is not a JSON object or a support
                    // string that is not JSON, ends as RESPONSE_FAIL instead of escaping the
                    // callback.
                    globalSDKSetting = JSON.toJavaObject((JSONObject) data, SDKSetting.class);
                    String supportJson = globalSDKSetting.getSupport();
                    // support arrives as JSON text inside the settings; a null or empty value
                    // gives an empty map.
                    support = supportJson == null || supportJson.isEmpty() ? new JSONObject() : JSON.parseObject(supportJson);
                    apiResponseStatus = ApiResponseStatus.RESPONSE_SUCCESS;
                } catch (Exception e) {
                    LogUtils.e("sdk setting error", e);
                    apiResponseStatus = ApiResponseStatus.RESPONSE_FAIL;
                }
                finish(callback);
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.e("sdk setting fail: " + code + " " + msg);
                apiResponseStatus = ApiResponseStatus.RESPONSE_FAIL;
                finish(callback);
            }
        });
    }

    private void finish(SettingCallback callback) {
        // The plugins are up before the game hears its init result, given as SdkCallbackHandler gives it.
        callback.onInitFinished();
        SdkCallbackHandler handler = SdkCallbackHandler.getInstance();
        // The game hears success only when both this fetch and the handler's own init succeeded;
        // e.g. fetched settings with a handler status of RESPONSE_FAIL give code 0.
        boolean ok = apiResponseStatus == ApiResponseStatus.RESPONSE_SUCCESS && handler.getApiResponseStatus() == ApiResponseStatus.RESPONSE_SUCCESS;
        if (ok) {
            GameDataProxy.getInstance().addTag(1200, true);
        }
        handler.getCallback().onInitResult(ok ? 1 : 0, ok ? "\u521d\u59cb\u5316\u6210\u529f" : "\u521d\u59cb\u5316\u5931\u8d25");
    }

    public SDKSetting getGlobalSDKSetting() {
        return globalSDKSetting;
    }

    public ApiResponseStatus getApiResponseStatus() {
        return apiResponseStatus;
    }

    /** True when the settings' support JSON has the key with a value other than "", "0" or "false". */
    public boolean hasSupport(String key) {
        // getString turns non-string values into text, so a boolean false becomes "false" and a
        // number 0 becomes "0", and both count as unsupported; {"a":1} gives true for "a".
        String value = support.getString(key);
        return value != null && !value.isEmpty() && !"0".equals(value) && !"false".equals(value);
    }

    public String getSupportString(String key) {
        String value = support.getString(key);
        return value == null ? "" : value;
    }
}
