/*
 * Implements LogPrinter by passing each call straight to the android.util.Log method of the
 * matching level, so output goes to logcat under the given tag. Each method forwards its arguments
 * unchanged and adds no filtering, buffering or formatting of its own.
 */
package com.galvafen.gamedata.socket.libs.logging;

import android.util.Log;

public class AndroidLogImpl implements LogPrinter {

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    @Override
    public void warn(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /**
     * Log.wtf reports a condition that should never happen, and depending on system settings
     * Android may end the process after logging it.
     */
    @Override
    public void wtf(String tag, Throwable tr) {
        Log.wtf(tag, tr);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
    }
}
