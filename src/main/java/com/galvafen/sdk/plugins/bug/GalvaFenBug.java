/*
 * Lazily created singleton that, on first access, copies the BUG plugins returned by PluginUtils
 * into its own list and names itself by its fully qualified class name. Later calls return the
 * same holder without asking PluginUtils again.
 */
package com.galvafen.sdk.plugins.bug;

import com.galvafen.sdk.plugins.IBasePlugins;
import com.galvafen.sdk.plugins.NamedPlugin;
import com.galvafen.sdk.plugins.PluginUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the BUG plugins that initPlugins created (like GalvaFenData for DATA).
 */
public class GalvaFenBug implements NamedPlugin {

    private static GalvaFenBug instance;

    private List<IBasePlugins> components = new ArrayList<IBasePlugins>();

    private GalvaFenBug() {
        components.addAll(PluginUtils.getPlugins(PluginType.BUG, IBasePlugins.class));
    }

    public static synchronized GalvaFenBug newInstance() {
        if (instance == null) {
            instance = new GalvaFenBug();
        }
        return instance;
    }

    @Override
    public String getName() {
        return GalvaFenBug.class.getName();
    }
}
