/*
 * Routes SDK messages to Android's log at debug, info or error level under one fixed tag.
 */
package com.galvafen.sdk.common.utils;

import android.util.Log;

/**
 * SDK logging under one tag.
 */
public class LogUtils {

    private static final String TAG = "GalvaFenSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, because Log rejects a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg, Throwable t) {
        Log.i(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // Uses the throwable's toString as the message line, followed by its stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
