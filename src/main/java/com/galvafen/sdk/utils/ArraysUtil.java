package com.galvafen.sdk.utils;

public class ArraysUtil {

    /**
     * True if the array holds an element equal to value.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
