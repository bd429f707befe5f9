/*
 * Stand-in for the Crittercism crash reporter: the served agent refuses the app id that the code
 * gives, so this one only logs that it was started. Nothing is sent anywhere.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

    /**
     * No crash handler is installed, unlike Crittercism.
     */
    public static void initialize(Context context, String appId) {
        Log.d("Crittercism", "initialize " + appId);
    }
}
