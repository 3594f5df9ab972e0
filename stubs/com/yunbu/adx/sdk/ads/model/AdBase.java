package com.yunbu.adx.sdk.ads.model;

/** Stand-in for the ad SDK's ad model: the ad that a listener call is about. */
public class AdBase {
}
