/*
 * Holds a channel version component from ComponentFactory and forwards update checks to it once
 * init has run. checkUpdate reports code 1000023 with "channel not support!" through both
 * GalvaFenGameConfig.buildResult and the SDK's onResult when no component exists or it declines
 * support.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenGameConfig;
import com.galvafen.sdk.utils.ComponentFactory;

public class VersionManager {
    private static VersionManager instance = null;
    private IVersion versionComponent;

    private VersionManager() {

    }

    public static VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void init() {
        versionComponent = (IVersion) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_VERSION);
    }

    public void checkUpdate() {
        if (null == versionComponent) {
            GalvaFenGameConfig.buildResult(1000023, "channel not support!", null);
            GalvaFenGameSDK.getInstance().onResult(1000023, "channel not support!");
            return;
        }
        // isSupportMethod is asked with null rather than a method name, unlike the named checks in
        // UserManager.
        if (!versionComponent.isSupportMethod(null)) {
            GalvaFenGameConfig.buildResult(1000023, "channel not support!", null);
            GalvaFenGameSDK.getInstance().onResult(1000023, "channel not support!");
            return;
        }

        versionComponent.checkUpdate();
    }
}
