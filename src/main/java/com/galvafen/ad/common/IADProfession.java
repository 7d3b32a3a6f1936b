package com.galvafen.ad.common;

/**
 * The ad calls that take a show case first. GalvaFenAdSDK reads these method names to fill in the
 * show case before the call.
 */
public interface IADProfession {

    void loadBannerAd(GalvaFenAdShowCase showCase);

    void showInteractionAd(GalvaFenAdShowCase showCase);

    void showRewardVideoAdA(GalvaFenAdShowCase showCase);

    void showSplashAD(GalvaFenAdShowCase showCase);
}
