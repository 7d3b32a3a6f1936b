package com.galvafen.sdk.plugins;

/**
 * A plugin aggregator known by name (see PluginLookup).
 */
public interface NamedPlugin {

    String getName();
}
