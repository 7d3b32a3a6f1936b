/*
 * Base Application that sets up the SDK before the app starts and relays process lifecycle events
 * to extra listener classes named in the manifest. During attachBaseContext it installs MultiDex,
 * loads the SDK configuration into GalvaFenGameSDK, and then creates the listeners and lets them
 * attach. onCreate registers this Application with the SDK before it calls them. The listeners
 * list is filled once in attachBaseContext and read by each later callback, which forwards the
 * event to every listener in manifest order.
 */
package com.galvafen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于Application的子类继承，
 * 以便于监听Application的一些生命周期
 */
public class GalvaFenApplication extends Application {
    /**
     * Manifest meta-data key whose value lists listener class names separated by '#'.
     */
    private static final String PROXY_NAME_KEY = "GALVAFEN_APPLICATION_PROXY_NAME";
    private static final String PACKAGE_NAME = "com.galvafen.sdk";
    /**
     * Filled in attachBaseContext and read by every later lifecycle callback.
     */
    private List<IApplicationListener> listeners = new ArrayList<>();

    /**
     * A name starting with a dot is taken as relative to com.galvafen.sdk, e.g. ".Foo" becomes
     * "com.galvafen.sdk.Foo".
     */
    private String resolveClassName(String originName) {
        return originName.startsWith(".") ? PACKAGE_NAME + originName : originName;
    }

    private List<IApplicationListener> loadProxyListeners() {
        String proxies = DeviceUtils.App.getMateData(this,PROXY_NAME_KEY);
        if (TextUtils.isEmpty(proxies)) {
            return listeners;
        }
        try {

            // For a value ".Foo#com.x.Bar" this yields two names, resolved to com.galvafen.sdk.Foo
            // and com.x.Bar.
            String[] proxyList = proxies.split("#");

            for (String proxy : proxyList) {
                Log.d("XiApplication",proxy);
                Class<?> proxyClass = Class.forName(resolveClassName(proxy));
                // Each class needs an accessible no-argument constructor, and the new instance is
                // cast to IApplicationListener.
                listeners.add((IApplicationListener) proxyClass.newInstance());
            }
        } catch (ClassNotFoundException e) {
            // A failure ends the loop: listeners created before it stay registered, later names
            // are skipped, and startup continues.
            LogUtils.e("initProxyApplication", e);
        } catch (InstantiationException e) {
            LogUtils.e("initProxyApplication", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("initProxyApplication", e);
        }
        return listeners;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first, because MultiDex.install and the config loading
        // both work through this Application's context.
        super.attachBaseContext(base);
        //为游戏初始化MultiDex
        MultiDex.install(this);
        // This runs before any listener and before onCreate, so sdkParams is ready for them and
        // for GalvaFenGameSDK.init.
        GalvaFenGameSDK.getInstance().initAllConfigs(base);
        // Listeners receive the base context here, before Application.onCreate runs.
        listeners = loadProxyListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listeners != null && !listeners.isEmpty()) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameDataProxy.getInstance().addTag(1000, true);
        // The SDK gets its Application before the listeners run onProxyCreate, so they can already
        // call getApplication.
        GalvaFenGameSDK.getInstance().setApplication(this);
        if (listeners != null && !listeners.isEmpty()) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyCreate();
            }
        }
        LogUtils.d("galvafen application call");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (listeners != null && !listeners.isEmpty()) {
            for (IApplicationListener listener : listeners) {
                listener.onProxyTerminate();
            }
        }
    }
}
