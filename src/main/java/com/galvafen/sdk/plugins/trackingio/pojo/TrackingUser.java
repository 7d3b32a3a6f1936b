/*
 * Describes an account for login and registration tracking, and GalvaFenData forwards it only if
 * legal() accepts it. Login method and success are fixed at construction because their setters are
 * private, so only the account id can change later.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingUser {

    private String loginMethod;
    private String accountId;
    private boolean success;

    /**
     * Spellings for the constructor's loginMethod, which the constructor does not check against.
     */
    public interface LoginMethod {

        String QQ = "qq";
        String MOBILE = "mobile";
        String WEIXIN = "weixin";
    }

    public TrackingUser() {

        // The no-argument form means a successful mobile login.
        setLoginMethod("mobile");
        setSuccess(true);
    }

    public TrackingUser(String loginMethod, boolean success) {

        setLoginMethod(loginMethod);
        setSuccess(success);
    }

    private void setLoginMethod(String method) {
        this.loginMethod = method;
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean legal() {

        LogUtils.i("TrackingUser: " + toString());

        // Only an empty account id fails. A null id passes, and a failed login or any login method
        // is accepted.
        if ("".equals(this.getAccountId())) {
            return false;
        }
        return true;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String toString() {

        StringBuffer buff = new StringBuffer();
        buff.append("[ ");

        buff.append("accountId:").append(getAccountId()).append(", ");
        buff.append("loginMethod:").append(getLoginMethod()).append(", ");
        buff.append("success:").append(isSuccess());

        buff.append(" ]");

        return buff.toString();
    }
}
