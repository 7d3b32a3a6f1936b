/*
 * Pay component contract: a support check plus one pay call taking PayParams.
 */
package com.galvafen.sdk.model;

/**
 * Pay component (GalvaFenGameSDK.TYPE_PAY).
 */
public interface IPay {

    boolean isSupportMethod(String method);

    void pay(PayParams payParams);
}
