package com.galvafen.sdk.common.http.callback;

/**
 * Result of an async request: data is the response's "data" as fastjson gives it.
 */
public abstract class SDKCallback {

    public abstract void onSuccess(Object data);

    public abstract void onFail(int code, String msg);
}
