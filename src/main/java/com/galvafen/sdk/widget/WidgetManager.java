package com.galvafen.sdk.widget;

import com.galvafen.sdk.impl.SdkManager;
import com.galvafen.sdk.ui.view.widget.FloatServiceManager;

/**
 * The SDK's widgets on the game screen (the floating ball).
 */
public class WidgetManager {

    private static WidgetManager instance;

    private WidgetManager() {
    }

    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    /** Hides the floating ball after a logout. */
    public void onLogout() {
        if (FloatServiceManager.getInstance().isBound()) {
            SdkManager.getInstance().hideFloatMenu();
        }
    }
}
