/*
 * Progress dialog whose factory builds it with a style and a layout that are looked up by resource
 * name at runtime through GalvaFenResourceUtils rather than through compiled R constants.
 */
package com.galvafen.sdk.p.view;

import android.app.Dialog;
import android.content.Context;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

public class GalvaFenProgressDialog extends Dialog {

    public GalvaFenProgressDialog(Context context) {
        super(context);
    }

    public GalvaFenProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static GalvaFenProgressDialog createProgressDialog(Context context) {
        GalvaFenProgressDialog dialog = new GalvaFenProgressDialog(context, GalvaFenResourceUtils.getStyle(context, "xy_progress_dialog"));
        dialog.setContentView(GalvaFenResourceUtils.getLayout(context, "xy_proress_dialog_layout"));
        return dialog;
    }

}
