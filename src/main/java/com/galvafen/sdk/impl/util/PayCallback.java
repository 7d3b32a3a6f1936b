/*
 * Single-method callback that passes a result string to its implementer.
 */
package com.galvafen.sdk.impl.util;

public interface PayCallback {

    void payCallback(String result);
}
