package com.nd.module_im;

import android.app.Application;

/** The tests' Application (robolectric.properties): no start, but binding the transport works (IMProcess). */
public class IMTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        IMProcess.attach(this);
    }
}
