package com.galvafen.sdk;

/**
 * The game's callback: every result of the SDK API reaches the game here.
 */
public interface IGalvaFenSDKCallBack {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg, String openId, String token, boolean prevLoggedIn);

    void onLogoutResult(int code, String msg);

    void onExitResult(int code);

    void onPayResult(int code, String msg);

    void onServerListResult(int code, String msg, String json);

    void onAntiAddictionResult(int code, String msg, int leftTime);
}
