/*
 * Contract of the version component: a method-support query and an update check.
 */
package com.galvafen.sdk.model;

/**
 * Version component (GalvaFenGameSDK.TYPE_VERSION).
 */
public interface IVersion {

    boolean isSupportMethod(String method);

    void checkUpdate();
}
