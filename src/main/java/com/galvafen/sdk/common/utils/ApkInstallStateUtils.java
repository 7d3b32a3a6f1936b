package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;

/**
 * Compares the installed app with the record stored by the last call and stores the current one
 * under key + ":current". The record the last call found is left under key, so after an upgrade
 * key holds the version from before it.
 */
public class ApkInstallStateUtils {

    private static final int STATE_SAME = 0;
    private static final int STATE_NEW = 1;
    private static final int STATE_REINSTALL = 2;
    private static final int STATE_UPGRADE = 3;

    /**
     * 1 first run, 2 reinstalled (install time changed), 3 upgraded (version code changed), 0 unchanged.
     * The record under key is JSON {ver_code, ver_name, install_time}.
     */
    public static int getInstallStatusByKey(String key, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject now = new JSONObject();
            now.put("ver_code", info.versionCode);
            now.put("ver_name", info.versionName);
            now.put("install_time", info.firstInstallTime);
            String stored = GalvaFenSharedPUtils.getString(context, key + ":current", "");
            GalvaFenSharedPUtils.putString(context, key, stored);
            GalvaFenSharedPUtils.putString(context, key + ":current", now.toJSONString());
            if (StringUtils.isEmpty(stored)) {
                return STATE_NEW;
            }
            JSONObject old = JSONObject.parseObject(stored);
            if (old.getIntValue("ver_code") != info.versionCode) {
                return STATE_UPGRADE;
            }
            if (old.getLongValue("install_time") != info.firstInstallTime) {
                return STATE_REINSTALL;
            }
            return STATE_SAME;
        } catch (Exception e) {
            LogUtils.e(e);
            return STATE_SAME;
        }
    }
}
