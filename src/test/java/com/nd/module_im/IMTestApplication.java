/*
 * Test Application. On create it resets IM's singletons for this Application and sets up the image
 * loader with defaults. On terminate it disarms the old IM connector before the Application goes.
 */
package com.nd.module_im;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The tests' Application (robolectric.properties): no start, but binding the transport works (IMProcess) and the image
 * loader is set up as IMApplication sets it up.
 */
public class IMTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the SDK's singletons and registers the CoreService binder for this Application.
        IMProcess.attach(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public void onTerminate() {
        IMProcess.end();
        super.onTerminate();
    }
}
