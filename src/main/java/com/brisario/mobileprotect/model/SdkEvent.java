package com.brisario.mobileprotect.model;

import android.app.Application;
import android.util.Log;

/**
 * Events of the protection, recorded for the host app in its log.
 */
public class SdkEvent {

    private static final String TAG = "MP_ANDROID";

    public static void logNewEvent(String name, EventContext context, Application application) {
        // Logged at info level under MP_ANDROID; application must not be null.
        Log.i(TAG, name + " " + context + " app=" + application.getPackageName());
    }
}
