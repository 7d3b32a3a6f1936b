package com.galvafen.gamedata.ad;

/**
 * Ad event steps reported by GalvaFenPoster.
 */
public enum ADStatus {
    Expose,
    SHOW,
    CLICK,
    CLOSE
}
