package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.utils.LogUtils;

/**
 * Hook started by GameData.init; no module is registered in this build, so start() only logs.
 */
public class ModuleManager {
    private static ModuleManager instance;

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public void start() {
        LogUtils.d("ModuleManager start");
    }
}
