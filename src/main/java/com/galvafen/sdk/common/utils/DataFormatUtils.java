/*
 * Helpers for loosely typed values such as fastjson fields: obj2Basis coerces a value to the
 * fallback's type, and isParesJSON tests whether text parses.
 */
package com.galvafen.sdk.common.utils;

import com.alibaba.fastjson.JSON;

public class DataFormatUtils {

    /**
     * Converts value to the fallback's type (String, Long, Integer, Double, Boolean);
     * returns the fallback when value is null or does not convert.
     */
    @SuppressWarnings("unchecked")
    public static <T> T obj2Basis(Object value, T fallback) {
        if (value == null || fallback == null) {
            // With a null fallback the value is cast unchecked, so a wrong type surfaces later as
            // a ClassCastException at the caller.
            return value == null ? fallback : (T) value;
        }
        try {
            String s = String.valueOf(value).trim();
            if (fallback instanceof String) {
                return (T) String.valueOf(value);
            } else if (fallback instanceof Long) {
                // A Number converts directly, so 3.9 gives 3 by truncation; text must be a whole
                // number, so "3.9" throws and the fallback is returned.
                return (T) (value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(s));
            } else if (fallback instanceof Integer) {
                return (T) (value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(s));
            } else if (fallback instanceof Double) {
                // Parses the trimmed text, so "1e3" gives 1000.0 and "abc" falls back.
                return (T) Double.valueOf(s);
            } else if (fallback instanceof Boolean) {
                // Boolean.valueOf never throws: only "true" (in any case) gives true, and any
                // other text gives false rather than the fallback.
                return (T) Boolean.valueOf(s);
            } else if (fallback.getClass().isInstance(value)) {
                return (T) value;
            }
        } catch (Exception e) {
            LogUtils.d("obj2Basis: " + e.getMessage());
        }
        return fallback;
    }

    /**
     * True if text parses as JSON.
     */
    public static boolean isParesJSON(String text) {
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        try {
            JSON.parse(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
