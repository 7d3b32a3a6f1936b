/*
 * Declares the logging levels verbose, debug, info, warn, error and wtf, each taking a tag and a
 * message with an optional Throwable, which AndroidLogImpl maps onto android.util.Log.
 */
package com.galvafen.gamedata.socket.libs.logging;

public interface LogPrinter {

    void verbose(String tag, String msg);

    void verbose(String tag, String msg, Throwable tr);

    /**
     * Unlike the other levels, warn exists only as a tag-plus-Throwable form with no message
     * string.
     */
    void warn(String tag, Throwable tr);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable tr);

    void wtf(String tag, Throwable tr);

    void info(String tag, String msg);

    void info(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, String msg, Throwable tr);
}
