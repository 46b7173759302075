// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: told of a playback error.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode, Object extraData);
}
