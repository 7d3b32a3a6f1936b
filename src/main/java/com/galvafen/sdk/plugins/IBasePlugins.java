package com.galvafen.sdk.plugins;

import android.app.Activity;

/**
 * A configured plugin. PluginFactory creates it through its static getInstance() and calls init.
 */
public interface IBasePlugins {

    void init(Activity activity);
}
