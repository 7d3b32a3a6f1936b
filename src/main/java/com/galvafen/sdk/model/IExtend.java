/*
 * Contract of the extension component: only a check for supported method names.
 */
package com.galvafen.sdk.model;

/**
 * Extension component (GalvaFenGameSDK.TYPE_EXTEND).
 */
public interface IExtend {

    boolean isSupportMethod(String method);
}
