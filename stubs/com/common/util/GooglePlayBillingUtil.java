package com.common.util;

import android.util.Log;

/** Stand-in for the ad SDK's billing utility: it only logs. */
public class GooglePlayBillingUtil {
    private static final GooglePlayBillingUtil instance = new GooglePlayBillingUtil();

    public static GooglePlayBillingUtil getInstance() {
        return instance;
    }

    public void onDestroy() {
        Log.d("GooglePlayBillingUtil", "onDestroy");
    }
}
