package com.yunbu.adx.sdk;

/** Stand-in for the ad SDK's exit dialog listener. */
public interface ExitListener {
    void onNo();

    void onExit();
}
