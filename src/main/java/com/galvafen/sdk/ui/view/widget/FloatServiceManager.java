package com.galvafen.sdk.ui.view.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Process-wide singleton; it keeps the last activity passed to bind.
 */
public class FloatServiceManager {
    static FloatServiceManager instance;

    private FloatService.FloatBinder binder;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;

    private Activity activity;
    private boolean bound = false;
    private boolean unbound = false;

    public static synchronized FloatServiceManager getInstance() {
        if (null == instance) {
            instance = new FloatServiceManager();
        }

        return instance;
    }

    /**
     * The connection is created by the first call, and again by the first after an unbind, so that
     * call's listener is the one registered; the activity is read when the connection completes, so
     * the latest one is used.
     */
    public void bind(final Activity activity, final MenuActionListener listener) {
        this.activity = activity;

        if (null == serviceIntent) {
            serviceIntent = new Intent(activity, FloatService.class);

            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (null != binder) {
                        binder.removeFloat();
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The service runs in this process, so the IBinder is the FloatBinder object
                    // itself.
                    binder = (FloatService.FloatBinder) service;
                    binder.createFloat(FloatServiceManager.this.activity);
                    binder.registerMenuItemClickListener(listener);
                }
            };
        }

        // Binding through the application context keeps the connection independent of this
        // activity's lifecycle.
        activity.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Set at once, before onServiceConnected, so binder may still be null while this reads
        // true.
        bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isUnbound() {
        return unbound;
    }

    public void removeFloat() {
        // Does nothing until the service has connected; binder is assigned only in
        // onServiceConnected.
        if (null != binder) {
            binder.removeFloat();
        }
    }

    public void showFloat() {
        if (null != binder) {
            binder.showFloat();
        }
    }

    public void unbind() {
        if (null != serviceConnection) {
            activity.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            serviceIntent = null; // the next bind makes a new connection

            bound = false;
            // unbound stays true once set; bind never clears it.
            unbound = true;
        }
    }
}
