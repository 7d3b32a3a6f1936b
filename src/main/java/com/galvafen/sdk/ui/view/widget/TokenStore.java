package com.galvafen.sdk.ui.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token data lives under the single preference key "galvafen_key_token2", as a raw token or a JSON
 * object. cachedJson mirrors it after the first load.
 */
public class TokenStore {
    private static JSONObject cachedJson;

    public static String getString(String key) {
        return readString(key);
    }

    public static void putString(String key, String value) {
        writeString(key, value);
    }

    public static void remove(String key) {
        removeString(key);
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(readString("galvafen_key_token2"));
    }

    public static void clearToken() {
        removeString("galvafen_key_token2");
        cachedJson = null;
    }

    /**
     * True only when the stored JSON has "type" equal to 1, which marks a guest login. A missing
     * type counts as 0, and unparsable text or a non-integer type gives false.
     */
    public static boolean isGuest() {
        boolean result = true;

        try {
            if (cachedJson == null) {
                loadJson();
            }

            int type;
            if (cachedJson.has("type")) {
                type = cachedJson.getInt("type");
            } else {
                type = 0;
            }

            if (type != 1) {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Writes the raw value; cachedJson is reloaded from it on next use.
     */
    public static void saveToken(String token) {
        try {
            writeString("galvafen_key_token2", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedJson = null;

    }

    /**
     * Merges into the cached object and rewrites the whole JSON under the token key, replacing any
     * raw token stored there.
     */
    public static void putJsonString(String key, String value) {
        if (cachedJson == null) {
            loadJson();
        }

        try {
            cachedJson.put(key, value);
            writeString("galvafen_key_token2", cachedJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void putInt(String key, int value) {
        if (cachedJson == null) {
            loadJson();
        }

        try {
            cachedJson.put(key, value);
            writeString("galvafen_key_token2", cachedJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty or invalid stored text yields an empty object, so cachedJson is never null after this.
     */
    public static JSONObject loadJson() {
        try {
            String json = readString("galvafen_key_token2");
            cachedJson = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            cachedJson = new JSONObject();
        }

        return cachedJson;
    }

    private static String readString(String key) {
        return GalvaFenSharedPUtils.getString(getAppContext(), key, "");
    }

    private static void writeString(String key, String value) {
        GalvaFenSharedPUtils.putString(getAppContext(), key, value);
    }

    private static void removeString(String key) {
        GalvaFenSharedPUtils.remove(getAppContext(), key);
    }

    private static Context getAppContext() {
        return GalvaFenGameSDK.getInstance().getContext();
    }
}
