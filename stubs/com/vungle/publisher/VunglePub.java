package com.vungle.publisher;

import android.util.Log;

/** Stand-in for the Vungle ad service's entry point: it only logs. */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        Log.d("VunglePub", "getInstance");
        return instance;
    }
}
