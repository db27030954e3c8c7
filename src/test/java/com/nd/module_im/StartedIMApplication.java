package com.nd.module_im;

import standin.Settings;
import standin.server.StubServer;

/**
 * The program's Application with the stub server up, in an IM process that can be pumped (IMProcess); each start
 * after the first in a JVM signs in a new user (the settings' uid plus the count), so no test sees another's data.
 */
public class StartedIMApplication extends IMApplication {
    private static String sFirstUid;
    private static int sStarts;

    @Override
    public void onCreate() {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (sFirstUid == null) {
            sFirstUid = Settings.get("user.uid");
        }
        Settings.set("user.uid", String.valueOf(Long.parseLong(sFirstUid) + sStarts++));
        IMProcess.attach(this);
        super.onCreate();
    }
}
