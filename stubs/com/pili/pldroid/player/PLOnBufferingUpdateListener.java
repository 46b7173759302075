// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: told how much is buffered.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
