/*
 * Stand-in for HockeyApp's CrashManager: the served SDKs refuse the app id that the code gives, so
 * this one only logs that it was registered. Nothing is sent anywhere.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    /**
     * No uncaught-exception handler is installed, unlike HockeyApp.
     */
    public static void register(Context context, String appIdentifier) {
        Log.d("CrashManager", "register " + appIdentifier);
    }
}
