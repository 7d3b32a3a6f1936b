/*
 * Reports whether the app holds a given permission: below API 23 it returns true without asking,
 * since permissions were granted at install, and otherwise PackageManager decides.
 */
package com.galvafen.gamedata.socket.libs.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23 || context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
