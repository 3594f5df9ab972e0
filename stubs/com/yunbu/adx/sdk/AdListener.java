package com.yunbu.adx.sdk;

import com.yunbu.adx.sdk.ads.model.AdBase;

/** Stand-in for the ad SDK's listener: what SDKAgent tells of a show. */
public interface AdListener {
    void onAdLoadSucceeded(AdBase adBase);

    void onAdError(AdBase adBase, String msg, Exception e);

    void onAdNoFound(AdBase adBase);

    void onAdClosed(AdBase adBase);
}
