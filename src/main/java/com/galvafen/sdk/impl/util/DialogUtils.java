/*
 * Static helpers that build or show dialogs on the platform's Dialog, AlertDialog and
 * ProgressDialog classes. The custom dialogs share the "xy_dialog" style, which is looked up by
 * name through GalvaFenResourceUtils for the given context. The alert helpers call show() before
 * returning, so the caller gets a dialog that is already visible and can dismiss it. The one
 * instance method changes a dialog's internal showing flag through reflection.
 */
package com.galvafen.sdk.impl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.lang.reflect.Field;

/**
 * Dialog 工具
 */
public class DialogUtils {

    public static Dialog createStyledDialog(Activity activity) {
        return new Dialog(activity, GalvaFenResourceUtils.getStyle(activity, "xy_dialog"));
    }

    public static Dialog createStyledDialogWithLayout(Activity activity, int layoutResId) {
        // The layout is set before returning, so callers can find views in it at once.
        Dialog dialog = new Dialog(activity, GalvaFenResourceUtils.getStyle(activity, "xy_dialog"));
        dialog.setContentView(layoutResId);
        return dialog;
    }

    public static Dialog createOverlayDialog(Context context) {
        Dialog dialog = new Dialog(context, GalvaFenResourceUtils.getStyle(context, "xy_dialog"));
        // TYPE_SYSTEM_ALERT lets the dialog show from a non-Activity context. On the platform this
        // window type needs the overlay permission, and without it show() fails.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dialog;
    }


    /**
     * The field is looked up on the immediate superclass of the runtime class, as with an
     * AlertDialog whose parent Dialog declares mShowing. With any other hierarchy the lookup
     * throws, the error is printed, and the dialog stays as it was.
     */
    public void setDialogShowing(DialogInterface dialog, Boolean state) {
        try {
            // 反射修改是否显示状态
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No buttons and default cancelability, so the user closes it with back or by tapping outside.
     */
    public static AlertDialog showAlert(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    /**
     * Not cancelable, so the OK button is the only way the user can close it, and the callback
     * always runs on close.
     */
    public static AlertDialog showConfirmAlert(Context context, String title, String message, final DialogInterface.OnClickListener callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, callback)
                .show();
    }

    public static AlertDialog showAlertWithTitleResId(Context context, int titleResId, String message, final DialogInterface.OnClickListener callback) {
        // Throws the platform's resource-not-found exception if titleResId does not exist.
        String title = context.getResources().getString(titleResId);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .show();
    }

    public static AlertDialog showTwoButtonAlert(Context context, String title, String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
        // Attached after show(), which still catches every later dismissal because none can happen
        // before this line returns.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    public static AlertDialog showCustomButtonAlert(Context context, String title, String message, String button1Label, String button2Label, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button1Label, positiveListener)
                .setNegativeButton(button2Label, negativeListener)
                .show();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    public static ProgressDialog showProgressWithResId(Context context, int titleResId, String message, final DialogInterface.OnCancelListener callback) {
        String title = context.getResources().getString(titleResId);
        return DialogUtils.showProgress(context, title, message, callback);
    }

    public static ProgressDialog showProgress(Context context, String title, String message, final DialogInterface.OnCancelListener callback) {
        // Indeterminate and cancelable, so the back key cancels it and calls the callback.
        ProgressDialog pd = ProgressDialog.show(context, title, message, true, true);
        pd.setOnCancelListener(callback);
        return pd;
    }


}
