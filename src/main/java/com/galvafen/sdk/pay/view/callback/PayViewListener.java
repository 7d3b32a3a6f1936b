package com.galvafen.sdk.pay.view.callback;

/**
 * Result of a bind page: onShow on success, onHide on failure or close.
 */
public interface PayViewListener {
    void onShow();

    void onHide();
}
