package com.galvafen.ad.common;

import android.app.Activity;

/**
 * The game-facing ad API (GalvaFenAdSDK.getInstance()).
 */
public interface ISDK extends IADProfession {

    void init(Activity activity);
}
