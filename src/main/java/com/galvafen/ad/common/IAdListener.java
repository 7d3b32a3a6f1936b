package com.galvafen.ad.common;

/**
 * The game's ad events. The game's listener class must implement this interface directly.
 */
public interface IAdListener {

    void loadAdSuccess();

    void loadAdFinal(String msg);

    void showAd();

    void onClickClose();

    void onClickAD();
}
