/*
 * Finds child views by id and caches them in a SparseArray stored as the parent's tag, so repeated
 * lookups skip findViewById.
 */
package com.galvafen.sdk.impl.util;

import android.util.SparseArray;
import android.view.View;

/**
 * View 查找工具
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View parent, int viewId) {
        // The parent's tag must be empty or this cache; any other tag object makes the cast fail.
        SparseArray<View> cached = (SparseArray) parent.getTag();
        if (cached == null) {
            cached = new SparseArray();
            parent.setTag(cached);
        }
        View child = cached.get(viewId);
        if (child == null) {
            child = parent.findViewById(viewId);
            cached.put(viewId, child);
        }
        return (T) child;
    }

    private ViewFinder() {
    }
}
