/*
 * Static helpers that read device, network and app facts from Android system services, preferences
 * and packaged assets. Where they catch errors they return a neutral value (false, "", 0, null, a
 * placeholder address or an empty map) instead of throwing. getUniqueID uses the preferences
 * store, ANDROID_ID and a random UUID to keep one id across calls. The nested App class reads
 * package info, manifest meta-data and asset .properties files, and AssetPropConfig parses its
 * properties file again on every lookup.
 */
package com.galvafen.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Preferences key under which getUniqueID keeps the first id it produced.
     */
    private static final String KEY_UNIQUE_ID = "galvafen_unique_id";
    /**
     * Fallback from getLocalMac, so callers always receive a colon-separated string of the usual
     * shape.
     */
    private static final String NO_MAC = "02:00:00:00:00:00";

    /** Device time in ms. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // cm may be null; a null active network means offline, and isConnected excludes
            // networks that are still connecting.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * A stable device id: the ANDROID_ID, else a random UUID; kept in preferences once made.
     */
    public static String getUniqueID(Context context) {
        // Once stored, this id wins over any later ANDROID_ID change; clearing app data erases it,
        // and the next call derives it again.
        String id = GalvaFenSharedPUtils.getString(context, KEY_UNIQUE_ID, "");
        if (StringUtils.isEmpty(id)) {
            id = getAndroidID(context);
            if (StringUtils.isEmpty(id)) {
                // A dashless UUID is 32 hex characters and is new on every run of this branch, so
                // only the stored copy keeps it stable.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            GalvaFenSharedPUtils.putString(context, KEY_UNIQUE_ID, id);
        }
        return id;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null; mapping it to "" lets getUniqueID fall through to the UUID
        // branch.
        return id == null ? "" : id;
    }

    /** The wlan0 hardware address, or the system's placeholder when hidden; never null. */
    public static String getLocalMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the wlan0 interface is examined; all others, such as mobile data, are
                // skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A missing address on wlan0 ends the search and falls back to the placeholder
                    // without looking at later interfaces.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte prints as two lowercase hex digits joined by colons, so six bytes
                    // give a form like aa:bb:cc:dd:ee:ff.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.d("getLocalMac: " + e.getMessage());
        }
        return NO_MAC;
    }

    /** The IMEI where the system still gives it (needs READ_PHONE_STATE), else "". */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from getDeviceId ends in the catch and a null id is mapped here,
            // so both cases return "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static class App {

        public static int getVersionCode(Context context) {
            PackageInfo info = packageInfo(context);
            // Returns 0 when the package info cannot be read.
            return info == null ? 0 : info.versionCode;
        }

        public static String getVersionName(Context context) {
            PackageInfo info = packageInfo(context);
            // A manifest may omit versionName, so a null value becomes "".
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        public static String getPackageName(Context context) {
            return context.getPackageName();
        }

        public static boolean isLandscape(Activity activity) {
            // Reads the live resource configuration, so the result reflects the orientation at
            // call time.
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        /**
         * The application meta-data value under key as a string; null if absent.
         */
        public static String getMateData(Context context, String key) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = ai.metaData;
                // The manifest parser stores typed values, so numeric meta-data comes back as the
                // text of an Integer or Float; for example, an int 123 gives "123".
                Object value = meta == null ? null : meta.get(key);
                return value == null ? null : String.valueOf(value);
            } catch (Exception e) {
                LogUtils.e(e);
                return null;
            }
        }

        /**
         * The key/value pairs of a .properties file in assets; empty if it is missing.
         */
        public static Map<String, String> getAssetPropConfig(Context context, String file) {
            // A new map is built on every call and nothing is cached, so each call rereads the
            // asset.
            Map<String, String> map = new HashMap<>();
            InputStream in = null;
            try {
                in = context.getAssets().open(file);
                Properties props = new Properties();
                props.load(in);
                for (String name : props.stringPropertyNames()) {
                    map.put(name, props.getProperty(name));
                }
            } catch (Exception e) {
                // A missing file or a failed load leaves the map empty, because entries are copied
                // only after a successful load.
                LogUtils.d("no asset config " + file);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return map;
        }

        private static PackageInfo packageInfo(Context context) {
            try {
                // Flag 0 asks for no extra data; a lookup failure is logged and mapped to null,
                // which the two version getters turn into 0 or "".
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                LogUtils.e(e);
                return null;
            }
        }

        /**
         * The developer's ids from assets/xy_developer_config.properties; "" when absent.
         */
        public static class AssetPropConfig {

            private static final String FILE = "xy_developer_config.properties";

            private static String get(Context context, String key) {
                String value = getAssetPropConfig(context, FILE).get(key);
                // Properties keeps trailing blanks in a value, so trimming turns "42  " into "42".
                return value == null ? "" : value.trim();
            }

            /**
             * Each accessor reopens and parses the whole file, so reading all seven ids costs
             * seven asset reads.
             */
            public static String A_ID(Context context) {
                return get(context, "A_ID");
            }

            public static String M_ID(Context context) {
                return get(context, "M_ID");
            }

            public static String T_ID(Context context) {
                return get(context, "T_ID");
            }

            public static String MN(Context context) {
                return get(context, "MN");
            }

            public static String PACKAGE_ID(Context context) {
                return get(context, "PACKAGE_ID");
            }

            public static String CHANNEL_ID(Context context) {
                return get(context, "CHANNEL_ID");
            }

            public static String MASTER_ID(Context context) {
                return get(context, "MASTER_ID");
            }
        }
    }
}
