/*
 * Account adapter that sends each user call to the SdkManager singleton. Most overrides first run
 * the GalvaFenUserAdapter parent's version of the method. Building the adapter initialises
 * SdkManager with the SDK params, which loads the orientation and debug flags and registers the
 * manager's listeners. isSupportMethod answers from a fixed name list, not from which methods are
 * overridden.
 */
package com.galvafen.sdk.impl;

import android.app.Activity;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.model.GalvaFenUserAdapter;
import com.galvafen.sdk.utils.ArraysUtil;

/**
 * Description: 账号默认实现类
 */
public class DefaultUserModel extends GalvaFenUserAdapter {

    /**
     * Matched by ArraysUtil.contain, so a name missing here gets false even if overridden below;
     * showFloatMenu is one example.
     */
    private String[] supportedMethods = {
            "login",
            "silenceLogin",
            "switchLogin",
            "logout",
            "exit",
            "submitExtraData",
            "realNameRegister",
            "queryAntiAddiction",
            "userAuth",
            "queryUserAuthStatus"
    };

    public DefaultUserModel(Activity activity) {
        super();
        // init loads the landscape and debug flags and registers listeners on the shared manager.
        // It runs again each time an instance is built.
        SdkManager.getInstance().init(GalvaFenGameSDK.getInstance()
                .getSdkParams());
    }

    @Override
    public boolean isSupportMethod(String method) {
        return ArraysUtil.contain(supportedMethods, method);
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        SdkManager.getInstance().submitExtraData(data);
    }

    @Override
    public void login() {
        // The parent's login runs first, then the SDK main screen opens through
        // startActivityWithParams.
        super.login();
        SdkManager.getInstance().openMainActivity();
    }

    @Override
    public void silenceLogin() {
        super.silenceLogin();
        // Silent login is a device-keyed guest login. Its outcome comes back later as result
        // 100003 or 100004 from LoginCallback.
        SdkManager.getInstance().guestLogin();
    }

    @Override
    public void switchLogin() {
        super.switchLogin();
        SdkManager.getInstance().switchLogin();

    }

    @Override
    public void logout() {
        super.logout();
        SdkManager.getInstance().handleLogout();
    }

    @Override
    public void exit() {
        super.exit();
        SdkManager.getInstance().exit();
    }

    @Override
    public boolean showAccountCenter() {
        super.showAccountCenter();
        // Returns the manager's answer, which is always false, and drops whatever the parent
        // returned.
        return SdkManager.getInstance().showAccountCenter();
    }

    @Override
    public void showFloatMenu() {
        super.showFloatMenu();
        SdkManager.getInstance().showFloatMenu();
    }

    @Override
    public void hideFloatMenu() {
        super.hideFloatMenu();
        SdkManager.getInstance().hideFloatMenu();
    }

    @Override
    public void realNameRegister() {
        super.realNameRegister();
        SdkManager.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction(boolean needStartGame) {
        super.queryAntiAddiction(needStartGame);
        SdkManager.getInstance().queryAntiAddiction(needStartGame);
    }

    @Override
    public void queryAntiAddiction() {
        super.queryAntiAddiction();
        SdkManager.getInstance().queryAntiAddiction();
    }

    @Override
    public void queryUserAuthStatus(int authType, AuthUser.IAuthQueryListener listener) {
        // Unlike the other overrides, both auth methods skip the parent call and go straight
        // through SdkManager to AuthManager.
        SdkManager.getInstance().queryUserAuthStatus(authType, listener);
    }

    @Override
    public void userAuth(int authType, AuthUser.IAuthBindListener listener) {
        SdkManager.getInstance().userAuth(authType, listener);
    }
}
