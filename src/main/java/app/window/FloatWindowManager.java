/*
 * Adds one view to the WindowManager as an overlay window anchored top-left. The window starts
 * halfway down the screen and snaps to the left or right edge once its width is known. Settings
 * are held on each builder instance until show. builder and getInstance both make a new instance;
 * only the static floatView is shared. The optional drag listener moves the window with the finger
 * and animates x back to the edge.
 */
package app.window;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * One floating view over other apps (needs the overlay permission). Built with
 * builder(context).setView(v)...show(); when draggable it follows the finger and, on release,
 * slides back to the side given by setGravity over the animation's duration.
 */
public class FloatWindowManager {

    /**
     * Set by each show. getFloatView returns the most recently shown view, or null before any
     * show.
     */
    private static View floatView;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View view;
    private boolean draggable;
    /**
     * Only Gravity.RIGHT snaps to the right edge; any other value snaps to x 0.
     */
    private int gravity = Gravity.LEFT;
    /**
     * Zero and null until setAnimation. A null interpolator makes ValueAnimator run linearly, and
     * a zero duration makes the snap immediate.
     */
    private long duration;
    private TimeInterpolator interpolator;

    private FloatWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindowManager builder(Context context) {
        return new FloatWindowManager(context);
    }

    public static FloatWindowManager getInstance(Context context) {
        return builder(context);
    }

    public static View getFloatView() {
        return floatView;
    }

    public FloatWindowManager setView(View view) {
        this.view = view;
        return this;
    }

    public FloatWindowManager setContentView(View view) {
        return setView(view);
    }

    public FloatWindowManager setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public FloatWindowManager setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public FloatWindowManager setAnimation(long duration, TimeInterpolator interpolator) {
        this.duration = duration;
        this.interpolator = interpolator;
        return this;
    }

    public void show() {
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = view.getResources().getDisplayMetrics().heightPixels / 2;
        if (draggable) {
            view.setOnTouchListener(new DragListener());
        }
        windowManager.addView(view, params);
        floatView = view;
        // The view's width is zero until it has been laid out, so the edge is computed in a posted
        // runnable. A 160 px view on a 1080 px screen with RIGHT gets x 920.
        view.post(new Runnable() {
            @Override
            public void run() {
                params.x = edgeX();
                windowManager.updateViewLayout(view, params);
            }
        });
    }

    private int edgeX() {
        return gravity == Gravity.RIGHT ? view.getResources().getDisplayMetrics().widthPixels - view.getWidth() : 0;
    }

    private class DragListener implements View.OnTouchListener {
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The down event stores the raw finger position and the window's position, so
                    // each move applies its offset to where the drag began.
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    // Once the finger travels more than 10 px along either axis, moved stays true
                    // for the rest of the gesture.
                    moved |= Math.abs(dx) > 10 || Math.abs(dy) > 10;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(view, params);
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        ValueAnimator animator = ValueAnimator.ofInt(params.x, edgeX()).setDuration(duration);
                        animator.setInterpolator(interpolator);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                params.x = (int) animation.getAnimatedValue();
                                windowManager.updateViewLayout(view, params);
                            }
                        });
                        animator.start();
                    }
                    // A drag consumes the up event so it does not also act as a click. A tap
                    // returns false and leaves the event to the view's own handling. Only x
                    // animates; y stays where the finger left it.
                    return moved;
            }
            return false;
        }
    }
}
