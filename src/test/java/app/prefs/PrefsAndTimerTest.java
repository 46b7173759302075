package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsAndTimerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsKeepTheTypeStored() {
        SharedPrefs.put(context, "i", 1);
        SharedPrefs.put(context, "b", false);
        SharedPrefs.put(context, "l", 5L);
        SharedPrefs.put(context, "s", "x");
        assertEquals(1, SharedPrefs.get(context, "i", -2));
        assertEquals(false, SharedPrefs.get(context, "b", true));
        assertEquals(5L, SharedPrefs.get(context, "l", 0L));
        assertEquals("x", SharedPrefs.get(context, "s", ""));
        SharedPrefs.remove(context, "i");
        assertEquals(-2, SharedPrefs.get(context, "i", -2));
    }

    @Test
    public void countdownShowsSecondsThenGivesTheButtonBack() {
        TextView button = new TextView(context);
        button.setText("send");
        ResendCountDownTimer timer = new ResendCountDownTimer(button, 60000, 1000, context);
        button.setClickable(false);
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("send", button.getText().toString());
        assertTrue(button.isClickable());
    }
}
