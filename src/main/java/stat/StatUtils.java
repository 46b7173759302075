package stat;

import android.content.Context;

/** Stand-in for the statistics SDK the app reported to: it records nothing. */
public class StatUtils {

    public static void init(Context context) {
    }
}
