/*
 * Extension whose only effect is logging Activity lifecycle events. The constructor registers an
 * ActivityCallbackAdapter with the SDK. Each overridden callback runs the adapter's default first,
 * then writes a debug line under TAG. isSupportMethod returns false for any name, so all of its
 * behaviour comes from the listener registered at construction.
 */
package com.galvafen.sdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvafen.sdk.ActivityCallbackAdapter;
import com.galvafen.sdk.IActivityCallback;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.model.IExtend;

/**
 * Description: 打印Activity生命周期
 */
public class LifecycleLogExtend implements IExtend {
    /**
     * The anonymous listener reads this public field at each callback, so changing it later
     * changes the tag on later entries.
     */
    public String TAG = "DefaultExtend";

    public LifecycleLogExtend(Activity activity) {
        super();

        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, new ActivityCallbackAdapter() {

            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                Log.d(TAG, "onActivityResult");
            }

            public void onStart() {
                super.onStart();
                Log.d(TAG, "onStart");
            }

            public void onPause() {
                super.onPause();
                Log.d(TAG, "onPause");
            }

            public void onResume() {
                super.onResume();
                Log.d(TAG, "onResume");
            }

            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                Log.d(TAG, "onNewIntent");
            }

            public void onStop() {
                super.onStop();
                Log.d(TAG, "onStop");
            }

            public void onDestroy() {
                super.onDestroy();
                Log.d(TAG, "onDestroy");
            }

            public void onRestart() {
                super.onRestart();
                Log.d(TAG, "onRestart");
            }
        });
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }


}
