/*
 * A Dialog whose window size and position are set from constructor arguments. The shorter
 * constructors chain to the seven-argument one, defaulting to five sixths of the screen width,
 * zero offsets and centre gravity. The eight-argument constructor also sets an explicit height.
 * Each constructor sets the layout first, then writes the edited layout params back to the window,
 * with x and y applied as offsets from the chosen gravity.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.prefs.ScreenUtils;

public class CenteredDialog extends Dialog {

    public CenteredDialog(Activity context, int layoutResID, int themeResId) {
        // On a 1080 px wide screen this gives 1080 * 5 / 6 = 900 px.
        this(context, layoutResID, themeResId, ScreenUtils.getScreenWidth(context) * 5 / 6, 0, 0, Gravity.CENTER);
    }

    public CenteredDialog(Activity context, int layoutResID, int themeResId, int width) {
        this(context, layoutResID, themeResId, width, 0, 0, Gravity.CENTER);
    }

    public CenteredDialog(Activity context, int layoutResID, int themeResId, int width, int x, int y) {
        this(context, layoutResID, themeResId, width, x, y, Gravity.CENTER);
    }

    public CenteredDialog(Activity context, int layoutResID, int themeResId, int width, int x, int y,
                          int gravity) {
        super(context, themeResId);
        setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
    }

    public CenteredDialog(Activity context, int layoutResID, int themeResId, int width, int height, int x, int y,
                          int gravity) {
        super(context, themeResId);
        setContentView(layoutResID);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        // Unlike the other constructors, the height is set explicitly here, in pixels or as a
        // LayoutParams size constant.
        lp.height = height;
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
    }
}
