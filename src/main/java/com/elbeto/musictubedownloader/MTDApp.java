/*
 * Starts the app's shared services once per process in onCreate. These are CacheStore, a single
 * MediaPlayer held in a static field for the player classes, and the image loader with its default
 * configuration.
 */
package com.elbeto.musictubedownloader;

import android.app.Application;
import android.media.MediaPlayer;

import com.elbeto.json.CacheStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and CacheStore at start and holds the player that VideoPlayer drives.
 */
public class MTDApp extends Application {

    public static MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        CacheStore.init(this);
        mediaPlayer = new MediaPlayer();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
