/*
 * Thin layer over GalvaFenSharedPUtils that uses the context held by GameData on every call. When
 * that context is null, writes and removals are skipped, notContains reports the key as absent and
 * getString returns null, so callers see an empty store.
 */
package com.galvafen.gamedata.socket;

import android.app.Activity;

import com.galvafen.gamedata.GameData;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

public class SharedPrefHelper {

    public static Activity getContext() {
        return GameData.getInstance().getContext();
    }

    public static void saveString(String key, String value) {
        if (getContext() == null) return;
        GalvaFenSharedPUtils.putString(getContext(), key, value);
    }

    public static boolean notContains(String key) {
        if (getContext() == null) return true;
        return !GalvaFenSharedPUtils.contains(getContext(), key);
    }

    public static String getString(String key) {
        if (getContext() == null) return null;
        return GalvaFenSharedPUtils.getString(getContext(), key, null);
    }

    public static boolean hasContext() {
        return GameData.getInstance().getContext() != null;
    }

    public static boolean hasValue(String key) {
        // Null and the empty string both count as no value.
        if (getString(key) == null || "".equals(getString(key))) {
            return false;
        }

        return !"".equals(getString(key));
    }

    public static void remove(String key) {
        if (getContext() != null) {
            GalvaFenSharedPUtils.remove(getContext(), key);
        }
    }

}
