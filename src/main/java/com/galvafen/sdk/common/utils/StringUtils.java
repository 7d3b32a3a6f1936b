package com.galvafen.sdk.common.utils;

public class StringUtils {

    /**
     * True if any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
