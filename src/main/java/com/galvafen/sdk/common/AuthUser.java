package com.galvafen.sdk.common;

/**
 * User auth (phone / ID card) listeners.
 */
public class AuthUser {

    public interface IAuthBindListener {
        void onBind(int result);
    }

    public interface IAuthQueryListener {
        void onQuery(int result);
    }
}
