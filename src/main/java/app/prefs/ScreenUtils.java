/*
 * Screen size and dp-to-pixel helpers. Width reads the given context's display and height reads
 * the system display. dp2px rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 28 px.
 */
package app.prefs;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
