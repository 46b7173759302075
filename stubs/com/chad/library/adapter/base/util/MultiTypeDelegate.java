// Stand-in for BaseRecyclerViewAdapterHelper's MultiTypeDelegate (com.chad.library.adapter.base): view type and layout per item.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position));
    }

    /**
     * An unregistered type gives 0 here; the library gives TYPE_NOT_FOUND.
     */
    public final int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
