/*
 * Bound service that owns a single floating ball widget and lets a bound client create, configure,
 * hide the menu of and remove that widget through its binder. The binder and the service share the
 * floatView field, so a widget made through the binder is dismissed either by removeFloat or when
 * the service is destroyed.
 */
package com.galvafen.sdk.ui.view.widget;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class FloatService extends Service{
    private FloatBinder binder = new FloatBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private FloatingBallWidget floatView;
    /**
     * These methods act on the service's floatView. registerMenuItemClickListener needs
     * createFloat or createFloatView to have run first, because it uses the field without a null
     * check.
     */
    class FloatBinder extends Binder{

        void createFloat(Activity activity) {
            Log.i("FloatView", "createFloat");
            floatView = new FloatingBallWidget(activity);

        }

        void removeFloat() {
            Log.i("FloatView", "removeFloat");
            if (null != floatView) {
                floatView.dismiss();
                floatView = null;
            }
        }

        void registerMenuItemClickListener(MenuActionListener listener) {
            Log.i("FloatView", "registerMenuItemClickListener");
            floatView.setMenuListener(listener);
        }

        /**
         * Only closes the widget's menu, leaving the ball in place, and does nothing before a
         * widget exists.
         */
        void showFloat() {
            if (null != floatView) {
                floatView.dismissMenu();
            }
        }

        public void createFloatView(Activity activity) {
            floatView = new FloatingBallWidget(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("FloatView", "onDestroy");

        // Dismisses any widget still present when the service ends and clears the field, so a
        // later createFloat starts fresh.
        if (null != floatView) {
            floatView.dismiss();
            floatView = null;
        }
    }
}
