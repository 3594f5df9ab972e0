/*
 * Only logs; Facebook's real AppEventsLogger records and uploads events.
 */
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for Facebook's app events analytics: it only logs. */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Activity activity) {
        Log.d(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }
}
