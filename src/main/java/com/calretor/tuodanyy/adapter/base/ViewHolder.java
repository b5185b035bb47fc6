package com.calretor.tuodanyy.adapter.base;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    // Looks up a child view, caching it in a SparseArray kept in the parent's tag
    public static <T extends View> T findView(View v, int id) {
        // The tag must be unset or already this cache; any other tag object makes this cast fail
        // when the view is looked up.
        SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();

        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            v.setTag(viewHolder);
        }

        View destView = viewHolder.get(id);
        if (destView == null) {
            destView = v.findViewById(id);
            viewHolder.put(id, destView);
        }

        return (T) destView;
    }
}
