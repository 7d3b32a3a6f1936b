/*
 * Maps integer event codes to readable descriptions for the tracking queue. The table is filled
 * once in a static initializer. getDescription returns the matching text, or the fixed "Comment is
 * NULL" string for codes that are not present.
 */
package com.galvafen.gamedata.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventDescriptions {

    /**
     * Public, static and mutable. Anything that puts into it changes what getDescription returns
     * for every caller. LinkedHashMap keeps iteration in insertion order.
     */
    public static Map<Integer, String> DESCRIPTIONS = new LinkedHashMap<Integer, String>();

    static {

        // Codes are grouped by leading digits: 1xxx startup and init, 2xxx login and token, 3xxx
        // server data, 4000 pay, 5xxx tracking calls, and 9xxx activity lifecycle callbacks.
        DESCRIPTIONS.put(1000, "应用激活");
        DESCRIPTIONS.put(1050, "整合SDK初始化");
        DESCRIPTIONS.put(1051, "GalvaFenGameSDK initSDKSelf");

        //GalvaFenGameData
        DESCRIPTIONS.put(1100, "读取本地配置参数成功");
        DESCRIPTIONS.put(1101, "GalvaFenGameData init");
        DESCRIPTIONS.put(1102, "GalvaFenGameData DataBaseUtil init");
        DESCRIPTIONS.put(1103, "GalvaFenGameData InitComplete");
        DESCRIPTIONS.put(1104, "安装上报开始");
        DESCRIPTIONS.put(1105, "安装上报完成");

        DESCRIPTIONS.put(1150, "渠道SDK(西游SDK)初始化成功");
        DESCRIPTIONS.put(1200,"整合SDK初始化成功回调CP");
        DESCRIPTIONS.put(2000, "调用渠道SDK(西游SDK)登录");
        DESCRIPTIONS.put(2050, "接收渠道SDK(西游SDK)登录成功回调成功");

        DESCRIPTIONS.put(2100, "换取token请求开始");
        DESCRIPTIONS.put(2150, "换取token请求成功");
        DESCRIPTIONS.put(2200, "回调游戏登录成功");

        DESCRIPTIONS.put(3000, "获取换成区服数据");
        DESCRIPTIONS.put(3050, "SDK区服参数解析成功，回调CP");

        DESCRIPTIONS.put(4000, "调用支付");
        DESCRIPTIONS.put(5001, "setTrackingRegister");
        DESCRIPTIONS.put(5002, "setTrackingLogin");
        DESCRIPTIONS.put(5003, "setTrackingOrder");
        DESCRIPTIONS.put(5004, "setTrackingPay");
        DESCRIPTIONS.put(5005, "setTrackingEvent");


        DESCRIPTIONS.put(9001, "onCreate");
        DESCRIPTIONS.put(9002, "onStart");
        DESCRIPTIONS.put(9003, "onResume");
        DESCRIPTIONS.put(9004, "onPause");
        DESCRIPTIONS.put(9005, "onStop");
        DESCRIPTIONS.put(9006, "onDestroy");

    }

    public static String getDescription(int code) {
        // containsKey guards get, so an unknown code yields the fallback text rather than null.
        if (DESCRIPTIONS.containsKey(code)) {
            return DESCRIPTIONS.get(code);
        }
        return "Comment is NULL";
    }

}
