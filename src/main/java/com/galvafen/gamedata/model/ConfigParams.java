package com.galvafen.gamedata.model;

/**
 * Configuration handed to GameData.init; carries the game's app id.
 */
public class ConfigParams {
    private final String appId;

    public ConfigParams(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
