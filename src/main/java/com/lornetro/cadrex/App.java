package com.lornetro.cadrex;

import android.app.Application;

import com.lornetro.cadrex.data.RemoteRepository;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import core.CategoryRepository;
import icons.IconCache;
import preferences.AppPreferences;

/**
 * The start of the app: sets up the preferences, analytics and the image loader, and starts loading the icons
 * and the wallpaper feed.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        AnalyticsTrackers.initialize(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The loader must be set up before any screen asks it for an image. Every image it shows
        // is then cached in memory and on disk unless a caller passes other options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        RemoteRepository.registerUrl = getString(R.string.register_url);
        IconCache.load(this);
        // There is no callback here. The feed loads in the background, and
        // CategoryRepository.getValue() stays null until it has arrived.
        CategoryRepository.load(this, null);
    }
}
