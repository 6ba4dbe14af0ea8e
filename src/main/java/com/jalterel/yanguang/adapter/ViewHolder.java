/*
 * Caches a row's child views by id in a SparseArray kept as the row view's tag, so each id is
 * looked up with findViewById once per row view.
 */
package com.jalterel.yanguang.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存, kept in the row view's tag
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unset or be this SparseArray; any other tag makes the cast fail.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // A child that is not found is stored as null, so the next call searches the row
            // again.
            holder.put(id, child);
        }
        return (T) child;
    }
}
