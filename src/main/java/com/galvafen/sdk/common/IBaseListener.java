package com.galvafen.sdk.common;

/**
 * Marker of every listener kept by GalvaFenGameSDK.
 */
public interface IBaseListener {
}
