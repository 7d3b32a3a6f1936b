/*
 * Implements the tracking interface IData by writing one info log line per call, and keeps no
 * state besides a lazily created shared instance. Each method builds its line from a fixed prefix
 * plus the event name and the argument's string form, so what the log shows for users, orders and
 * payments depends on those classes' toString.
 */
package com.galvafen.example;

import android.app.Activity;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.trackingio.IData;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

/**
 * The example game's DATA plugin (named in assets xy_plugin_config.xml): it logs each tracking call.
 */
public class ExampleDataPlugin implements IData {

    private static ExampleDataPlugin instance;

    /**
     * Synchronized so that two threads calling this first cannot create two instances; the first
     * call creates the object and every later call returns it.
     */
    public static synchronized ExampleDataPlugin getInstance() {
        if (instance == null) {
            instance = new ExampleDataPlugin();
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // Logs only the activity's simple class name, not the activity object.
        LogUtils.i("ExampleDataPlugin init " + activity.getClass().getSimpleName());
    }

    @Override
    public void setTrackingEvent(String key, String value) {
        LogUtils.i("ExampleDataPlugin event " + key + "=" + value);
    }

    @Override
    public void setTrackingExit() {
        LogUtils.i("ExampleDataPlugin exit");
    }

    @Override
    public void setTrackingLogin(TrackingUser user) {
        // String concatenation turns a null user into the text null rather than throwing.
        LogUtils.i("ExampleDataPlugin login " + user);
    }

    @Override
    public void setTrackingRegister(TrackingUser user) {
        LogUtils.i("ExampleDataPlugin register " + user);
    }

    @Override
    public void setTrackingOrder(TrackingOrder order) {
        LogUtils.i("ExampleDataPlugin order " + order);
    }

    @Override
    public void setTrackingPay(TrackingPay pay) {
        LogUtils.i("ExampleDataPlugin pay " + pay);
    }
}
