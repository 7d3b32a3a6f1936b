package com.galvafen.sdk.common;

/**
 * User auth (phone / ID card) types, results and listeners.
 */
public class AuthUser {

    public static final int AUTH_TYPE_PHONE = 0x100001;
    public static final int AUTH_TYPE_ID = 0x100002;

    public static final int RESULT_NOT_BOUND = 0x200001;
    public static final int RESULT_BOUND = 0x200002;
    public static final int RESULT_BIND_SUCCESS = 0x200003;
    public static final int RESULT_BIND_FAIL = 0x200004;

    public interface IAuthBindListener {
        void onBind(int result);
    }

    public interface IAuthQueryListener {
        void onQuery(int result);
    }
}
