package com.galvafen.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy named in meta-data GALVAFEN_APPLICATION_PROXY_NAME; needs a public no-arg constructor.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();

    void onProxyTerminate();
}
