/*
 * Stand-in for HockeyApp's ExceptionHandler: saveException logs the exception instead of storing
 * it for a crash report. Nothing is sent anywhere.
 */
package net.hockeyapp.android;

import android.util.Log;

public class ExceptionHandler {

    /**
     * The listener is ignored here, unlike HockeyApp.
     */
    public static void saveException(Throwable exception, Object listener) {
        Log.e("ExceptionHandler", "saved exception", exception);
    }
}
