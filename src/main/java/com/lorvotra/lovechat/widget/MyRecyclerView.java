/*
 * Keeps the RecyclerView from taking over gestures that travel more sideways than up and down, so
 * that horizontally scrolling children keep them. Interception is decided by the path length along
 * each axis since the last ACTION_DOWN.
 */
package com.lorvotra.lovechat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {

    /**
     * Summed absolute movement along each axis since the last down event. After the first move,
     * downX and downY hold the last point seen, not the down point.
     */
    public float totalDx;
    public float totalDy;
    public float downX;
    public float downY;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = e.getX();
                float y = e.getY();
                // Adds the step from the previous point, so back-and-forth motion counts in full.
                // Example: steps of (+10,+2) then (-8,-3) give totalDx 18 and totalDy 5, so
                // interception is declined.
                totalDx += Math.abs(x - downX);
                totalDy += Math.abs(y - downY);
                downX = x;
                downY = y;
                // Mostly horizontal drags are left to the children
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        // Ties, mostly vertical moves and all other actions go to the normal RecyclerView logic.
        // Because getAction is not masked, pointer actions that carry an index also land here.
        return super.onInterceptTouchEvent(e);
    }
}
