package com.galvafen.sdk.pay.view.callback;

/**
 * One action of a screen, e.g. its back button.
 */
public interface ActionListener {
    void onAction();
}
