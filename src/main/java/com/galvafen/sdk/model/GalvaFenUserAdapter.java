/*
 * Gives every IUser method a do-nothing body, so a subclass overrides only the calls it supports.
 * Both boolean queries answer false until a subclass overrides them.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.bean.UserExtraData;

/**
 * Empty IUser; user components override what they support.
 */
public abstract class GalvaFenUserAdapter implements IUser {

    public GalvaFenUserAdapter() {
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Answers false for every name, so every method is reported unsupported until a subclass
        // overrides this check.
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void silenceLogin() {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void showFloatMenu() {
    }

    @Override
    public void hideFloatMenu() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void queryAntiAddiction(boolean needStartGame) {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public void userAuth(int authType, AuthUser.IAuthBindListener listener) {
    }

    @Override
    public void queryUserAuthStatus(int authType, AuthUser.IAuthQueryListener listener) {
    }
}
