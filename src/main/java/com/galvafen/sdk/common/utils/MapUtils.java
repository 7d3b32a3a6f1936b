/*
 * Turns a bean into a string map by reflectively calling its public no-argument instance getters.
 * Each entry is keyed by the property name with its first letter lowered. A getter that throws is
 * logged and skipped, so the map holds whatever the other getters returned.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * Reads the bean's public getters (getX / isX) into a map of strings; null values are left out.
     */
    public static Map<String, String> obj2map(Object obj) {
        Map<String, String> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        for (Method m : obj.getClass().getMethods()) {
            String name = m.getName();
            // Methods with parameters, static methods and methods declared by Object are skipped,
            // so getClass() never produces a "class" entry.
            if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String prop;
            if (name.startsWith("get") && name.length() > 3) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
                prop = name.substring(2);
            } else {
                continue;
            }
            try {
                Object value = m.invoke(obj);
                if (value != null) {
                    // For example, getServerID becomes key "serverID", and its value is stored as
                    // String.valueOf of the result.
                    map.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), String.valueOf(value));
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return map;
    }
}
