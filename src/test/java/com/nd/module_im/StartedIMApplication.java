/*
 * Extends the program's Application so that onCreate first starts StubServer, picks the signed-in
 * uid and attaches the IM process, and only then runs the superclass startup. onTerminate ends the
 * IM process. The static fields outlive each Application instance in the JVM, so every start in a
 * test run shares them.
 */
package com.nd.module_im;

import standin.Settings;
import standin.server.StubServer;

/**
 * The program's Application with the stub server up, in an IM process that can be pumped (IMProcess). In tests
 * each start signs in a user of its own (70000 and up), so that no test sees another's conversations; the start
 * command (-Dstart=true) signs in the settings' user. restoreUser() gives the settings their user back.
 */
public class StartedIMApplication extends IMApplication {
    /**
     * Read from Settings only on the first onCreate, before any test uid overwrites it, so
     * restoreUser always gives back the uid the run began with.
     */
    private static String sSettingsUid;
    /**
     * Counts test starts; the pre-increment makes the first start sign in 70001, the second 70002,
     * and so on.
     */
    private static int sStarts;

    @Override
    public void onCreate() {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            // A failed server start aborts Application creation with an unchecked exception, so no
            // test runs without the server.
            throw new IllegalStateException(e);
        }
        if (sSettingsUid == null) {
            sSettingsUid = Settings.get("user.uid");
        }
        if (!Boolean.getBoolean("start")) {
            Settings.set("user.uid", String.valueOf(70000 + ++sStarts));
        }
        // Attaching and choosing the uid come before super.onCreate, so the host startup that the
        // superclass runs sees this process and this user.
        IMProcess.attach(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        IMProcess.end();
        super.onTerminate();
    }

    public static void restoreUser() {
        Settings.set("user.uid", sSettingsUid);
    }
}
