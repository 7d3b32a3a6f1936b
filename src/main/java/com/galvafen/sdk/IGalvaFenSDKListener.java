/*
 * Declares a listener that receives one result as an integer code and a message.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.IBaseListener;

public interface IGalvaFenSDKListener extends IBaseListener {

    void onResult(int code, String msg);
}
