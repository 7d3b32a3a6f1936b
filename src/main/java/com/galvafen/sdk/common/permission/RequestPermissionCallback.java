/*
 * Called once when the storage request ends, whether granted or not.
 */
package com.galvafen.sdk.common.permission;

public interface RequestPermissionCallback {

    void onRequestFinish();
}
