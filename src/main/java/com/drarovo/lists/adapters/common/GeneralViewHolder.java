/*
 * Caches a row's child views in a SparseArray kept as the row view's tag. findViewById then runs
 * once per id, and later calls read the cache. The tag must be unset or be that SparseArray.
 */
package com.drarovo.lists.adapters.common;

import android.util.SparseArray;
import android.view.View;

public class GeneralViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
