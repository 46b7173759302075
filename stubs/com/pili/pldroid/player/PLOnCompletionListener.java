// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: told when playback reaches the end.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
