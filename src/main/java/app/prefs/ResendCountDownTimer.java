package app.prefs;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts the seconds until a code may be sent again on its button, then gives the button its text back and makes it clickable. */
public class ResendCountDownTimer extends CountDownTimer {
    private final TextView button;
    private final CharSequence text;

    public ResendCountDownTimer(TextView button, long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setClickable(true);
    }
}
