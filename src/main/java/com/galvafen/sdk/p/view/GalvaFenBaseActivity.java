/*
 * Base activity for the SDK's screens. It turns off the title bar and the opening transition, and
 * locks orientation to sensor landscape or sensor portrait from an SDK parameter. It owns one
 * progress dialog, created on first use, that subclasses show, make cancelable and dismiss; the
 * dialog is dismissed again when the activity is destroyed. It also has a helper that hides the
 * soft keyboard.
 */
package com.galvafen.sdk.p.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.galvafen.sdk.GalvaFenGameSDK;

public class GalvaFenBaseActivity extends FragmentActivity {
    private GalvaFenProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero for both animation ids means no enter or exit animation plays when this activity
        // opens.
        overridePendingTransition(0, 0);
        // Window features must be requested before any content view is set, so subclasses call
        // super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The key_isLandScape SDK parameter picks landscape; a null intent or a false flag falls
        // through to portrait.
        if (getIntent() != null && GalvaFenGameSDK.getInstance().getSdkParams().getBoolean("key_isLandScape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }


    public void showProgressDialog(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Nothing is shown once the activity is finishing, because its window is going
                // away.
                if (!GalvaFenBaseActivity.this.isFinishing()) {
                    // The dialog is built once and reused, so later calls only update
                    // cancelability and show it again.
                    if (progressDialog == null) {
                        progressDialog = GalvaFenProgressDialog.createProgressDialog(GalvaFenBaseActivity.this);
                    }
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                }
            }
        });
    }

    public void setProgressCancelable(boolean cancelable) {
        if (progressDialog != null)
            progressDialog.setCancelable(cancelable);
    }


    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    public void hideSoftInput() {
        // peekDecorView returns null when the window has no decor yet, and then there is no window
        // token to hide the keyboard from.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A still-showing dialog is dismissed so that it is not left attached to the destroyed
        // activity's window.
        dismissProgressDialog();
    }
}
