/*
 * Static helpers that show a short or long toast from either a string resource id or text. The
 * toast is posted to the main thread through the SDK, so callers on any thread can use them. A
 * null activity is ignored.
 */
package com.galvafen.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galvafen.sdk.GalvaFenGameSDK;

public class GalvaFenToast {

    private static void showToast(Activity activity, final int resId, final int duration) {
        if (activity == null) {
            return;
        }
        // The posted runnable holds only the application context, not the activity.
        final Context context = activity.getApplication();
        GalvaFenGameSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }

    private static void showToast(Activity activity, final String text, final int duration) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplication();
        GalvaFenGameSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void showToastLong(Activity activity, int resId) {
        showToast(activity, resId, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Activity activity, String text) {
        showToast(activity, text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(Activity activity, int resId) {
        showToast(activity, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Activity activity, String text) {
        showToast(activity, text, Toast.LENGTH_SHORT);
    }
}
