// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: told of player information.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra, Object extraData);
}
