/*
 * Application subclass that prepares process-wide services at startup and logs each lifecycle
 * event. It loads secondary dex files, sets up shared typefaces and the global image loader, and
 * inherits foreground tracking from ActivityTrackingApplication.
 */
package com.elvaren.aimera.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.base.util.AppTypefaces;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AimeraApplication extends ActivityTrackingApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by everything that runs later.
        MultiDex.install(base);

        Logger.error("apple ");
    }

    @Override
    public void onCreate() {
        // Calling super first registers the foreground tracker before the typefaces and the image
        // loader are set up.
        super.onCreate();
        AppTypefaces.init(this);
        // The album, the editor and the sticker screen load images through it, whichever opens first.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        Logger.error("apple ");
    }

    /**
     * Overridden with no action, so state changes are only logged by the tracker.
     */
    @Override
    protected void onAppStateChanged(AppState state, Activity activity) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.error("apple ");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.error("apple ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.error("apple ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.error("apple ");
    }
}
