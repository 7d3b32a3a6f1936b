/*
 * Stores SDK parameters in one string-keyed map and reads them back through lenient typed getters.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.GalvaFenGameConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's parameters: the app's config (ComponentFactory), the game config and config.cr.
 */
public class GalvaFenSDKParams {

    private final Map<String, Object> params = new HashMap<>();

    /**
     * Copies the landscape and float flags from the game config under fixed keys, replacing any
     * earlier values.
     */
    public void addParams(GalvaFenGameConfig config) {
        mustPut("key_isLandScape", config.isLandScape());
        mustPut("key_isShowFloat", config.isShowFloat());
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public Object getObject(String key) {
        return params.get(key);
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        Object value = params.get(key);
        // A key stored with a null value also returns the empty string.
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        Object value = params.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A non-Boolean value is true only if its text is true in any letter case or exactly 1; so
        // "TRUE" and 1 are true, while "yes", 2 and a missing key are false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * Replaces any earlier value for key. After storing null, contains still returns true, but
     * getString returns "".
     */
    public void mustPut(String key, Object value) {
        params.put(key, value);
    }
}
