/*
 * Singleton facade that forwards SDK lifecycle and data calls to the GalvaFenGameData singleton.
 * It fills in the context, app id and socket settings from the SDK so callers don't have to. init
 * is the only call that hands over the context and config; the other methods pass straight
 * through.
 */
package com.galvafen.sdk.proxy;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.widget.SDKSettingMgr;

/**
 * The SDK's side of game data: forwards to GalvaFenGameData.getInstance().
 */
public class GameDataProxy {

    private static GameDataProxy instance;

    private GameDataProxy() {
    }

    public static synchronized GameDataProxy getInstance() {
        if (instance == null) {
            instance = new GameDataProxy();
        }
        return instance;
    }

    public void init() {
        // Reads the context and app id from GalvaFenGameSDK at call time, so that SDK must already
        // hold them.
        GalvaFenGameData.getInstance().init(GalvaFenGameSDK.getInstance().getContext(),
                new ConfigParams(GalvaFenGameSDK.getInstance().getAppId()));
    }

    /** Opens the websocket as the SDK settings say (enableLinkStats, linkStatsUrl). */
    public void wsConnection() {
        SDKSettingMgr settings = SDKSettingMgr.getInstance();
        // The socket flag becomes 1 when the setting is supported and 0 otherwise; the URL setting
        // is passed on as read.
        GalvaFenGameData.getInstance().wsConnection(settings.hasSupport(SDKSetting.KEY_SUPPORT_SOCKET) ? 1 : 0,
                settings.getSupportString(SDKSetting.KEY_SUPPORT_WSURL));
    }

    public void addTag(int type) {
        GalvaFenGameData.getInstance().addTag(type);
    }

    public void addTag(int type, boolean show) {
        GalvaFenGameData.getInstance().addTag(type, show);
    }

    public void addGameDataEvent(UserExtraData data) {
        GalvaFenGameData.getInstance().addGameDataEvent(data);
    }

    public void wsSend(String payload) {
        GalvaFenGameData.getInstance().wsSend(payload);
    }

    /**
     * Lifecycle calls are relayed one to one, with no state kept here.
     */
    public void onStart() {
        GalvaFenGameData.getInstance().onStart();
    }

    public void onResume() {
        GalvaFenGameData.getInstance().onResume();
    }

    public void onPause() {
        GalvaFenGameData.getInstance().onPause();
    }

    public void onStop() {
        GalvaFenGameData.getInstance().onStop();
    }

    public void onDestroy() {
        GalvaFenGameData.getInstance().onDestroy();
    }
}
