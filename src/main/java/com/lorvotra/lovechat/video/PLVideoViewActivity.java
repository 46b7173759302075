/*
 * Activity that plays the intent's videoPath in a platform VideoView created in code. start
 * without a flag opens it with the status bar shown.
 */
package com.lorvotra.lovechat.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video address full width; the flag also hides the status bar for the whole screen.
 */
public class PLVideoViewActivity extends Activity {

    public static void start(Context context, String url) {
        start(context, url, false);
    }

    public static void start(Context context, String url, boolean fullScreen) {
        context.startActivity(new Intent(context, PLVideoViewActivity.class)
                .putExtra("videoPath", url).putExtra("fullScreen", fullScreen));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullScreen extra defaults to false, so an intent without it keeps the status bar.
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // MediaController supplies play, pause and seek controls. start asks for playback, which
        // VideoView defers until the path is prepared.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        videoView.start();
    }
}
