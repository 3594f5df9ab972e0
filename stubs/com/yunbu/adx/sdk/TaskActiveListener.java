package com.yunbu.adx.sdk;

import android.content.Context;

/** Stand-in for the ad SDK's task reward listener. */
public interface TaskActiveListener {
    void onReward(Context context, int reward);
}
