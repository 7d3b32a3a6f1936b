/*
 * Converts dp to pixels using display density and looks up the platform's status bar height.
 */
package com.galvafen.sdk.ui.view.widget;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds the result; for example, 10 dp at density 1.5
        // gives 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The system's status_bar_height dimension in px; 0 if not found.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
