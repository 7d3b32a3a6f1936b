/*
 * Singleton that requests read and write external storage together and reports back through one
 * pending callback. init either calls back at once when both are held, or stores the callback and
 * asks the system. The host activity must forward its onRequestPermissionsResult here, which
 * clears the pending callback before firing it. hasFilePermission checks against whichever
 * activity init or setContext set last.
 */
package com.galvafen.sdk.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galvafen.sdk.common.utils.LogUtils;

/**
 * Asks for the storage permission once at start (splash) and answers whether it is held.
 */
public class PermissionManager {

    /**
     * Any result reaching onRequestPermissionsResult with a different code is ignored.
     */
    private static final int REQUEST_CODE = 0x1001;
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static PermissionManager instance;
    private Activity activity;
    /**
     * The callback awaiting the system dialog, null when none; a second init before the result
     * replaces it, so only the latest caller is answered.
     */
    private RequestPermissionCallback pending;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /** Requests what is missing; callback.onRequestFinish runs once, when nothing is left to ask. */
    public void init(Activity activity, RequestPermissionCallback callback) {
        this.activity = activity;
        if (hasFilePermission()) {
            callback.onRequestFinish();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Also drops repeated results after the callback has already run.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // The callback fires whether or not the user granted, so callers must check
        // hasFilePermission themselves.
        LogUtils.d("storage permission granted: " + hasFilePermission());
        RequestPermissionCallback callback = pending;
        // Cleared before the call, so a callback that calls init again keeps its new pending
        // callback.
        pending = null;
        callback.onRequestFinish();
    }

    public boolean hasFilePermission() {
        // Returns false until init or setContext has supplied an activity.
        if (activity == null) {
            return false;
        }
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
