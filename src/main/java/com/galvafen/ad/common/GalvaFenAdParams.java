/*
 * Extends a plain string-to-object map with a string lookup that takes a default, and with a
 * landscape flag.
 */
package com.galvafen.ad.common;

import java.util.HashMap;

/**
 * Ad parameters read from assets xy_developer_config.properties.
 */
public class GalvaFenAdParams extends HashMap<String, Object> {

    private boolean isLand;

    /**
     * Returns def only when the key is missing or maps to null; any other value goes through
     * String.valueOf, so 3 becomes "3".
     */
    public String get(String key, String def) {
        Object value = get(key);
        return value == null ? def : String.valueOf(value);
    }

    public void setIsLand(boolean isLand) {
        this.isLand = isLand;
    }
}
