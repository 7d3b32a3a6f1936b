/*
 * Gives static logging entry points that forward each call, with its arguments unchanged, to the
 * logger object returned by LogHub.getLogger(). The logger is looked up on every call rather than
 * cached here, so whatever LogHub returns at that moment receives the message, and a null return
 * would throw NullPointerException.
 */
package com.galvafen.gamedata.socket.libs.logging;

import com.galvafen.gamedata.socket.libs.LogHub;

/**
 * Holds no state, and every method is a one-line pass-through with the same name and parameters as
 * the logger method it calls.
 */
public class LogFacade {
    public static void verbose(String tag, String msg) {
        LogHub.getLogger().verbose(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        LogHub.getLogger().verbose(tag, msg, tr);
    }

    public static void warn(String tag, Throwable tr) {
        LogHub.getLogger().warn(tag, tr);
    }

    public static void debug(String tag, String msg) {
        LogHub.getLogger().debug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        LogHub.getLogger().debug(tag, msg, tr);
    }

    public static void wtf(String tag, Throwable tr) {
        LogHub.getLogger().wtf(tag, tr);
    }

    public static void info(String tag, String msg) {
        LogHub.getLogger().info(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        LogHub.getLogger().info(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        LogHub.getLogger().error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogHub.getLogger().error(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        LogHub.getLogger().wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        LogHub.getLogger().wtf(tag, msg, tr);
    }
}
