package com.galvafen.sdk.plugins;

/**
 * One plugin entry of the plugin config: its class name, identity and type.
 */
public class PluginConfig {

    private int type;
    private String name;
    private String identity;

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
