/*
 * Lazily created singleton that copies the PUSH plugins returned by PluginUtils into its list
 * once, in its constructor. Later calls return the same holder, and getName returns the fully
 * qualified class name.
 */
package com.galvafen.sdk.plugins.push;

import com.galvafen.sdk.plugins.IBasePlugins;
import com.galvafen.sdk.plugins.NamedPlugin;
import com.galvafen.sdk.plugins.PluginUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the PUSH plugins that initPlugins created (like GalvaFenData for DATA).
 */
public class GalvaFenPush implements NamedPlugin {

    private static GalvaFenPush instance;

    private List<IBasePlugins> components = new ArrayList<IBasePlugins>();

    private GalvaFenPush() {
        components.addAll(PluginUtils.getPlugins(PluginType.PUSH, IBasePlugins.class));
    }

    public static synchronized GalvaFenPush newInstance() {
        if (instance == null) {
            instance = new GalvaFenPush();
        }
        return instance;
    }

    @Override
    public String getName() {
        return GalvaFenPush.class.getName();
    }
}
