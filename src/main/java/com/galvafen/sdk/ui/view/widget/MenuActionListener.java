/*
 * Receives the three menu button presses from the floating ball's popup: hide, customer and user.
 */
package com.galvafen.sdk.ui.view.widget;

public interface MenuActionListener {
    void onHideClick();

    void onCustomerClick();

    void onUserClick();
}
