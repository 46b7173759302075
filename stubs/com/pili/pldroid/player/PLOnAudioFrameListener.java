// Stand-in for the pili player (com.pili.pldroid.player), handing on to android.media.MediaPlayer: audio frames (MediaPlayer gives none).
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long pts);
}
