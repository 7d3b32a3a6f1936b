/*
 * Declares a listener that receives login, logout and exit results, each as a single string.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

public interface IGalvaFenUserListener extends IBaseListener {

    void onLoginResult(String result);

    void onLogoutResult(String result);

    void onExit(String result);
}
