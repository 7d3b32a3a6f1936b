/*
 * Contract of the user component: login variants, logout and exit, account center and float menu,
 * real-name and anti-addiction calls, role data submission, and auth binding or status queries
 * with listeners.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;

/**
 * User component (GalvaFenGameSDK.TYPE_USER).
 */
public interface IUser {

    boolean isSupportMethod(String method);

    void login();

    void silenceLogin();

    void switchLogin();

    void logout();

    void exit();

    boolean showAccountCenter();

    void showFloatMenu();

    void hideFloatMenu();

    void realNameRegister();

    void queryAntiAddiction();

    void queryAntiAddiction(boolean needStartGame);

    void submitExtraData(UserExtraData data);

    void userAuth(int authType, AuthUser.IAuthBindListener listener);

    void queryUserAuthStatus(int authType, AuthUser.IAuthQueryListener listener);
}
