/*
 * Looks up Android resource ids by name at runtime inside the app's own package, so code can reach
 * resources without compile-time R references. Most lookups go through get, which passes a type
 * string such as "layout" or "string" to Resources.getIdentifier. Theme attributes take two steps:
 * getAttrID finds the attribute id, and getAttrResourceId asks the current theme which resource it
 * points to. Styleable entries are read by reflection from the generated R class instead.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class GalvaFenResourceUtils {
    private final static String TAG = GalvaFenResourceUtils.class.getSimpleName();

    /**
     * getIdentifier returns 0 when nothing matches, and that 0 is still returned after the
     * warning, so callers must check it; e.g. get(ctx, "layout", "missing") logs "resource
     * layout.missing is not defined!" and returns 0.
     */
    private static int get(Context context, String resourceType, String resName) {
        int id = context.getResources().getIdentifier(resName, resourceType, context.getPackageName());
        if (id <= 0) {
            Log.w(TAG, "resource " + resourceType + "." + resName + " is not defined!");
        }
        return id;
    }

    public static int getAnim(Context context, String resName) {
        return get(context, "anim", resName);
    }

    public static int getArray(Context context, String resName) {
        return get(context, "array", resName);
    }

    /**
     * 获取属性id
     *
     * @param context
     * @param name
     * @return
     */
    public static int getAttrID(Context context, String name) {
        // Unlike get, a missing attribute is not logged here; the 0 from getIdentifier is returned
        // as is.
        return context.getResources().getIdentifier(name,
                "attr",
                context.getPackageName());
    }

    /**
     * 获取attrid对应的值
     *
     * @param context
     * @param name
     * @return
     */
    public static int getAttrResourceId(Context context, String name) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so chained references are followed to the final resource; the
        // boolean result is ignored, so a missing attribute is not reported by this method.
        context.getTheme().resolveAttribute(getAttrID(context, name), typedValue, true);
        return typedValue.resourceId;
    }

    public static int getColor(Context context, String resName) {
        return get(context, "color", resName);
    }

    public static int getDimen(Context context, String resName) {
        return get(context, "dimen", resName);
    }

    public static int getDrawable(Context context, String resName) {
        return get(context, "drawable", resName);
    }

    public static int getId(Context context, String resName) {
        return get(context, "id", resName);
    }

    public static int getInteger(Context context, String resName) {
        return get(context, "integer", resName);
    }

    public static int getLayout(Context context, String resName) {
        return get(context, "layout", resName);
    }

    /**
     * 根据资源名称获取mipmap的id值
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getMipMap(Context context, String resName) {
        return get(context, "mipmap", resName);
    }

    public static int getRaw(Context context, String resName) {
        return get(context, "raw", resName);
    }

    /**
     * Loads the class named packageName + ".R", picks the nested class whose simple name equals
     * key (e.g. "styleable"), and returns the value of its public field called name; any miss, or
     * any exception, which is printed, ends in null.
     */
    private static Object getResourceId(Context context, String name, String key) {
        String packageName = context.getPackageName();
        Class<?> r = null;

        try {
            r = Class.forName(packageName + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getSimpleName().equals(key)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                for (Field field : desireClass.getFields()) {
                    if (field.getName().equals(name)) {
                        // The null argument reads a static field; styleable entries are int for
                        // attribute indices and int[] for attribute groups, hence the Object
                        // return type.
                        return field.get(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStrValue(Context context, String resName) {
        // A missing name gives id 0 from getString, and Resources.getString(0) throws
        // Resources.NotFoundException.
        return context.getResources().getString(getString(context, resName));
    }

    public static int getString(Context context, String resName) {
        return get(context, "string", resName);
    }

    public static int getStyle(Context context, String resName) {
        return get(context, "style", resName);
    }

    public static int getStyleable(Context context, String key) {
        // A missing entry yields null, so intValue throws NullPointerException; naming an int[]
        // group entry throws ClassCastException.
        return ((Integer) getResourceId(context, key, "styleable")).intValue();
    }

    public static int[] getStyleableArray(Context context, String key) {
        // Returns null when the entry is missing, since casting null to int[] succeeds.
        return (int[]) getResourceId(context, key, "styleable");
    }
}
