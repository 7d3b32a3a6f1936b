package com.galvafen.sdk.common.utils;

public class ReflexUtils {

    /**
     * Creates an instance through the class's no-arg constructor; null if that fails.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            LogUtils.e("newInstance failed: " + className, e);
            return null;
        }
    }
}
