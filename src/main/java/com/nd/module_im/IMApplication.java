/*
 * Starts the app's process-wide services when the application is created.
 */
package com.nd.module_im;

import android.app.Application;

import com.nd.smartcan.appfactory.AppFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The program's start: the image loader, then the app-factory host, which creates and starts the components of
 * the settings (the IM component starts IM for the signed-in user).
 */
public class IMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader refuses work until it is initialised, so this runs before AppFactory creates
        // the components that may display images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppFactory.instance().init(this);
    }
}
