// Stand-in for the bottom bar library (com.jin.rainbow.ui.bottombar): a row of tab views, one selected, with a selection listener.
package com.jin.rainbow.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private OnTabSelectedListener listener;
    private int current;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a tab (a view with its icon and title); the first one starts selected. */
    public void addItem(View tab) {
        final int position = getChildCount();
        tab.setSelected(position == current);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position) {
        int pre = current;
        current = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        if (listener == null) return;
        if (pre == position) {
            listener.onTabReselected(position);
        } else {
            listener.onTabUnselected(pre);
            listener.onTabSelected(position, pre);
        }
    }
}
