package com.galvafen.sdk.utils;

import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.widget.SDKSettingMgr;

/**
 * Decides which orders go to web pay: the settings' "zf" is the share (0-100, percent) of orders
 * switched, picked by the order's extension so the same order always takes the same way.
 */
public class RatioCalc {
    private static final String WEB_PAY_PATH = "/pay/web";
    private static RatioCalc instance;

    private RatioCalc() {
    }

    public static RatioCalc getInstance() {
        if (instance == null) {
            instance = new RatioCalc();
        }
        return instance;
    }

    public boolean needSwitch(String extension) {
        SDKSetting setting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        int ratio;
        try {
            ratio = setting == null || setting.getZf() == null ? 0 : Integer.parseInt(setting.getZf().trim());
        } catch (NumberFormatException e) {
            ratio = 0;
        }
        int bucket = Math.abs(String.valueOf(extension).hashCode() % 100);
        return bucket < ratio;
    }

    /** Path of the web pay page under Constant.DomainUniSDK. */
    public String getWebPayUrl() {
        return WEB_PAY_PATH;
    }
}
