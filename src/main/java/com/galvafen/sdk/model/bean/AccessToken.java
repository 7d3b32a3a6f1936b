package com.galvafen.sdk.model.bean;

/**
 * Result of the token exchange: the user's open id and token.
 */
public class AccessToken {

    private String openid;
    private String token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
