package com.nd.module_im;

import standin.server.StubServer;

/** The program's Application with the stub server up, in an IM process that can be pumped (IMProcess). */
public class StartedIMApplication extends IMApplication {
    @Override
    public void onCreate() {
        StubServer.start();
        IMProcess.attach(this);
        super.onCreate();
    }
}
