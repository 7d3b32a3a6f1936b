/*
 * Declares the activity lifecycle events a listener receives, one method per Activity callback
 * including new intents and activity results; ActivityCallbackAdapter implements each as a no-op.
 */
package com.galvafen.sdk;

import android.content.Intent;

import com.galvafen.sdk.common.IBaseListener;

/**
 * Lifecycle of the game activity, forwarded by GalvaFenGameSDK.
 */
public interface IActivityCallback extends IBaseListener {

    void onStart();

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
