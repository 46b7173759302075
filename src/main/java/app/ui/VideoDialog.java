/*
 * Builds and immediately shows a dialog sized to five sixths of the screen in both width and
 * height, which back and outside touches cannot cancel. The play button is its only exit: it calls
 * the listener's onPlay and then dismisses the dialog. The context is cast to Activity, so it must
 * be one.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lorvotra.lovechat.R;

import app.prefs.ScreenUtils;

public class VideoDialog {

    public Context context;

    public CenteredDialog dialog;

    public ImageView playButton;

    public PlayListener listener;

    public VideoDialog(Context context, PlayListener listener) {
        this.context = context;
        this.listener = listener;
        buildDialog();
    }

    private void buildDialog() {
        // On a 1080 x 1920 screen this gives a 900 x 1600 dialog.
        int width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        int height = ScreenUtils.getScreenHeight() * 5 / 6;
        dialog = new CenteredDialog((Activity) context, R.layout.dialog_video_layout, R.style.normal_theme_dialog, width, height, 0, 0, Gravity.CENTER);
        playButton = dialog.findViewById(R.id.img_play_video);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so it can still act while the dialog is
                // showing.
                listener.onPlay();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface PlayListener {
        /**
         * 播放
         */
        void onPlay();
    }
}
