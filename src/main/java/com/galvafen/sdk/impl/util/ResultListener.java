/*
 * Extends IBaseListener with one pay-result callback: a code and a message.
 */
package com.galvafen.sdk.impl.util;

import com.galvafen.sdk.common.IBaseListener;

public interface ResultListener extends IBaseListener {
    void onPayResult(int resultCode, String errorMsg);
}
