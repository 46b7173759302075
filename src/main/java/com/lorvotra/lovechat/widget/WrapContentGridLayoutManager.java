/*
 * Grid layout manager whose layout pass catches any exception thrown by the standard layout and
 * logs it, so the exception does not reach the RecyclerView.
 */
package com.lorvotra.lovechat.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Four-argument form used when the layout manager is named in XML layout attributes.
     */
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only Exception is caught, not Error. The children stay as far as the superclass got
            // before it threw.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.e("Exception", "Exception");
            e.printStackTrace();
        }
    }
}
