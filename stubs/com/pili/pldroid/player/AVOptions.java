// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: player options, which MediaPlayer has no use for.
package com.pili.pldroid.player;

public class AVOptions {
    public void setInteger(String key, int value) {
    }
}
