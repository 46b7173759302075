package com.lorvotra.lovechat;

import android.app.Application;
import android.os.Build;

import com.pili.pldroid.player.PLMediaPlayer;

import appcontext.AppContextHolder;

/**
 * Holds what the screens share: the cache folder, the device maker and the FM player.
 */
public class MainApplication extends Application {

    public static String cacheDir;
    public static String manufacturer;
    public static PLMediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        cacheDir = getCacheDir().getAbsolutePath();
        manufacturer = Build.MANUFACTURER.toLowerCase();
    }
}
