// Stand-in for the pili player (com.pili.pldroid.player): PLMediaPlayer hands each call on to an android.media.MediaPlayer.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class PLMediaPlayer {
    private MediaPlayer player;
    private String path;
    private boolean prepared;
    private PLOnPreparedListener onPrepared;
    private PLOnInfoListener onInfo;
    private PLOnCompletionListener onCompletion;
    private PLOnErrorListener onError;
    private PLOnBufferingUpdateListener onBuffering;

    public PLMediaPlayer(Context context) {
    }

    /**
     * The options are ignored, whereas the pili player applies them (prepare timeout, decoding
     * mode and the like) to playback.
     */
    public void setAVOptions(AVOptions options) {
    }

    /** Keeps the source; prepareAsync opens it. */
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    /** Opens the kept source in a fresh MediaPlayer, which reports to this player's listeners. */
    public void prepareAsync() {
        if (player != null) player.release();
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // Always reports a prepare time of 0, where the pili player passes how long preparing
            // took.
            onPrepared.onPrepared(0);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            onInfo.onInfo(what, extra, null);
            return true;
        });
        player.setOnCompletionListener(mp -> onCompletion.onCompletion());
        player.setOnErrorListener((mp, what, extra) -> onError.onError(what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> onBuffering.onBufferingUpdate(percent));
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            onError.onError(-1, e);
        }
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        if (prepared) player.stop();
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(long position) {
        if (prepared) player.seekTo((int) position);
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onError = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    /** MediaPlayer hands out no audio frames, so this listener is never called. */
    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
    }
}
