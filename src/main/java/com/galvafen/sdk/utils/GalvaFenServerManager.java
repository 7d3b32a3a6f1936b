/*
 * Fetches the game server list for the current SDK user: requestServers posts uid and app_id to
 * SERVER_LIST through the shared HttpUtil, and both outcomes end in GalvaFenGameSDK.onServerResult
 * on the main thread.
 */
package com.galvafen.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * Asks the backend for the game servers the logged-in user may enter (SERVER_LIST).
 */
public class GalvaFenServerManager {

    private static GalvaFenServerManager instance;

    private GalvaFenServerManager() {
    }

    public static synchronized GalvaFenServerManager getInstance() {
        if (instance == null) {
            instance = new GalvaFenServerManager();
        }
        return instance;
    }

    /** Ends in GalvaFenGameSDK.onServerResult: 1 with the list as JSON, or 0. */
    public void requestServers() {
        BLRequestParam<String> params = new BLRequestParam<>();
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        params.put("app_id", GalvaFenGameSDK.getInstance().getAppId());
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.SERVER_LIST, params, new SDKCallback() {
            @Override
            public void onSuccess(Object data) {
                // HttpUtil passes on the "data" member as fastjson parsed it, so an array or
                // object is turned back into JSON text here, while a string passes through
                // unchanged.
                GalvaFenGameSDK.getInstance().onServerResult(1, "success", data instanceof String ? (String) data : JSON.toJSONString(data));
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure code is dropped; the game sees only 0, the message and an empty
                // list.
                GalvaFenGameSDK.getInstance().onServerResult(0, msg, "");
            }
        });
    }
}
