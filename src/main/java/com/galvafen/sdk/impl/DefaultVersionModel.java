/*
 * Placeholder version module that reports every method as supported. Its checkUpdate does nothing,
 * so update checks are skipped without any result.
 */
package com.galvafen.sdk.impl;

import android.app.Activity;

import com.galvafen.sdk.model.IVersion;

/**
 * Description: 空的实现
 */
@Deprecated
public class DefaultVersionModel implements IVersion {
    public DefaultVersionModel(Activity activity) {
        super();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    @Deprecated
    public void checkUpdate() {

    }
}
