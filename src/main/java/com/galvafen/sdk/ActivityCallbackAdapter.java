/*
 * Implements every IActivityCallback lifecycle method as a no-op, so a subclass overrides only the
 * events it reacts to and inherits empty handling for the rest, including onNewIntent and
 * onActivityResult.
 */
package com.galvafen.sdk;

import android.content.Intent;

/**
 * No-op IActivityCallback; subclasses override what they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    public ActivityCallbackAdapter() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
