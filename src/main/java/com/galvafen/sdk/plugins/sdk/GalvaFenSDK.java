/*
 * Lazily created singleton that collects the SDK-type plugins from PluginUtils once, when first
 * constructed, and keeps them in a private list. getName reports its fully qualified class name.
 */
package com.galvafen.sdk.plugins.sdk;

import com.galvafen.sdk.plugins.IBasePlugins;
import com.galvafen.sdk.plugins.NamedPlugin;
import com.galvafen.sdk.plugins.PluginUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SDK plugins that initPlugins created (like GalvaFenData for DATA).
 */
public class GalvaFenSDK implements NamedPlugin {

    private static GalvaFenSDK instance;

    private List<IBasePlugins> components = new ArrayList<IBasePlugins>();

    private GalvaFenSDK() {
        components.addAll(PluginUtils.getPlugins(PluginType.SDK, IBasePlugins.class));
    }

    public static synchronized GalvaFenSDK newInstance() {
        if (instance == null) {
            instance = new GalvaFenSDK();
        }
        return instance;
    }

    @Override
    public String getName() {
        return GalvaFenSDK.class.getName();
    }
}
