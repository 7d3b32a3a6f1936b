/*
 * Adds the SDK user id, an extension string and a white-IP flag to the open id and token inherited
 * from AccessToken.
 */
package com.galvafen.sdk.model.bean;

/**
 * The logged-in user as the token exchange (T_OAUTH_TOKEN) answers it.
 */
public class GalvaFenUserModel extends AccessToken {

    private String sdkUserID;
    private String userExt;
    /**
     * Defaults to false when never set.
     */
    private boolean whiteIP;

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUserExt() {
        return userExt;
    }

    public void setUserExt(String userExt) {
        this.userExt = userExt;
    }

    public boolean isWhiteIP() {
        return whiteIP;
    }

    public void setWhiteIP(boolean whiteIP) {
        this.whiteIP = whiteIP;
    }
}
