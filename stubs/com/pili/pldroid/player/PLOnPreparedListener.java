// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: told when the source is ready.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
