package com.galvafen.ad.common;

/**
 * An ad network plugin, named in assets xy_plugin_config.xml. T is what its parser builds.
 */
public interface IAdPlugin<T> {

    void init(GalvaFenAdParams params);

    boolean initStatus();

    void loadBannerAd(T params);

    void showInteractionAd(T params);

    void showRewardVideoAdA(T params);

    void showSplashAD(T params);
}
