/*
 * Declares a single dismiss operation for widgets that can be taken off screen.
 */
package com.galvafen.sdk.ui.view.widget;

public interface Dismissible {
    void dismiss();
}
