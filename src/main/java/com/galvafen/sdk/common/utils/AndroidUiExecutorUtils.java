/*
 * Runs a task on the main thread: inline when already there, otherwise posted to the main looper's
 * queue to run later.
 */
package com.galvafen.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class AndroidUiExecutorUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
